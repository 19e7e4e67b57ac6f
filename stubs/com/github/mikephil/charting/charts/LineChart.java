package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A line through the entries of each data set, filled below when asked, circles and values. */
public class LineChart extends Chart {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return (LineData) getData();
    }

    @Override
    protected float getXPadding() {
        return 0;
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> data, int index) {
        final LineDataSet set = (LineDataSet) data;
        if (set.getEntryCount() == 0)
            return;
        final Path line = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            final Entry e = set.getEntryForIndex(i);
            if (i == 0)
                line.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            else
                line.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            final Path fill = new Path(line);
            fill.lineTo(toPixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), getPlot().bottom);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), getPlot().bottom);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds(getPlot());
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor() & 0x55FFFFFF);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            final Entry e = set.getEntryForIndex(i);
            paint.setColor(set.getColor());
            if (set.isDrawCirclesEnabled())
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius(), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(String.format("%.1f", e.getY()), toPixelX(e.getX()), toPixelY(e.getY()) - 8, paint);
            }
        }
    }
}
