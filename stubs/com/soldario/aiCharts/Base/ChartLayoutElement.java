package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): an element laid out by the chart. */
public interface ChartLayoutElement {
    void invalidateLayout(boolean positionChanged);
}
