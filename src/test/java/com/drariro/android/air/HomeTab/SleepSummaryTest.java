package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drariro.air.ble.SleepChart;
import com.drariro.air.ble.SleepData;
import com.drariro.android.air.net.SleepDataParserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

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

    @Test
    public void sleepChartGivenItsNightBeforeLayoutDrawsItToScale() {
        SleepChart chart = new SleepChart(RuntimeEnvironment.getApplication());
        SleepData night = new SleepData();
        // 120 minutes deep, then light until minute 420: 2 px a minute over 840 px
        night.sleepShowRawi = 420;
        Arrays.fill(night.sleepShowRaw, 120, 420, (byte) 3);
        chart.setSleepData(night);
        chart.layout(0, 0, 840, 200);
        Bitmap bitmap = Bitmap.createBitmap(840, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        assertEquals(Color.parseColor("#2C599D"), bitmap.getPixel(100, 150));
        assertEquals(Color.parseColor("#13a3ff"), bitmap.getPixel(600, 150));
    }

    @Test
    public void sleepChartOnScreenRedrawsForANewNight() {
        SleepChart chart = new SleepChart(RuntimeEnvironment.getApplication());
        chart.layout(0, 0, 840, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(840, 200, Bitmap.Config.ARGB_8888)));
        chart.setSleepData(new SleepData());
        assertTrue(chart.isDirty());
    }
}
