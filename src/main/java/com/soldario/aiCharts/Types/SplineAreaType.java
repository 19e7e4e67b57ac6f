package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;

/**
 * The Spline Area chart type is similar to {@link SplineType}, but renders area under the line.<br/>
 * Area bounded at the bottom by the base axis.
 */
public class SplineAreaType extends SplineType {
    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        final ChartSeries series = context.series;
        final ChartPointDeclaration declaration = series.getDeclaration();
        final DataPoint[] points = series.getPoints().toArray();

        // buildSplinePath reads the first spot, so an empty series must never reach it.
        if (points.length > 0) {
            // get range that is inside the viewport
            final int detectedMax = points.length - 1;
            final double axisMax = context.primaryAxis.getScale().getMaximum();
            final double axisMin = context.primaryAxis.getScale().getMinimum();
            final int startIndex = findFirstIndex(points, axisMax, axisMin, 0, detectedMax);
            final int endIndex = findLastIndex(points, axisMax, axisMin, startIndex, detectedMax);

            // spline path containing near-outside points - to close area to the axe
            final int pathFirstIndex = Math.max(startIndex - 1, 0);
            // One extra point beyond each end of the visible range is kept, clamped to the array.
            // With visible indices 5 to 9 of 10 points, the path uses 4 to 9, giving six spots.
            final int pathLastIndex = Math.min(endIndex + 1, points.length - 1);

            // collect spot points
            final PointF[] spots = new PointF[(pathLastIndex - pathFirstIndex) + 1];
            for (int pos = pathFirstIndex; pos <= pathLastIndex; pos++) {
                final DataPoint dataPoint = points[pos];

                spots[pos - pathFirstIndex] = context.mapPoint(dataPoint.getValue(), dataPoint.getValueAt(declaration.valueIndex));
            }

            // build spline path
            final Path path = SplineType.buildSplinePath(spots);

            // complete area wrapper
            final PointF startPoint = context.mapPoint(points[pathFirstIndex].getValue(), context.baseAxis.getOriginValue());
            // Both closing corners sit at the base axis origin value, at the x of the first and
            // last spot.
            final PointF lastPoint = context.mapPoint(points[pathLastIndex].getValue(), context.baseAxis.getOriginValue());

            // Going to the last corner first and then to the first corner closes the area without
            // crossing the curve.
            path.lineTo(lastPoint.x, lastPoint.y);
            path.lineTo(startPoint.x, startPoint.y);
            path.close();

            // render area
            this.renderer.begin(context);
            this.renderer.fillPath(path, series);
            this.renderer.end();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "SplineArea";
    }
}
