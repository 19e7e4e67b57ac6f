package com.drariro.android.air.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BadgeAndCalendarTest {

    private final Date[] tapped = new Date[1];

    @Test
    public void badgeShowsACountOverItsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(activity);
        TextView tab = new TextView(activity);
        bar.addView(new TextView(activity));
        bar.addView(tab);
        BadgeTabView badge = new BadgeTabView(activity);
        badge.setTargetView(tab);
        badge.setTargetView(tab);
        badge.setBadgeCount(3);

        FrameLayout wrapper = (FrameLayout) bar.getChildAt(1);
        assertSame(tab, wrapper.getChildAt(0));
        assertSame(badge, wrapper.getChildAt(1));
        assertEquals(2, wrapper.getChildCount());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void calendarMovesAMonthAndReportsATappedDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(activity);
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(Date date) {
                tapped[0] = date;
            }
        });
        calendar.showNextMonth();
        calendar.showPreviousMonth();
        calendar.showPreviousMonth();
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, 1);
        last.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(last.getTime()), calendar.getMonth());

        // 7 x 7 cells of 100 px: weekday names, then up to six weeks. Day 1 sits in the first
        // week's row, in its weekday's column.
        int weeks = (last.get(Calendar.DAY_OF_WEEK) - 1 + last.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        calendar.layout(0, 0, 700, 100 * (weeks + 1));
        int column = last.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        tap(calendar, column * 100 + 50, 150);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(tapped[0]));
        // The next row, same column: a week later.
        tap(calendar, column * 100 + 50, 250);
        last.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(tapped[0]));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
