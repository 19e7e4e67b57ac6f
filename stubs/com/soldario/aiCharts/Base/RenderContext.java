package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.List;

/**
 * Stand-in (aiCharts core, not in the first commit): what a chart type draws one series with.
 * The secondary axis carries the points' x values (the primary axis is the same one), the
 * tertiary axis their values (the base axis likewise). With drawShapes on (hit testing), the
 * shapes drawn are kept for the chart's hit test.
 */
public class RenderContext {
    public ChartSeries series;
    public ChartAxis primaryAxis;
    public ChartAxis secondaryAxis;
    public ChartAxis tertiaryAxis;
    public ChartAxis baseAxis;
    public boolean drawShapes;
    /** The plot rectangle of the area. */
    public Rect bounds;
    public Canvas canvas;
    private final f chart;
    private final List<ChartSeries> areaSeries;
    /** The slot a point takes around its x value (columns, sectors). */
    private final ValueRange slot = new ValueRange(-0.4, 0.4);

    RenderContext(f chart, Canvas canvas, ChartArea area, ChartSeries series, List<ChartSeries> areaSeries) {
        this.chart = chart;
        this.canvas = canvas;
        this.series = series;
        this.areaSeries = areaSeries;
        final boolean horizontal = series.getType().isHorizontal();
        secondaryAxis = horizontal ? area.getVerticalAxis() : area.getHorizontalAxis();
        tertiaryAxis = horizontal ? area.getHorizontalAxis() : area.getVerticalAxis();
        primaryAxis = secondaryAxis;
        baseAxis = tertiaryAxis;
        bounds = area.getPlotBounds();
        drawShapes = chart.l();
    }

    public ValueRange getValueRange() {
        return slot;
    }

    public void mapPoint(double x, double y, PointF out) {
        final double argument = secondaryAxis.getScale().toRatio(x);
        final double value = tertiaryAxis.getScale().toRatio(y);
        if (series.getType().getCoordinateSystem() == CoordinateSystem.Polar) {
            final double angle = argument * 2 * Math.PI - Math.PI / 2;
            final double radius = value * Math.min(bounds.width(), bounds.height()) / 2;
            out.set((float) (bounds.centerX() + radius * Math.cos(angle)), (float) (bounds.centerY() + radius * Math.sin(angle)));
        } else if (series.getType().isHorizontal()) {
            out.set((float) (bounds.left + value * bounds.width()), (float) (bounds.bottom - argument * bounds.height()));
        } else {
            out.set((float) (bounds.left + argument * bounds.width()), (float) (bounds.bottom - value * bounds.height()));
        }
    }

    public PointF mapPoint(double x, double y) {
        final PointF point = new PointF();
        mapPoint(x, y, point);
        return point;
    }

    /** Maps two corners; the rectangle comes out sorted (left <= right, top <= bottom). */
    public void mapRect(double left, double top, double right, double bottom, RectF out) {
        final PointF a = mapPoint(left, top);
        final PointF b = mapPoint(right, bottom);
        out.set(a.x, a.y, b.x, b.y);
        out.sort();
    }

    public void drawPath(Path path, Rect clip, Object element) {
        final RectF shape = new RectF();
        path.computeBounds(shape, true);
        chart.addShape(shape, element);
    }

    public void drawBar(RectF bar, DataPoint point) {
        chart.addShape(new RectF(bar), point);
    }

    public boolean isVisible(float left, float top, float right, float bottom) {
        return left <= bounds.right && right >= bounds.left && top <= bounds.bottom && bottom >= bounds.top;
    }

    /**
     * Sum of the values at the point's x of the stacked series of this area up to this one, this
     * one left out when previousOnly is set; in percent of all of them for a percent type.
     */
    public double getStackedValue(DataPoint point, int valueIndex, boolean previousOnly) {
        double sum = 0;
        double total = 0;
        boolean passed = false;
        for (ChartSeries other : areaSeries) {
            if (other.getType().getClass() != series.getType().getClass())
                continue;
            final DataPoint match = other == series ? point : find(other, point.getValue());
            if (match == null)
                continue;
            final double value = match.getValueAt(valueIndex);
            total += value;
            if (other == series) {
                passed = true;
                if (!previousOnly)
                    sum += value;
            } else if (!passed) {
                sum += value;
            }
        }
        return series.getType().isPercentStacked() && total != 0 ? sum * 100 / total : sum;
    }

    private static DataPoint find(ChartSeries series, double x) {
        for (DataPoint point : series.getPoints())
            if (point.getValue() == x)
                return point;
        return null;
    }
}
