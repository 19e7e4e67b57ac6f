package com.soldario.aiCharts.Types;

import android.graphics.PointF;

import com.soldario.aiCharts.Base.Attribute;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;

/**
 * Stand-in (aiCharts core, not in the first commit): the Line chart type, a straight segment
 * between each two neighbouring points in view.
 */
public class ChartLineType extends ChartType {
    /** The radius of point symbols. */
    public static final Attribute<Integer> radius = Attribute.register("radius", ChartLineType.class, Integer.class, 3);

    private final SeriesPainter renderer = new SeriesPainter();

    @Override
    public void render(final RenderContext context) {
        final DataPoint[] points = context.series.getPoints().toArray();
        final int valueIndex = context.series.getDeclaration().valueIndex;
        final int last = points.length - 1;
        final double axisMax = context.primaryAxis.getScale().getMaximum();
        final double axisMin = context.primaryAxis.getScale().getMinimum();
        // one point beyond each end, so that the line reaches the border
        final int start = Math.max(findFirstIndex(points, axisMax, axisMin, 0, last) - 1, 0);
        final int end = Math.min(findLastIndex(points, axisMax, axisMin, 0, last) + 1, last);

        this.renderer.begin(context);
        PointF previous = null;
        for (int pos = start; pos <= end; pos++) {
            final PointF point = context.mapPoint(points[pos].getValue(), points[pos].getValueAt(valueIndex));
            if (previous != null)
                this.renderer.paintSegment(previous, point, points[pos]);
            previous = point;
        }
        this.renderer.end();
    }

    @Override
    public String getName() {
        return "Line";
    }
}
