package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in (aiCharts core, not in the first commit): an axis of an area: its scale, its line and
 * its labels (minimum, middle and maximum value).
 */
public class ChartAxis {
    public enum Position {
        Left(true), Bottom(false);

        public final boolean IsVertical;

        Position(boolean vertical) {
            IsVertical = vertical;
        }
    }

    private final Position position;
    private final ChartAxisScale scale = new ChartAxisScale();
    private final Rect bounds = new Rect();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean labelsVisible = true;

    ChartAxis(Position position) {
        this.position = position;
        linePaint.setColor(Color.GRAY);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(16);
        labelPaint.setTextAlign(position.IsVertical ? Paint.Align.RIGHT : Paint.Align.CENTER);
    }

    public ChartAxisScale getScale() {
        return scale;
    }

    public Position getPosition() {
        return position;
    }

    public boolean isInverted() {
        return false;
    }

    /** The value areas are filled down (or up) to: zero, kept inside the visible range. */
    public double getOriginValue() {
        return MathUtils.clamp(0.0, scale.getMinimum(), scale.getMaximum());
    }

    /** The rectangle beside the plot that the axis and its labels take. */
    public Rect getBounds() {
        return bounds;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    public void setLabelsVisible(boolean value) {
        labelsVisible = value;
    }

    void draw(Canvas canvas, Rect plot) {
        if (position.IsVertical)
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
        else
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
        if (!labelsVisible)
            return;
        for (int i = 0; i <= 2; i++) {
            final double value = scale.getMinimum() + (scale.getMaximum() - scale.getMinimum()) * i / 2;
            final String text = String.valueOf(ValueFormatter.roundValue(value));
            if (position.IsVertical)
                canvas.drawText(text, plot.left - 4, plot.bottom - plot.height() * i / 2f, labelPaint);
            else
                canvas.drawText(text, plot.left + plot.width() * i / 2f, plot.bottom + labelPaint.getTextSize() + 2, labelPaint);
        }
    }
}
