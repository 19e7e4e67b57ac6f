package com.drariro.android.air.Chart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DeviceStore;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPDataActivityTest {
    /** The first data set of the chart that MPDataActivity shows for the type, on the week up to the date. */
    private static DataSet<?> plotted(int type, String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPDataActivity.class)
                .putExtra(MPDataActivity.EXTRA_CHART_TYPE, type)
                .putExtra(MPDataActivity.EXTRA_CHART_DATE, date)
                .putExtra(MPDataActivity.EXTRA_CHART_NAME, "history");
        Activity activity = Robolectric.buildActivity(MPDataActivity.class, intent).setup().get();
        Chart chart = (Chart) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        return (DataSet<?>) chart.getData().getDataSetByIndex(0);
    }

    @Test
    public void plotsTheStoredWeightsAndStepsOfTheWeek() {
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        store.saveWeightRecord(725, 0, 201, 0, 0, 0, 0, 0, "2024-03-05 08:00:00");
        store.saveWeightRecord(718, 0, 199, 0, 0, 0, 0, 0, "2024-03-07 08:00:00");
        store.saveWeightRecord(800, 0, 250, 0, 0, 0, 0, 0, "2024-02-01 08:00:00");
        store.saveStep(8000, 5200, 310, 0, "2024-03-06", "2024-03-06 23:00:00");

        DataSet<?> weights = plotted(MPDataActivity.TYPE_WEIGHT, "2024-03-07");
        assertEquals(2, weights.getEntryCount());
        assertEquals(72.5f, weights.getEntryForIndex(0).getY(), 0.01f);
        assertEquals(71.8f, weights.getEntryForIndex(1).getY(), 0.01f);

        // one stored day, after six empty bars that fill the week
        DataSet<?> steps = plotted(MPDataActivity.TYPE_STEP, "2024-03-07");
        assertEquals(7, steps.getEntryCount());
        assertEquals(0f, steps.getEntryForIndex(5).getY(), 0);
        assertEquals(8000f, steps.getEntryForIndex(6).getY(), 0);
    }
}
