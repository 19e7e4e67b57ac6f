package com.soldario.aiCharts.Types;

/**
 * The Stacked Bar 100% chart renders series as horizontal strips which represent percentage value of the single
 * series point in relation to the sum of all displayed series points.
 * 
 * @see StackedBarType
 */
public class StackedBar100Type extends StackedBarType {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedBar100";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * "StackedBar100Type" returns <b>true</b>.
     */
    @Override
    public boolean isPercentStacked() {
        // This combines the inherited horizontal layout with percent stacking, and the drawing is
        // unchanged.
        return true;
    }
}
