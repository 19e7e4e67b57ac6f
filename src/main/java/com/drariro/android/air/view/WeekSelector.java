package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * One week, Monday to Sunday, with the selected day marked. A tap selects a day; a swipe moves
 * to the previous or next week and reports its Monday.
 */
public class WeekSelector extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate date);
    }

    public interface OnWeekChangedListener {
        void onWeekChanged(LocalDate monday);
    }

    private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    private LocalDate selected = LocalDate.now();
    private LocalDate monday = selected.with(DayOfWeek.MONDAY);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDateSelectedListener onDateSelectedListener;
    private OnWeekChangedListener onWeekChangedListener;
    private float downX;

    public WeekSelector(Context context) {
        this(context, null);
    }

    public WeekSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setOnWeekChangedListener(OnWeekChangedListener onWeekChangedListener) {
        this.onWeekChangedListener = onWeekChangedListener;
    }

    /** Shows the week of the date with the date marked, without reporting it. */
    public void setDate(LocalDate date) {
        selected = date;
        monday = date.with(DayOfWeek.MONDAY);
        invalidate();
    }

    /** Shows and marks the date and reports it as selected. */
    public void selectDate(LocalDate date) {
        setDate(date);
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(date);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float lineHeight = getHeight() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            float x = cellWidth * (i + 0.5f);
            if (day.equals(selected)) {
                paint.setColor(Color.parseColor("#FF8F00"));
                canvas.drawCircle(x, lineHeight * 1.5f, Math.min(cellWidth, lineHeight) / 2, paint);
            }
            paint.setColor(Color.GRAY);
            canvas.drawText(WEEK_DAYS[i], x, lineHeight / 2 - textOffset, paint);
            paint.setColor(day.equals(selected) ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), x, lineHeight * 1.5f - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                monday = monday.plusWeeks(dx < 0 ? 1 : -1);
                invalidate();
                if (onWeekChangedListener != null) onWeekChangedListener.onWeekChanged(monday);
            } else {
                selectDate(monday.plusDays((int) (downX / (getWidth() / 7f))));
            }
        }
        return true;
    }
}
