package com.drariro.android.air.Chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartMarkerViewTest {
    @Test
    public void aTapShowsTheValueNearestInXWithItsLabel() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        ChartMarkerView marker = new ChartMarkerView(RuntimeEnvironment.getApplication(), "%.0f", new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "day " + (int) value;
            }
        });
        chart.setMarker(marker);
        chart.setData(new LineData(new LineDataSet(new ArrayList<>(Arrays.asList(new Entry(0, 60), new Entry(1, 72), new Entry(2, 65))), "hr")));
        chart.layout(0, 0, 400, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));

        // x = 1 lies in the middle of the plot (70..390)
        long now = SystemClock.uptimeMillis();
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 232, 100, 0));

        assertEquals("72\nday 1", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }
}
