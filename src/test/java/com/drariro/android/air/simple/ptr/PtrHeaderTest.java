package com.drariro.android.air.simple.ptr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drariro.android.air.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class PtrHeaderTest {

    private final int[] refreshes = {0};

    @Test
    public void pullingTheListDownRefreshesAndCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtrFrameLayout frame = new InflatedFrame(activity, new ListView(activity));
        PtrHeader header = new PtrHeader(activity);
        header.setTipsTexts(new String[]{"pull", "release", "reading", "done"});
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshes[0]++;
            }
        });
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);

        touch(frame, MotionEvent.ACTION_DOWN, 10);
        for (int y = 40; y <= 400; y += 30) touch(frame, MotionEvent.ACTION_MOVE, y);
        assertEquals("release", title.getText().toString());
        touch(frame, MotionEvent.ACTION_UP, 400);
        frames(60);
        assertEquals(1, refreshes[0]);
        assertEquals("reading", title.getText().toString());

        frame.refreshComplete();
        frames(40);
        assertEquals("done", title.getText().toString());
        frames(200);
        assertEquals(0, frame.getContentView().getTop());

        // A result shown during the refresh stays over the done text.
        frame.autoRefresh();
        frames(60);
        assertEquals(2, refreshes[0]);
        header.showResult(false, "device off");
        frame.refreshComplete();
        frames(40);
        assertEquals("device off", title.getText().toString());
    }

    /** A frame as a layout gives it: the content child is in place when inflation ends. */
    private static class InflatedFrame extends PtrFrameLayout {
        InflatedFrame(Context context, View content) {
            super(context);
            addView(content);
            onFinishInflate();
        }
    }

    /** Runs the frame's animation steps, which repost themselves, 16 ms apart. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
