package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.Attribute;
import com.soldario.aiCharts.Base.ChartElement;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;

/**
 * The Spline chart type is similar to a line chart, but uses smooth lines that follows each other.
 * 
 * @see ChartType
 */
public class SplineType extends ChartType {
    /** The radius of the point shapes. */
    public static final Attribute<Integer> radiusKey = ChartLineType.radius;

    /** The render for spline line. */
    protected SeriesPainter renderer = new SeriesPainter();

    /**
     * Creates a path from points by configuring shape based on points location.
     * 
     * @param spots
     *            the spots of the generated path.
     * @return the path.
     */
    protected static Path buildSplinePath(final PointF[] spots) {
        // This requires at least one spot, since an empty array throws
        // ArrayIndexOutOfBoundsException at spots[0]. A single spot yields only a moveTo.
        final Path path = new Path();

        final PointF p1 = spots[0];
        final PointF p2 = spots[0];
        final PointF cp1 = spots[0];
        final PointF cp2 = spots[0];

        // start spline path from the first spot
        path.moveTo(p1.x, p1.y);

        // the number of segments
        final int iterations = spots.length - 1;

        // Segment i runs from spots[i - 1] to spots[i].
        for (int i = 1; i <= iterations; i++) {
            // starting spot position
            final PointF p0 = spots[i - 1];

            // end spot position
            final PointF p3 = spots[i];

            // the helper points to calculate control points
            final PointF pPrev;
            final PointF p4;

            // calculate control points for start point
            if (i == 1) {
                // At either end the missing neighbour is replaced by the endpoint itself, so the
                // tangent there uses only one side.
                pPrev = p0;
            } else {
                pPrev = spots[i - 2];
            }
            // for end point
            if (i == iterations) {
                p4 = p3;
            } else {
                p4 = spots[i + 1];
            }

            // calculates REAL absolute control points relatively to start point p0 and end point p3
            final float cp1x = ((p0.x * 6 + (p3.x - pPrev.x)) / 6);
            // This is the Catmull-Rom to Bezier conversion, where cp1 is p0 plus a sixth of (p3 -
            // pPrev). For example, p0.x 10, pPrev.x 0 and p3.x 20 give cp1x = 10 + 20/6, about
            // 13.33.
            final float cp1y = ((p0.y * 6 + (p3.y - pPrev.y)) / 6);
            // cp2 mirrors this, stepping back from p3 by a sixth of (p4 - p0).
            final float cp2x = ((p3.x * 6 - (p4.x - p0.x)) / 6);
            final float cp2y = ((p3.y * 6 - (p4.y - p0.y)) / 6);

            // add next spline section
            path.cubicTo(cp1x, cp1y, cp2x, cp2y, p3.x, p3.y);
        }

        return path;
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
    public void render(final RenderContext context) {
        final ChartSeries series = context.series;
        final ChartPointDeclaration declaration = series.getDeclaration();
        final DataPoint[] points = series.getPoints().toArray();

        // buildSplinePath needs at least one spot, which is why this guard is here.
        if (points.length > 0) {
            // radius of a symbol
            final int radius = series.getAttribute(SplineType.radiusKey);

            // points of the line
            final Path path = new Path();

            // get range that is inside the viewport
            final int detectedMax = points.length - 1;
            final double axisMax = context.primaryAxis.getScale().getMaximum();
            final double axisMin = context.primaryAxis.getScale().getMinimum();
            final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
            final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

            // spline path containing near-outside points - to make lines point to the border viewport.
            final int pathFirstIndex = Math.max(startIndex - 1, 0);
            // One point outside the viewport is kept on each side so the curve reaches the border,
            // clamped to the array bounds.
            final int pathLastIndex = Math.min(endIndex + 1, points.length - 1);

            final PointF[] spots = new PointF[(pathLastIndex - pathFirstIndex) + 1];

            // collect spot points
            for (int pos = pathFirstIndex; pos <= pathLastIndex; pos++) {
                final DataPoint dataPoint = points[pos];

                spots[pos - pathFirstIndex] = context.mapPoint(dataPoint.getValue(), dataPoint.getValueAt(declaration.valueIndex));

                // A circle is drawn for every spot, including the extra neighbours outside the
                // viewport, and the path is reset for each spot.
                if (context.drawShapes) {
                    path.reset();
                    path.addCircle(spots[pos - pathFirstIndex].x, spots[pos - pathFirstIndex].y, radius, Path.Direction.CW);
                    path.close();

                    context.drawPath(path, context.bounds, dataPoint);
                }
            }

            // build spline path
            final Path splinePath = SplineType.buildSplinePath(spots);

            // render spline
            this.renderer.begin(context);
            // The spline is only stroked, not filled.
            this.renderer.strokePath(splinePath, series);
            this.renderer.end();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Spline";
    }
}
