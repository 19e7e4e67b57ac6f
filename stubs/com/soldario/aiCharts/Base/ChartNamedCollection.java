package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): the chart's collection of series. */
public class ChartNamedCollection<T> extends ChartCollection<T> {
    public ChartNamedCollection(ChangeListener<T> listener) {
        super(listener);
    }
}
