package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. An axis: its range (fixed or from the data), line, grid lines and evenly spaced labels.
 */
public class AxisBase {
    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private Float customMinimum;
    private Float customMaximum;
    private float minimum;
    private float maximum;
    private ValueFormatter valueFormatter;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisBase() {
        gridPaint.setColor(Color.LTGRAY);
        linePaint.setColor(Color.GRAY);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(20f);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setGridLineWidth(float width) {
        gridPaint.setStrokeWidth(width);
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setAxisMinimum(float min) {
        customMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = max;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Sets the range from the data, where no minimum or maximum is fixed. */
    public void calculate(float dataMin, float dataMax) {
        minimum = customMinimum != null ? customMinimum : dataMin;
        maximum = customMaximum != null ? customMaximum : dataMax;
        if (maximum <= minimum)
            maximum = minimum + 1;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    /** Label of a value: the formatter's, else the value with one decimal. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.format("%.1f", value);
    }

    /** Draws the axis along the left (vertical) or bottom edge of the plot. */
    public void render(Canvas canvas, Rect plot, boolean vertical) {
        if (!enabled)
            return;
        if (drawAxisLine) {
            if (vertical)
                canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
            else
                canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
        }
        labelPaint.setTextAlign(vertical ? Paint.Align.RIGHT : Paint.Align.CENTER);
        final int steps = Math.max(labelCount - 1, 1);
        for (int i = 0; i <= steps; i++) {
            final float value = minimum + (maximum - minimum) * i / steps;
            final float at = vertical ? plot.bottom - plot.height() * i / (float) steps : plot.left + plot.width() * i / (float) steps;
            if (drawGridLines) {
                if (vertical)
                    canvas.drawLine(plot.left, at, plot.right, at, gridPaint);
                else
                    canvas.drawLine(at, plot.top, at, plot.bottom, gridPaint);
            }
            if (drawLabels) {
                if (vertical)
                    canvas.drawText(getFormattedLabel(value), plot.left - 4, at, labelPaint);
                else
                    canvas.drawText(getFormattedLabel(value), at, plot.bottom + labelPaint.getTextSize() + 2, labelPaint);
            }
        }
    }
}
