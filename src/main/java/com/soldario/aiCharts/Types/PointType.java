package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.soldario.aiCharts.Base.Attribute;
import com.soldario.aiCharts.Base.ChartElement;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * The Point chart renders series points as a single marker symbol, with each point displayed separately.
 * 
 * @see ChartType
 */
public class PointType extends ChartType {

    /** The radius of point symbol. */
    public static final Attribute<Integer> radiusKey = ChartLineType.radius;

    /** The shape should be used in case of data point doesn't provide its own. */
    private ShapeDrawable markerDrawable = null;

    /**
     * Initializes new instance of {@link PointType} class.
     */
    public PointType() {
        // One oval is shared by every point that has no drawable of its own. Its paint colour is
        // overwritten for each such point before use.
        this.markerDrawable = new ShapeDrawable(new OvalShape());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawElement(final Canvas canvas, final Rect bounds, final ChartElement element) {
        drawLabels(canvas, bounds, element, valueIndex, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void placePoint(final RenderContext context, final DataPoint dataPoint, final PointF point) {
        // This local hides the field of the same name, so the shared oval is reached only through
        // this.
        final Drawable markerDrawable = dataPoint.getDrawable();
        final Point markerOffset = dataPoint.getOffset();
        String text = null;
        Alignment labelAlignment = null;
        Alignment symbolAlignment = null;
        Drawable labelFrame = null;
        int elementGap = 0;
        Paint labelPaint = null;

        // Without a label, the text, alignments, frame and paint stay null and the gap stays 0
        // when passed to drawPoint.
        if (dataPoint.hasLabel()) {
            text = dataPoint.format();
            labelAlignment = dataPoint.getLabelAlignment();
            symbolAlignment = dataPoint.getAlignment();
            labelFrame = dataPoint.getLabelDrawable();
            elementGap = dataPoint.getLabelGap();
            labelPaint = dataPoint.getLabelPaint();
        }

        // now decide what we will paint - marker, or data point own marker.
        Drawable drawablePoint;
        if (markerDrawable == null) {
            // Because the oval is shared, the colour set here stays in place until the next point
            // without its own drawable.
            this.markerDrawable.getPaint().setColor(dataPoint.getColor());
            drawablePoint = this.markerDrawable;
        } else {
            drawablePoint = markerDrawable;
        }

        // finally paint marker and label
        ChartType.drawPoint(context, point, text, labelAlignment, symbolAlignment, labelFrame, elementGap, labelPaint, drawablePoint,
                markerOffset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void renderMarkers(final RenderContext context) {
        // All drawing for this type happens here, since render draws nothing.
        final ChartSeries series = context.series;
        final DataPoint[] points = series.getPoints().toArray();

        // Only points between the indices found on the primary axis scale get a marker.
        final int detectedMax = points.length - 1;
        final double axisMax = context.primaryAxis.getScale().getMaximum();
        final double axisMin = context.primaryAxis.getScale().getMinimum();
        final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
        final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

        // circle radius
        final int radius = series.getAttribute(PointType.radiusKey);

        // reusable shape path
        final Path path = new Path();

        // loop and paint points
        for (int pos = startIndex; pos <= endIndex; pos++) {
            // calculate position of the point
            final PointF basePoint = getPointPosition(context, points[pos], 0);

            // paint marker and label
            placePoint(context, points[pos], basePoint);

            // The same Path is reset for each point, so the circle from the previous point never
            // carries over.
            if (context.drawShapes) {
                path.reset();
                path.addCircle(basePoint.x, basePoint.y, radius, Path.Direction.CW);
                path.close();

                context.drawPath(path, context.bounds, points[pos]);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Point";
    }
}
