package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in (aiCharts core, not in the first commit): a named series of points drawn by its chart
 * type in one area of the chart.
 */
public class ChartSeries extends ChartElement {
    public enum ColorMode {
        Series, PerPoint;

        public boolean isPerPoint() {
            return this == PerPoint;
        }
    }

    private String name;
    private ChartType type;
    private ChartPointDeclaration declaration;
    private final ChartStyle style = new ChartStyle();
    private final ChartPointCollection points = new ChartPointCollection(this);
    /** Name of the area the series is drawn in; null is the first area. */
    String area;
    f chart;

    public ChartSeries(String name, ChartType type) {
        this.name = name;
        setType(type);
    }

    public String getName() {
        return name;
    }

    void setName(String value) {
        name = value;
    }

    public ChartType getType() {
        return type;
    }

    void setType(ChartType value) {
        type = value;
        declaration = new ChartPointDeclaration(value.getUsages());
    }

    public ChartPointDeclaration getDeclaration() {
        return declaration;
    }

    @Override
    protected ChartStyle getStyle() {
        return style;
    }

    public <T> T getAttribute(Attribute<T> attribute) {
        return style.get(attribute);
    }

    public ColorMode getColorMode() {
        return ColorMode.Series;
    }

    public ChartPointCollection getPoints() {
        return points;
    }

    void onPointChanged(DataPoint oldPoint, DataPoint newPoint) {
        // called before (null, point) and after (point, null) a value changes
        if (newPoint == null)
            notifyChanged(1, oldPoint, null);
    }

    @Override
    protected void notifyChanged(int state, Object oldValue, Object newValue) {
        if (chart != null && !points.isUpdating())
            chart.notifyChanged();
    }

    @Override
    public ColorPalette getPalette() {
        return chart != null ? chart.h() : ColorPalette.DEFAULT;
    }

    @Override
    public int getColor() {
        final Integer index = getColorIndex();
        return getPalette().getColor(index != null ? index : chart != null ? Math.max(0, chart.i().indexOf(this)) : 0);
    }

    /** Legend item: a square in the colour of a series or point. */
    public static class LegendMarker extends LegendContent.Item {
        private static final int SIZE = 16;
        private final ChartElement element;
        private final Paint paint = new Paint();

        public LegendMarker(ChartSeries series) {
            this.element = series;
        }

        public LegendMarker(DataPoint point) {
            this.element = point;
        }

        @Override
        protected void draw2(Canvas canvas, Rect bounds) {
            paint.setColor(element.getColor());
            canvas.drawRect(bounds, paint);
        }

        @Override
        protected void measure(Point size) {
            size.set(SIZE, SIZE);
        }
    }
}
