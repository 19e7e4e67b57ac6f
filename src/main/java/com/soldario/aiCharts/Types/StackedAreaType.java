package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.Attribute;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;

/**
 * The Stacked Area chart renders series points as a filled area. In a stacked series, each data series is stacked on
 * top of the previous ones.
 * 
 * @see ChartType
 */
public class StackedAreaType extends ChartType {
    /** The text attribute. */
    public static final Attribute<String> textKey = ChartType.textAttribute;

    /** The render for stacked lines. */
    private final SeriesPainter renderer = new SeriesPainter();

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        final ChartSeries series = context.series;
        final ChartPointDeclaration declaration = series.getDeclaration();
        // get points to draw
        final DataPoint[] points = series.getPoints().toArray();
        final int valueIndex = declaration.valueIndex;

        // A closed area needs at least two points, so with fewer nothing is drawn.
        if (points.length > 1) {
            // points of the path to draw
            final Path path = new Path();

            // starting points - low and top of the polygon
            final PointF[] topPoints = new PointF[points.length];
            // All points are mapped, not only those in the viewport, since no index range is
            // computed here.
            final PointF[] bottomPoints = new PointF[points.length];

            // map top and bottom points
            for (int i = 0; i < points.length; i++) {
                final DataPoint point = points[i];

                // In this method, the flag false gives the top line and true gives the bottom
                // line.
                topPoints[i] = context.mapPoint(point.getValue(), context.getStackedValue(point, valueIndex, false));
                bottomPoints[i] = context.mapPoint(point.getValue(), context.getStackedValue(point, valueIndex, true));
            }

            // top line forward, then bottom line backward
            path.moveTo(topPoints[0].x, topPoints[0].y);
            for (int i = 1; i < topPoints.length; i++) {
                path.lineTo(topPoints[i].x, topPoints[i].y);
            }
            for (int i = bottomPoints.length - 1; i > -1; i--) {
                path.lineTo(bottomPoints[i].x, bottomPoints[i].y);
            }
            path.close();

            // fill area
            this.renderer.begin(context);
            // The area is filled once per series, not once per point.
            this.renderer.fillPath(path, series);
            this.renderer.end();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "StackedArea";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * "StackedArea" returns <b>true</b>.
     */
    @Override
    public boolean isFilled() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * "StackedArea" returns <b>true</b>.
     */
    @Override
    public boolean isStacked() {
        return true;
    }
}
