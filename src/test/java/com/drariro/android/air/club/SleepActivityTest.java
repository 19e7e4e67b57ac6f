package com.drariro.android.air.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.SleepDataParserTest;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {
    // 23:00 deep 120 min, light 300 until 06:00
    private static final byte[] NIGHT = SleepDataParserTest.night(new int[] {660, 120, 0}, new int[] {780, 300, 3});

    private static SleepActivity open(String date) {
        return Robolectric.buildActivity(SleepActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SleepActivity.class).putExtra("nowtime", date))
                .setup().get();
    }

    private static String text(SleepActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storedNightShowsItsTotalsAndTimes() {
        new DeviceStore(RuntimeEnvironment.getApplication()).saveSleepData("2026-12-01", "", "", "", "", "", "",
                "", hex(NIGHT));
        SleepActivity activity = open("2026-12-01");
        assertEquals("7", text(activity, R.id.count_hour));
        assertEquals("0", text(activity, R.id.count_min));
        assertEquals("2", text(activity, R.id.deep_hour));
        assertEquals("23:00", text(activity, R.id.startsleep));
        assertEquals("06:00", text(activity, R.id.endsleep));
        assertEquals("82", text(activity, R.id.sleep_score));
    }

    @Test
    public void pickedDayWithoutDataClearsThePreviousNight() {
        new DeviceStore(RuntimeEnvironment.getApplication()).saveSleepData("2026-12-01", "", "", "", "", "", "",
                "", hex(NIGHT));
        SleepActivity activity = open("2026-12-01");
        activity.weekSelector.selectDate(org.threeten.bp.LocalDate.parse("2026-12-03"));
        for (int id : new int[] {R.id.count_hour, R.id.deep_hour, R.id.s_hour, R.id.awake_times, R.id.sleep_score}) {
            assertEquals("", text(activity, id));
        }
    }

    @Test
    public void dayWithoutDataComesFromTheServer() throws Exception {
        BackendServer server = LoginActivityTest.startBackend();
        try {
            JSONObject night = new JSONObject().put("time", "2026-12-02").put("blob", String.join("_", hex(NIGHT)))
                    .put("stime", "2026-12-02 23:00:00").put("etime", "2026-12-03 06:00:00");
            HashMap<String, String> form = new HashMap<>();
            form.put("data", night.toString());
            HttpUtil.postForm("http://air.acmeband.example/index.php/home/data/upLoadSleepDataJson/session/session1001", form);
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");

            SleepActivity activity = open("2026-12-10");
            activity.weekSelector.selectDate(org.threeten.bp.LocalDate.parse("2026-12-02"));
            for (int i = 0; i < 300 && text(activity, R.id.startsleep).equals("00:00"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals("23:00", text(activity, R.id.startsleep));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dayWithoutAnyDataStaysEmpty() {
        SleepActivity activity = open("2026-11-20");
        assertEquals("00:00", text(activity, R.id.startsleep));
        assertEquals("", text(activity, R.id.sleep_score));
    }

    private static String[] hex(byte[] blob) {
        String[] out = new String[blob.length];
        for (int i = 0; i < blob.length; i++) {
            out[i] = String.format("%02x", blob[i] & 0xFF);
        }
        return out;
    }
}
