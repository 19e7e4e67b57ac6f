package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A bar from zero to the value of each entry, centred on its x, with its value above. */
public class BarChart extends Chart {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getXPadding() {
        return 0.5f;
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> set, int index) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            final Entry e = set.getEntryForIndex(i);
            final float top = toPixelY(Math.max(e.getY(), 0));
            paint.setColor(set.getColor());
            canvas.drawRect(toPixelX(e.getX() - 0.4f), top, toPixelX(e.getX() + 0.4f), toPixelY(Math.min(e.getY(), 0)), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(String.format("%.0f", e.getY()), toPixelX(e.getX()), top - 4, paint);
            }
        }
    }
}
