package com.soldario.aiCharts.entries;

/** Stand-in (aiCharts core, not in the first commit): an item a legend can show. */
public abstract class ChartEntry {
}
