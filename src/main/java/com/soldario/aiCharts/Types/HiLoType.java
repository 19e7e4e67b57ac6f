package com.soldario.aiCharts.Types;

import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Hi-Lo chart renders series data point as vertical line that connects high and low value. The Hi-Lo chart type uses
 * {@link ChartPointDeclaration.Usage#LowValue LowValue} and
 * {@link ChartPointDeclaration.Usage#HighValue HighValue} values.
 * 
 * @see ChartType
 */
public class HiLoType extends ChartType {
    /** The painter. */
    private final SeriesPainter renderer = new SeriesPainter();

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        // Draws one vertical segment per point in the index range, between its low and high
        // values. The x position is shifted by the centre of the context value range.
        final ChartSeries series = context.series;
        // Added to every x value below. For example, a point at x = 5 with a centre of -0.1 is
        // drawn at 4.9.
        final double originValue = context.getValueRange().getCenter();
        final DataPoint[] points = series.getPoints().toArray();

        final int lowIndex = series.getDeclaration().lowIndex;
        final int highIndex = series.getDeclaration().highIndex;

        // get range that is inside the viewport
        final int detectedMax = points.length - 1;
        final double axisMax = context.primaryAxis.getScale().getMaximum();
        final double axisMin = context.primaryAxis.getScale().getMinimum();
        // Only points between these two indices are drawn, and the bounds are taken from the
        // primary axis scale.
        final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
        final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

        // Both are allocated once and overwritten by each mapPoint call, so the loop creates no
        // objects per point.
        final PointF topPoint = new PointF();
        final PointF bottomPoint = new PointF();

        // Every paintSegment call must happen between this begin and the end below.
        this.renderer.begin(context);

        for (int pos = startIndex; pos <= endIndex; pos++) {
            final DataPoint dataPoint = points[pos];

            // calculate top and bottom points of the vertical line
            context.mapPoint(dataPoint.getValue() + originValue, dataPoint.getValueAt(lowIndex), topPoint);
            context.mapPoint(dataPoint.getValue() + originValue, dataPoint.getValueAt(highIndex), bottomPoint);

            // paint tick
            this.renderer.paintSegment(topPoint, bottomPoint, dataPoint);
        }

        this.renderer.end();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueRange getValueRange(final ChartSeries series) {
        ChartPointDeclaration declaration = series.getDeclaration();

        // The range is built from both the low and the high index, not from a single value.
        return makeRange(this, series, declaration.lowIndex, declaration.highIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartPointDeclaration.Usage[] getUsages() {
        // Low comes before high in the declared usages.
        return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.LowValue, ChartPointDeclaration.Usage.HighValue };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Hilo";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasTwoValues() {
        return true;
    }
}
