package com.soldario.aiCharts.Enums;

/** Stand-in (aiCharts core, not in the first commit): how a chart type maps its values. */
public enum CoordinateSystem {
    Cartesian, Polar
}
