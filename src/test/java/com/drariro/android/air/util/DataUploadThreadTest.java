package com.drariro.android.air.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import backend.BackendServer;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.SleepDataParser;
import com.drariro.android.air.net.SleepDataParserTest;
import com.drariro.android.air.user.LoginActivityTest;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataUploadThread sends the steps, band sleep and heart rate that DeviceStore holds. */
@RunWith(RobolectricTestRunner.class)
public class DataUploadThreadTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadsWhatTheStoreHolds() throws Exception {
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setUserId(1001);
        settings.setSessionId("session1001");
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        store.saveStep(5000, 3500, 150000, 0, "2024-05-01", "t1");
        // a night fetched from the server is not sent back; last night, read from the band, is
        store.saveSleepData("2024-05-01", "23:10", "07:00", "2", "300", "120", "80", "420", new String[] {"0a", "ff"});
        new SleepDataParser(SleepDataParserTest.night(new int[] {660, 120, 0}), true, store);
        SQLiteDatabase db = LovefitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues hr = new ContentValues();
        hr.put("uid", 1001);
        hr.put("date", "2024-05-01 08:00:30");
        hr.put("value", "72");
        hr.put("isupload", "0");
        db.insert("tb_hr_new", null, hr);

        new DataUploadThread(0, RuntimeEnvironment.getApplication(), 80).run();

        assertEquals("5000", server.records("steps").getJSONObject(0).getString("step"));
        assertEquals(1, server.records("sleep").length());
        assertEquals(DateUtil.getPreviousDate(), server.records("sleep").getJSONObject(0).getString("time"));
        assertEquals(1, server.records("hr").length());
        assertEquals(0, store.getStepRecords().size());
        assertEquals(0, store.getSleepRecords().size());
        assertEquals(0, store.getHeartRateRecords().size());
    }

    @Test
    public void aBandNightSentDaysLaterKeepsItsOwnDates() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");
        new DeviceStore(RuntimeEnvironment.getApplication()).saveSleepData("2024-12-13", "22:40", "05:50", "1", "300",
                "120", "80", "420", new byte[] {10}, false);

        new DataUploadThread(0, RuntimeEnvironment.getApplication(), 80).run();

        assertEquals("2024-12-13 22:40:00", server.records("sleep").getJSONObject(0).getString("stime"));
        assertEquals("2024-12-14 05:50:00", server.records("sleep").getJSONObject(0).getString("etime"));
    }

    @Test
    public void anAfternoonSleepFromTheBandIsDatedOnItsOwnDate() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");
        new DeviceStore(RuntimeEnvironment.getApplication()).saveSleepData("2024-12-13", "14:30", "16:10", "1", "300",
                "120", "80", "420", new byte[] {10}, false);

        new DataUploadThread(0, RuntimeEnvironment.getApplication(), 80).run();

        assertEquals("2024-12-13 14:30:00", server.records("sleep").getJSONObject(0).getString("stime"));
        assertEquals("2024-12-13 16:10:00", server.records("sleep").getJSONObject(0).getString("etime"));
    }
}
