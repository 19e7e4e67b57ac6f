package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * The chart type draws series points as a line in polar coordinates.
 */
public class PolarLineType extends ChartLineType {
    /**
     * {@inheritDoc}
     * <p/>
     * Returns {@link CoordinateSystem#Polar Polar} value.
     */
    @Override
    public CoordinateSystem getCoordinateSystem() {
        // Only the coordinate system and the name differ from the inherited line type.
        return CoordinateSystem.Polar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Polar";
    }
}
