package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): a range of values. */
public final class ValueRange {
    public double min;
    public double max;

    public ValueRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getCenter() {
        return (min + max) / 2;
    }
}
