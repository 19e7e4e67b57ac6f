/*
 * Draws each point of a two-value series as a column spanning from its low value to its high
 * value. For every point in the visible window, render widens the point's x by the context value
 * range, maps that rectangle to the screen, and normalizes it. It then optionally passes it to the
 * context's shape drawing and fills it only when it lies on screen. getValueRange and getUsages
 * use the same lowIndex and highIndex columns as render.
 */
package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Range Column chart renders series points as a range of vertical column. <br/>
 * This type of the chart uses
 * {@link ChartPointDeclaration.Usage#LowValue LowValue} and
 * {@link ChartPointDeclaration.Usage#HighValue HighValue} values.
 * 
 * @see ChartType
 */
public class RangeColumnType extends ChartType {
    /** The painter. */
    private final SeriesPainter renderer = new SeriesPainter();

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        // min and max of this range act as left and right offsets around each point's x, setting
        // the column width.
        final ValueRange valueRange = context.getValueRange();
        final DataPoint[] points = context.series.getPoints().toArray();
        final int lowIndex = context.series.getDeclaration().lowIndex;
        final int highIndex = context.series.getDeclaration().highIndex;

        // get range that is inside the viewport
        final int detectedMax = points.length - 1;
        // The visible window is found against the secondary axis scale.
        final double axisMax = context.secondaryAxis.getScale().getMaximum();
        final double axisMin = context.secondaryAxis.getScale().getMinimum();
        final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
        final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

        // draw points
        final RectF bar = new RectF();
        for (int pos = startIndex; pos <= endIndex; pos++) {
            final DataPoint dataPoint = points[pos];
            // For example, x 5 with a range of -0.4 to 0.4 gives a column from 4.6 to 5.4.
            final double left = dataPoint.getValue() + valueRange.min;
            final double right = dataPoint.getValue() + valueRange.max;
            // The low value is passed as top and the high value as bottom, so the mapped edges can
            // come out reversed; the sort that follows puts them in order.
            final double top = dataPoint.getValueAt(lowIndex);
            final double bottom = dataPoint.getValueAt(highIndex);

            context.mapRect(left, top, right, bottom, bar);

            // sort the rectangle so that left <= right and top <= bottom
            bar.sort();

            // The shape is handed over for every column in the window, before the visibility check
            // below.
            if (context.drawShapes) {
                context.drawBar(bar, dataPoint);
            }

            // Only columns that intersect the visible area are filled, and each fill gets its own
            // begin and end pair.
            if (context.isVisible(bar.left, bar.top, bar.right, bar.bottom)) {
                this.renderer.begin(context);

                // fill the column
                this.renderer.paintRect(bar, dataPoint);

                this.renderer.end();
            }
        }
    }

    @Override
    public ValueRange getValueRange(final ChartSeries series) {
        final ChartPointDeclaration declaration = series.getDeclaration();

        // The range spans both the low and high columns, so columns are not clipped at either end.
        return makeRange(this, series, declaration.lowIndex, declaration.highIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartPointDeclaration.Usage[] getUsages() {
        return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.LowValue, ChartPointDeclaration.Usage.HighValue };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "RangeColumn";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasTwoValues() {
        return true;
    }
}
