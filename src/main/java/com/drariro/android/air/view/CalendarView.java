package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drariro.android.air.camera.utils.EmojiRepository;
import com.drariro.android.air.util.DeviceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A month grid, Sunday first: one row of weekday names, then a row per week. A tap on a day of
 * the shown month reports that date; today is drawn in the accent colour, and a signed-in day
 * under its sign-in emoji.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void onItemClick(Date date);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /** First day of the shown month. */
    private final Calendar month = Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DeviceStore signStore;
    private OnItemClickListener onItemClickListener;
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        signStore = new DeviceStore(context);
        EmojiRepository.initEmojis();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getMonth() {
        return new SimpleDateFormat("yyyy年MM月").format(month.getTime());
    }

    public void showPreviousMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
    }

    public void showNextMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
    }

    /** Grid cells before day 1: the weekday of the 1st, counted from Sunday. */
    private int leadingCells() {
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private float rowHeight() {
        int weeks = (leadingCells() + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        return getHeight() / (float) (weeks + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), rowHeight / 2 - textOffset, paint);
        }
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = leadingCells() + day - 1;
            boolean isToday = thisMonth && today.get(Calendar.DAY_OF_MONTH) == day;
            ArrayList<HashMap<String, String>> sign = signStore.getEmojiRecords(
                    String.format(Locale.US, "%1$tY-%1$tm-%2$02d", month, day));
            if (!sign.isEmpty()) {
                Drawable emoji = getResources().getDrawable(EmojiRepository.emojiItems
                        .get(Integer.parseInt(sign.get(0).get("emoji"))).getResId());
                int x = (int) (cellWidth * (cell % 7 + 0.5f)), y = (int) (rowHeight * (cell / 7 + 1.5f));
                int r = (int) (Math.min(cellWidth, rowHeight) * 0.4f);
                emoji.setBounds(x - r, y - r, x + r, y + r);
                emoji.draw(canvas);
            }
            paint.setColor(isToday ? Color.parseColor("#FF8F00") : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), cellWidth * (cell % 7 + 0.5f),
                    rowHeight * (cell / 7 + 1.5f) - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && onItemClickListener != null) {
            int row = (int) (downY / rowHeight()) - 1;
            int day = row * 7 + (int) (downX / (getWidth() / 7f)) - leadingCells() + 1;
            if (row >= 0 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, day);
                onItemClickListener.onItemClick(date.getTime());
            }
        }
        return true;
    }
}
