package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Types.ChartLineType;

/**
 * Stand-in (aiCharts core, not in the first commit): base of the chart types in Types; the chart
 * draws each series with render and then renderMarkers of its type.
 */
public abstract class ChartType {
    public static final Attribute<String> textAttribute = Attribute.register("text", ChartType.class, String.class, null);

    /** Index of the value a point is labelled with. */
    protected int valueIndex = 0;

    public abstract void render(RenderContext context);

    public void renderMarkers(RenderContext context) {
    }

    /** Range of the values the series shows on its value axis. */
    public ValueRange getValueRange(ChartSeries series) {
        final int index = series.getDeclaration().valueIndex;
        return makeRange(this, series, index, index);
    }

    public ChartPointDeclaration.Usage[] getUsages() {
        return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.Value };
    }

    public abstract String getName();

    public boolean hasTwoValues() {
        return false;
    }

    public boolean isFilled() {
        return false;
    }

    public boolean isStacked() {
        return false;
    }

    public boolean isPercentStacked() {
        return false;
    }

    public boolean isHorizontal() {
        return false;
    }

    public CoordinateSystem getCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    /** Draws the element into a legend or label box. */
    protected void drawElement(Canvas canvas, Rect bounds, ChartElement element) {
    }

    protected void placePoint(RenderContext context, DataPoint dataPoint, PointF point) {
    }

    /** First index in from..to whose x is at least min; to + 1 when none is. */
    protected int findFirstIndex(DataPoint[] points, double max, double min, int from, int to) {
        for (int i = from; i <= to; i++)
            if (points[i].getValue() >= min)
                return i;
        return to + 1;
    }

    /** Last index in from..to whose x is at most max; from - 1 when none is. */
    protected int findLastIndex(DataPoint[] points, double max, double min, int from, int to) {
        for (int i = to; i >= from; i--)
            if (points[i].getValue() <= max)
                return i;
        return from - 1;
    }

    /** Range over the values lowIndex..highIndex of every point of the series. */
    protected static ValueRange makeRange(ChartType type, ChartSeries series, int lowIndex, int highIndex) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (DataPoint point : series.getPoints()) {
            for (int i = lowIndex; i <= highIndex && i < point.getValues().length; i++) {
                min = Math.min(min, point.getValueAt(i));
                max = Math.max(max, point.getValueAt(i));
            }
        }
        return new ValueRange(min, max);
    }

    protected void drawLabels(Canvas canvas, Rect bounds, ChartElement element, int valueIndex, boolean vertical) {
        final String text = element.format();
        if (text != null)
            canvas.drawText(text, bounds.left, bounds.bottom, element.getLabelPaint());
    }

    protected PointF getPointPosition(RenderContext context, DataPoint point, int index) {
        return context.mapPoint(point.getValue(), point.getValueAt(context.series.getDeclaration().valueIndex + index));
    }

    /** Draws a marker centred on the point (moved by offset) and the label text above it. */
    protected static void drawPoint(RenderContext context, PointF point, String text, Alignment labelAlignment,
            Alignment symbolAlignment, Drawable labelFrame, int gap, Paint labelPaint, Drawable marker, Point offset) {
        final int radius = context.series.getAttribute(ChartLineType.radius);
        final int x = (int) point.x + (offset != null ? offset.x : 0);
        final int y = (int) point.y + (offset != null ? offset.y : 0);
        if (marker != null) {
            marker.setBounds(x - radius, y - radius, x + radius, y + radius);
            marker.draw(context.canvas);
        }
        if (text != null && labelPaint != null)
            context.canvas.drawText(text, x, y - radius - gap, labelPaint);
    }
}
