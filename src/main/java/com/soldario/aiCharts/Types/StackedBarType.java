package com.soldario.aiCharts.Types;

/**
 * The Stacked Bar chart renders series as horizontal strips; each data series is stacked on top of the previous
 * ones.
 * 
 * @see StackedColumnType
 */
public class StackedBarType extends StackedColumnType {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedBar";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns <b>true</b>.
     */
    @Override
    public boolean isHorizontal() {
        // The stacked column drawing is reused, and only this flag and the name differ.
        return true;
    }
}
