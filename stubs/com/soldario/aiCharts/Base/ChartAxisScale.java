package com.soldario.aiCharts.Base;

/**
 * Stand-in (aiCharts core, not in the first commit): the value range of an axis. The real range
 * is fixed by the chart definition or taken from the data; a zoom size shows a window of it.
 */
public class ChartAxisScale {
    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private double dataMinimum = 0;
    private double dataMaximum = 1;
    private Double zoomSize = null;
    private double zoomPosition = 0;

    void setMinimum(double value) {
        minimum = value;
    }

    void setMaximum(double value) {
        maximum = value;
    }

    void setDataRange(double min, double max) {
        dataMinimum = min;
        dataMaximum = max;
    }

    void setZoomSize(Double value) {
        zoomSize = value;
        zoomPosition = getRealMinimum();
    }

    public double getRealMinimum() {
        return Double.isNaN(minimum) ? dataMinimum : minimum;
    }

    public double getRealMaximum() {
        return Double.isNaN(maximum) ? dataMaximum : maximum;
    }

    public double getRealSize() {
        return getRealMaximum() - getRealMinimum();
    }

    /** Size of the visible window, or null when the whole range shows. */
    public Double getZoomSize() {
        return zoomSize;
    }

    public double getZoomPosition() {
        return zoomPosition;
    }

    public void setZoomPosition(double value) {
        zoomPosition = value;
    }

    public double getMinimum() {
        return zoomSize == null ? getRealMinimum() : zoomPosition;
    }

    public double getMaximum() {
        return zoomSize == null ? getRealMaximum() : zoomPosition + zoomSize;
    }

    /** Position of a value in the visible range: 0 at the minimum, 1 at the maximum. */
    public double toRatio(double value) {
        final double span = getMaximum() - getMinimum();
        return span == 0 ? 0 : (value - getMinimum()) / span;
    }

    /** toRatio kept within 0..1. */
    public double normalize(double value) {
        return MathUtils.clamp(toRatio(value), 0.0, 1.0);
    }
}
