package com.drariro.android.air.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drariro.android.air.gps.GPSEntity;
import com.drariro.android.air.gps.GpsTimestamp;
import com.drariro.android.air.gps.TrackPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    private SQLiteDatabase db;

    private DeviceStore store;

    @Before
    public void signIn() {
        db = LovefitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the helper is shared by all tests of the run, so each test starts from empty tables
        for (String table : new String[] {"step", "stepraw", "sleep0226", "tb_hr_new", "weight_fat", "bp_mil",
                "bs_mil", "spo2_mil", "tempe_points", "track", "points", "gps_step", "gpsupload", "msg_event",
                "emoji", "challenge", "devices_mulit"}) {
            db.delete(table, null, null);
        }
        db.execSQL("delete from lovefit_settings where keyname='userid'");
        db.execSQL("insert into lovefit_settings (keyname, keyvalue) values ('userid', '42')");
        store = new DeviceStore(RuntimeEnvironment.getApplication());
    }

    /** Inserts a row as the band side writes it, for the signed-in user. */
    private void bandRow(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        v.put("uid", 42);
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insert(table, null, v);
    }

    @Test
    public void stepsOfADayAndTheirUpload() {
        store.saveStep(3000, 2100, 90000, 0, "2024-05-01", "t1");
        store.saveStep(6500, 4500, 180000, 0, "2024-05-01", "t2");
        store.saveStep(100, 70, 3000, 0, "2024-04-01", "t3");
        assertArrayEquals(new Object[] {6500, 4500, 180000}, store.getDaySteps("2024-05-01"));
        Cursor range = store.queryStepRange("2024-04-02", "2024-05-01");
        assertEquals(1, range.getCount());
        range.close();
        assertEquals(2, store.getStepRecords().size());
        store.markStepUploaded(store.getStepRecords().get(0).id);
        assertEquals(1, store.getStepRecords().size());

        ContentValues hour = new ContentValues();
        hour.put("uid", 42);
        hour.put("date", "2024-05-01");
        hour.put("hour", 1);
        hour.put("data", new byte[] {0, 10, 1, 0, 0, 5});
        hour.put("upload", 0);
        db.insert("stepraw", null, hour);
        int[] segments = store.getDayStepSegments("2024-05-01");
        assertEquals(72, segments.length);
        assertEquals(Arrays.asList(10, 256, 5), Arrays.asList(segments[3], segments[4], segments[5]));
        assertEquals("000A01000005", store.getRawDataRecord("2024-05-02").blob);
        store.markRawDataUploaded("2024-05-01");
        assertNull(store.getRawDataRecord("2024-05-02"));
    }

    @Test
    public void sleepBlobFromTheServerReadsBack() {
        store.saveSleepData("2024-05-01", "23:10", "06:40", "20", "200", "150", "80", "350",
                new String[] {"0a", "ff", "00"});
        assertArrayEquals(new byte[] {10, -1, 0}, store.getSleepData("2024-05-01"));
        assertNull(store.getSleepData("2024-05-02"));
        assertTrue(store.getSleepRecords().isEmpty());
    }

    @Test
    public void vitalSignsReadBackLatestAndByDay() {
        bandRow("tb_hr_new", "date", "2024-05-01 08:00:30", "value", 60, "isupload", 0);
        bandRow("tb_hr_new", "date", "2024-05-01 08:02:10", "value", 80, "isupload", 0);
        bandRow("tb_hr_new", "date", "2024-05-01 09:00:00", "value", 100, "isupload", 0);
        HashMap<Integer, DeviceStore.HeartRateRecord> map = store.getHeartRateMap("2024-05-01");
        assertEquals(2, map.size());
        assertEquals(70f, map.get(160).value / map.get(160).count, 0.01);
        assertEquals(70, store.getHeartRateDetail("2024-05-01")[96]);
        assertEquals(100f, store.getLatestHeartRate().value, 0.01);
        store.clearHeartRateRecords();
        assertTrue(store.getHeartRateRecords().isEmpty());

        store.saveWeightRecord(705, 220, 180, 550, 400, 30, 9, 1500, "2024-05-01 07:00:00");
        assertEquals("705", store.getLatestWeight().get("weight"));

        DeviceStore.BloodPressureRecord bp = new DeviceStore.BloodPressureRecord();
        bp.date = "2024-05-01 09:00:00";
        bp.systolic = 120;
        bp.diastolic = 80;
        bp.heartRate = 70;
        store.saveBloodPressureRecords(new ArrayList<>(Arrays.asList(bp, bp)));
        assertEquals(80, store.getLatestBloodPressure().diastolic);
        Cursor bpDays = store.queryBloodPressure("2024-04-01", "2024-05-01", 7);
        assertEquals(1, bpDays.getCount());
        bpDays.close();

        DeviceStore.GlucoseRecord bs = new DeviceStore.GlucoseRecord();
        bs.time = 1714550400000L;
        bs.value = 5.6f;
        store.saveGlucose(bs);
        bs.uploaded = 1;
        store.saveGlucose(bs);
        assertEquals(1, store.getLatestGlucose().uploaded);
        assertEquals(5.6f, store.getLatestGlucose().value, 0.01);

        bandRow("spo2_mil", "sp02", 97, "hr", 66, "date", 1714550400000L);
        assertEquals(97, store.getLatestSpo2().spo2);
        assertEquals(1714550400000L, store.getLatestSpo2().time);

        bandRow("tempe_points", "data", 3652, "batt", 80, "date", "2024-05-01", "time", "10:00");
        assertEquals(3652, store.getLatestTemperature().value);
        Cursor temps = store.queryTemperature("2024-05-01", 30);
        assertEquals(1, temps.getCount());
        temps.close();
    }

    @Test
    public void gpsRunWithPointsAndSteps() {
        GPSEntity run = new GPSEntity();
        run.time = "2024-05-01 07:00:00";
        run.distance = 5230;
        run.durance = 1800;
        run.isUpload = false;
        store.saveRun(7, run, Arrays.asList(new GpsTimestamp(300, new Date(1000)),
                new GpsTimestamp(1, new Date(2000))));
        assertFalse(store.getGpsEntities().get(0).isLoad);
        TrackPoint p = new TrackPoint();
        p.setTrackId(7);
        p.setTime("2024-05-01 07:00:05");
        p.setLatitude(39.9);
        p.setLongitude(116.4);
        store.saveTrackPoint(p);

        GPSEntity loaded = store.loadRunEntities(7).get(0);
        assertEquals(5230, loaded.distance, 0.1);
        assertFalse(loaded.isUpload);
        assertTrue(loaded.isLoad);
        assertArrayEquals(new byte[] {1, 44, 0, 1}, loaded.stepArr);
        assertEquals(116.4, store.loadTrackPoints(7).get(0).getLongitude(), 0.0001);
        Cursor dates = store.queryDates();
        assertEquals(1, dates.getCount());
        dates.close();
    }

    @Test
    public void eventsEmojiAndChallenges() {
        DeviceStore.EventItem event = new DeviceStore.EventItem();
        event.userId = 42;
        event.type = "achievement";
        event.title = "10000 steps";
        event.data = "2043";
        store.saveEvent(event);
        assertEquals("2043", store.getEvents(true).get(0).data);
        event.status = 1;
        store.saveEvent(event);
        assertTrue(store.getEvents(true).isEmpty());
        assertEquals(1, store.getEvents(false).size());

        store.saveDaySign("2024-05-01", 3, false);
        assertTrue(store.getEmojiRecords("2024-05-01").isEmpty());
        store.saveDaySign("2024-05-01", 5, true);
        assertEquals("5", store.getEmojiRecords("2024-05-01").get(0).get("emoji"));
        assertTrue(store.isEmojiSynced());

        DeviceStore.ChallengeRecord today = new DeviceStore.ChallengeRecord();
        today.challengeId = "c9";
        today.title = "Smile";
        today.date = "2024-05-01";
        store.saveChallenge(today);
        assertFalse(store.hasChallengeLog());
        DeviceStore.ChallengeRecord done = store.getChallenge("c9");
        done.finished = true;
        done.uploaded = true;
        store.saveChallenge(done);
        assertTrue(store.getChallenge("2024-05-01").finished);
        assertTrue(store.hasChallengeLog());
        assertEquals(1, store.getChallenges("2024", "05").size());
        assertTrue(store.getChallenges("2024", "04").isEmpty());
    }

    @Test
    public void boundDevicesAndPanelsBelongToTheUser() {
        store.saveDevice("AA:BB:CC:DD:EE:FF", "homepanel_step", 0);
        store.saveDevice("7288001", "ghomepanel_weight", 1);
        store.saveDevice("11:22:33:44:55:66", "homepanel_step", 3);
        ArrayList<HashMap<String, String>> devices = store.getBoundDevices();
        assertEquals(2, devices.size());
        assertEquals("ghomepanel_weight", devices.get(0).get("key"));
        assertEquals("11:22:33:44:55:66", store.getDeviceAddress("homepanel_step"));
        assertEquals(3, store.getHomePanelValue("homepanel_step"));
        store.deleteDevice("homepanel_step");
        assertEquals("", store.getDeviceAddress("homepanel_step"));
        assertNull(store.getPanel("homepanel_step"));

        db.execSQL("update lovefit_settings set keyvalue='43' where keyname='userid'");
        assertTrue(new DeviceStore(RuntimeEnvironment.getApplication()).getBoundDevices().isEmpty());
    }
}
