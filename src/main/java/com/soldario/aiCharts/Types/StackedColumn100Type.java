package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Stacked Column 100% chart renders series as strips which represent percentage value of the single series
 * point in relation to the sum of all displayed series points.
 * 
 * @see StackedColumnType
 */
public class StackedColumn100Type extends StackedColumnType {
    /** The percent value range. */
    private static final ValueRange percentRange = new ValueRange(0.0, 100.0);

    /**
     * {@inheritDoc}
     * <p/>
     * StackedColumn100 chart type value range is always limited by [0; 100], therefore this method returns constant value.
     * 
     * @return value range instance.
     */
    @Override
    public ValueRange getValueRange(final ChartSeries series) {
        // The same static instance is returned for every series, so any change to it would reach
        // all of them.
        return StackedColumn100Type.percentRange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedColumn100";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns <b>true</b>.
     */
    @Override
    public boolean isPercentStacked() {
        // Percent stacking goes with the fixed 0 to 100 range above.
        return true;
    }
}
