package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A chart view keeping its data and drawing it plainly: the whole data range (or the axes'
 * fixed range) with the x axis at the bottom and the left y axis; a tap highlights the nearest
 * value and shows the marker there.
 */
public abstract class Chart extends View {
    private ChartData<?> data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private MarkerView marker;
    private Entry highlighted;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private final Rect plot = new Rect();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartData<?> getData() {
        return data;
    }

    public void setData(ChartData<?> data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDescription(Description description) {
        // no description is drawn
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // the chart is not zoomed
    }

    public void setScaleYEnabled(boolean enabled) {
        // the chart is not zoomed
    }

    public void moveViewToX(float xValue) {
        // the whole range always shows
    }

    /** The x range is widened by this on each side (half a bar for bar charts). */
    protected abstract float getXPadding();

    protected abstract void drawDataSet(Canvas canvas, DataSet<?> set, int index);

    protected float toPixelX(float x) {
        return plot.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * plot.width();
    }

    protected float toPixelY(float y) {
        return plot.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * plot.height();
    }

    protected Rect getPlot() {
        return plot;
    }

    private boolean isEmpty() {
        if (data == null)
            return true;
        for (Object set : data.getDataSets())
            if (((DataSet<?>) set).getEntryCount() > 0)
                return false;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Object item : data.getDataSets()) {
            final DataSet<?> set = (DataSet<?>) item;
            for (int i = 0; i < set.getEntryCount(); i++) {
                final Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        xAxis.calculate(minX - getXPadding(), maxX + getXPadding());
        axisLeft.calculate(getXPadding() > 0 ? Math.min(minY, 0) : minY, maxY);
        plot.set(axisLeft.isEnabled() ? 70 : 10, 10, getWidth() - 10, getHeight() - (xAxis.isEnabled() ? 30 : 10));
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(plot, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(plot, paint);
        }
        xAxis.render(canvas, plot, false);
        axisLeft.render(canvas, plot, true);
        for (int i = 0; i < data.getDataSetCount(); i++)
            drawDataSet(canvas, (DataSet<?>) data.getDataSetByIndex(i), i);
        if (marker != null && highlighted != null)
            marker.draw(canvas, toPixelX(highlighted.getX()), toPixelY(highlighted.getY()));
    }

    /** A tap highlights the value nearest to it in x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || isEmpty())
            return true;
        highlighted = null;
        int setIndex = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            final DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                final Entry e = set.getEntryForIndex(j);
                if (highlighted == null || Math.abs(toPixelX(e.getX()) - event.getX()) < Math.abs(toPixelX(highlighted.getX()) - event.getX())) {
                    highlighted = e;
                    setIndex = i;
                }
            }
        }
        if (marker != null)
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY(), setIndex));
        invalidate();
        return true;
    }
}
