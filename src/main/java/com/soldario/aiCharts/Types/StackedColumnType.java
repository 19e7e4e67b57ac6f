package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.Attribute;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Stacked Column chart renders series as vertical strips; each data series is stacked on top of the previous
 * ones.
 * 
 * @see ChartType
 */
public class StackedColumnType extends ChartType {

    /** The series text definition */
    public static final Attribute<String> textKey = ChartType.textAttribute;

    /** The render for stacked lines. */
    private final SeriesPainter renderer;

    /**
     * Initializes a new instance of the {@link StackedColumnType} class.
     */
    public StackedColumnType() {
        this.renderer = new SeriesPainter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        final ChartSeries series = context.series;
        // Its min and max offset each x to the left and right edges of the column.
        final ValueRange valueRange = context.getValueRange();
        final int valueIndex = series.getDeclaration().valueIndex;

        // get range that is inside the viewport
        final DataPoint[] points = context.series.getPoints().toArray();
        final int detectedMax = points.length - 1;
        final double axisMax = context.secondaryAxis.getScale().getMaximum();
        final double axisMin = context.secondaryAxis.getScale().getMinimum();
        // The viewport bounds come from the secondary axis scale.
        final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
        final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

        // draw points
        final RectF bar = new RectF();

        // One begin and end pair covers all the columns.
        this.renderer.begin(context);

        for (int pos = startIndex; pos <= endIndex; pos++) {
            final DataPoint dataPoint = points[pos];
            final double x = dataPoint.getValue();
            // Here false gives the bottom edge and true gives the top edge of the stacked segment.
            final double bottom = context.getStackedValue(dataPoint, valueIndex, false);
            final double top = context.getStackedValue(dataPoint, valueIndex, true);

            // For example, x = 2 with a range of -0.35 to 0.35 spans 1.65 to 2.35.
            context.mapRect(x + valueRange.min, bottom, x + valueRange.max, top, bar);

            // drawBar and the fill run for every point in range, with no visibility check.
            if (context.drawShapes) {
                context.drawBar(bar, dataPoint);
            }

            // fill the column
            this.renderer.paintRect(bar, dataPoint);
        }

        this.renderer.end();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedColumn";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns <b>true</b>.
     */
    @Override
    public boolean isFilled() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns <b>true</b>.
     */
    @Override
    public boolean hasTwoValues() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns <b>true</b>.
     */
    @Override
    public boolean isStacked() {
        return true;
    }
}
