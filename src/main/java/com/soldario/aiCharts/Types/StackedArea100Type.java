package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Stacked Area 100% chart renders series points as a filled area chart where each series in percentage.
 * 
 * @see StackedAreaType
 */
public class StackedArea100Type extends StackedAreaType {
    /**
     * {@inheritDoc}
     * <p/>
     * Stacked 100 chart type value range is always limited by [0; 100].<br/>
     * To indicate this fact type overrides the {@link #getValueRange(ChartSeries)} method.
     * 
     * @return value range instance.
     */
    @Override
    public ValueRange getValueRange(final ChartSeries series) {
        // A new range object is returned on each call, so a caller that changes it affects no
        // other series.
        return new ValueRange(0.0, 100.0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedArea100";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * "StackedArea100" returns <b>true</b>.
     */
    @Override
    public boolean isPercentStacked() {
        // Percent stacking goes with the fixed 0 to 100 range above.
        return true;
    }
}
