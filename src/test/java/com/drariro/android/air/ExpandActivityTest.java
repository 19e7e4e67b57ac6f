package com.drariro.android.air;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandActivityTest {
    @Test
    public void listsTheStepRecordsOfTheLast90Days() {
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        store.saveStep(8000, 5200, 310, 0, DateUtil.getCurrentDate(), DateUtil.getNowTime());
        store.saveStep(100, 70, 4, 0, "2001-01-01", DateUtil.getNowTime());

        ListView list = (ListView) Robolectric.setupActivity(ExpandActivity.class).findViewById(R.id.list);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(DateUtil.getCurrentDate() + "　步数 8000　距离 5200　卡路里 310", list.getAdapter().getItem(0));
    }
}
