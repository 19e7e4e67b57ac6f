/*
 * Draws a two-value series as one filled band whose lower edge runs through each point's low value
 * and upper edge through its high value. render maps the visible points into a flat coordinate
 * array, turns it into a closed polygon, optionally hands that path to the context's shape
 * drawing, and then fills it with the painter. getValueRange and getUsages both rely on the
 * declaration's lowIndex and highIndex columns, so the range and the drawn band come from the same
 * two values.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Base.ValueRange;

/**
 * The Range Area chart renders series points as two lines and fills the area between the lines.<br/>
 * In a range area chart, each data point uses
 * {@link ChartPointDeclaration.Usage#LowValue LowValue} and
 * {@link ChartPointDeclaration.Usage#HighValue HighValue} values.
 * 
 * @see ChartType
 */
public class RangeAreaType extends ChartType {
    /** The painter. */
    private final SeriesPainter renderer = new SeriesPainter();

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        final DataPoint[] points = context.series.getPoints().toArray();

        // A band needs at least two points; with zero or one point nothing is drawn.
        if (points.length > 1) {
            final int lowIndex = context.series.getDeclaration().lowIndex;
            final int highIndex = context.series.getDeclaration().highIndex;

            // get range that is inside the viewport
            final int detectedMax = points.length - 1;
            // The visible window is searched against the secondary axis scale, and the band covers
            // only the points from startIndex to endIndex.
            final double axisMax = context.secondaryAxis.getScale().getMaximum();
            final double axisMin = context.secondaryAxis.getScale().getMinimum();
            final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
            final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

            // stores draw points of the polygon
            final PointF drawPoint = new PointF();
            // Each visible point takes four floats: low x, low y, high x, high y. For example,
            // startIndex 2 and endIndex 4 give 3 points and 12 floats.
            final float[] coordinates = new float[((endIndex - startIndex) + 1) * 4];

            // fill points for the polygon representation
            int index = 0;
            for (int i = startIndex; i <= endIndex; i++) {
                final DataPoint point = points[i];

                // calculate low value point
                context.mapPoint(point.getValue(), point.getValueAt(lowIndex), drawPoint);
                // The low pair goes in slots 0 and 1 of each group of four, so the low x is always
                // at a multiple of 4.
                coordinates[index++] = drawPoint.x;
                coordinates[index++] = drawPoint.y;

                // calculate high value point
                context.mapPoint(point.getValue(), point.getValueAt(highIndex), drawPoint);
                coordinates[index++] = drawPoint.x;
                coordinates[index++] = drawPoint.y;
            }

            // draw polygon
            final Path path = new Path();
            // The outline starts at the first point's low corner.
            path.moveTo(coordinates[0], coordinates[1]);

            // Each group of four is one data point, so this is the visible point count. With 12
            // floats it is 3.
            int pointCount = coordinates.length / 4;
            for (int j = 1; j < pointCount; j++) {
                // This walks forward along the low edge using offsets 4 and 8 in the 3-point
                // example.
                path.lineTo(coordinates[(j * 4)], coordinates[(j * 4) + 1]);
            }

            // This walks back along the high edge from the last point to the first (offsets 10, 6,
            // 2), so the outline does not cross itself; close then joins the first high corner to
            // the first low corner.
            for (int j = pointCount - 1; j >= 0; j--) {
                path.lineTo(coordinates[(j * 4) + 2], coordinates[(j * 4) + 3]);
            }

            path.close();

            // The shape path is handed over before the fill and uses the whole series rather than
            // a single point.
            if (context.drawShapes) {
                context.drawPath(path, context.bounds, context.series);
            }

            this.renderer.begin(context);

            // fill shape
            this.renderer.fillPath(path, context.series);

            this.renderer.end();
        }
    }

    @Override
    public ValueRange getValueRange(final ChartSeries series) {
        final ChartPointDeclaration declaration = series.getDeclaration();

        // The range covers both the low and high columns, so neither edge of the band falls
        // outside the axis.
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
        return "RangeArea";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasTwoValues() {
        return true;
    }
}
