package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drariro.android.air.net.SleepDataParserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepSummaryTest {

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(840, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void nightThatComesAfterLayoutIsDrawnToScale() {
        SleepSummary summary = new SleepSummary(RuntimeEnvironment.getApplication());
        layOut(summary);
        // 23:00 deep for 120 minutes, then light until 06:00: 420 minutes over 840 px
        summary.setData(SleepDataParserTest.night(new int[] {660, 120, 0}, new int[] {780, 300, 3}));
        assertTrue(summary.isLayoutRequested());
        layOut(summary);
        Bitmap bitmap = Bitmap.createBitmap(840, summary.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        summary.draw(new Canvas(bitmap));

        assertEquals(Color.parseColor("#0864AB"), bitmap.getPixel(100, 2));
        assertEquals(Color.parseColor("#17B4EB"), bitmap.getPixel(600, 2));
    }
}
