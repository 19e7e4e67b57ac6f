package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.android.air.Chart.MPDataActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.club.SleepActivity;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.ViewPagerAdapter;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.LovefitDatabaseHelper;
import com.github.mikephil.charting.charts.Chart;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.ChartView;
import com.quanolin.vtble.VTDeviceScale;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data tab: stored panels shown, detail screens, step, glucose and blood pressure from the server, a glucose meter and a scale result uploaded, ECG packets. */
@RunWith(RobolectricTestRunner.class)
public class HomeSportFragmentTest {
    private final BackendServer server = LoginActivityTest.startBackend();
    private DeviceStore store;
    private HomeSportFragment fragment;

    @Before
    public void start() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");
        // the database helper is shared by all tests of the run: each test starts with no panels and records
        SQLiteDatabase db = LovefitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"devices_mulit", "bs_mil", "bp_mil", "weight_fat", "step"}) {
            db.delete(table, null, null);
        }
        store = new DeviceStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private View page(int index) {
        return ((ViewPagerAdapter) ((ViewPager) fragment.getView().findViewById(R.id.content)).getAdapter()).pages.get(index);
    }

    /** Opens the data tab with the panels bound as key, device, subkey. */
    private void open(String... panels) {
        for (int i = 0; i < panels.length; i += 3) {
            store.saveDevice(panels[i + 1], panels[i], Integer.parseInt(panels[i + 2]));
        }
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        fragment = (HomeSportFragment) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.tab_home_page));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // one task at a time: the refresh header's animation keeps posting
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue(done.call());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storedPanelsShowTheirValuesAndChartsAndOpenTheirDetails() {
        DeviceStore.GlucoseRecord glucose = new DeviceStore.GlucoseRecord();
        glucose.value = 5.4f;
        glucose.time = System.currentTimeMillis();
        DeviceStore.BloodPressureRecord bp = new DeviceStore.BloodPressureRecord();
        bp.date = DateUtil.getCurrentDate() + " 08:00:00";
        bp.systolic = 121;
        bp.diastolic = 79;
        bp.heartRate = 66;
        ArrayList<DeviceStore.BloodPressureRecord> list = new ArrayList<>();
        list.add(bp);
        store.saveGlucose(glucose);
        store.saveBloodPressureRecords(list);
        open("ahomepanel_bs", "11:22:33:44:55:66", "0", "chomepanel_bp", "bp1", "0");

        assertEquals("5.4", ((TextView) page(0).findViewById(R.id.mainValue)).getText().toString());
        assertEquals(1, ((com.github.mikephil.charting.data.DataSet) ((Chart) page(0).findViewById(R.id.bsChart)).getData().getDataSetByIndex(0)).getEntryCount());
        ((ViewPager) fragment.getView().findViewById(R.id.content)).setCurrentItem(1);
        TextView systolic = (TextView) page(1).findViewById(R.id.mainBpSS);
        assertEquals("121", systolic.getText().toString());
        assertEquals(3, ((Chart) page(1).findViewById(R.id.bpChart)).getData().getDataSetCount());

        systolic.performClick();
        Intent detail = next();
        assertEquals(MPDataActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(524, detail.getIntExtra("chartType", 0));
    }

    /** The pull as the layout makes it: its handler asked, then told to begin. */
    private void pull() throws Exception {
        PtrFrameLayout layout = (PtrFrameLayout) fragment.getView().findViewById(R.id.refresh);
        Field handlerField = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handlerField.setAccessible(true);
        PtrHandler handler = (PtrHandler) handlerField.get(layout);
        assertTrue(handler.checkCanDoRefresh(layout, layout.getChildAt(0), null));
        handler.onRefreshBegin(layout);
    }

    @Test
    public void glucoseAndBloodPressureComeFromTheServerAndAMeterReadingIsUploaded() throws Exception {
        open("ahomepanel_bs", "11:22:33:44:55:66", "0", "chomepanel_bp", "bp1", "0");
        // no glucose kept here: the page asks the server
        waitFor(() -> store.getLatestGlucose() != null);
        assertEquals(5.4f, store.getLatestGlucose().value, 0.01);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pull();
        byte[] advertisement = new byte[31];
        advertisement[27] = 58; // 5.8 mmol/L
        BluetoothAdapter.LeScanCallback meter = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()
                .iterator().next();
        meter.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"), -50, advertisement);
        assertEquals("5.8", ((TextView) page(0).findViewById(R.id.mainValue)).getText().toString());
        waitFor(() -> store.getLatestGlucose().uploaded == 1);
        assertEquals("5.8", server.records("bs").getJSONObject(1).getString("sugval"));

        ((ViewPager) fragment.getView().findViewById(R.id.content)).setCurrentItem(1);
        pull();
        final TextView systolic = (TextView) page(1).findViewById(R.id.mainBpSS);
        waitFor(() -> "121".equals(systolic.getText().toString()));
    }

    @Test
    public void pullOnTheStepPageFetchesTodaysStepsFromTheServer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "1001");
        params.put("time", DateUtil.getCurrentDate() + " 09:00:00");
        params.put("step", "4321");
        params.put("distance", "3000");
        params.put("calorie", "150");
        HttpUtil.postForm("http://api.healthapp.example/index.php/home/data/uploadStepDataByUid", params);
        open("homepanel_step", "AA:BB:CC:DD:EE:FF", "1");

        pull();
        final TextView steps = (TextView) page(0).findViewById(R.id.mainValue);
        waitFor(() -> "4321".equals(steps.getText().toString()));

        steps.performClick();
        assertEquals(561, next().getIntExtra("chartType", 0));
        page(0).findViewById(R.id.sleepCanvas).performClick();
        Intent sleep = next();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());
        assertEquals(DialogUtils.offsetDate(DateUtil.getCurrentDate(), -1).toString(), sleep.getStringExtra("nowtime"));
    }

    @Test
    public void aScaleResultIsSavedUploadedAndShown() throws Exception {
        open("ghomepanel_weight", "scale1", "0");
        JSONObject details = new JSONObject("{ageOfBody:30,bmi:21.3,bmr:1500,bodyShape:1,desirableWeight:64,"
                + "deviceInfo:{deviceMac:'x'},fatFreeBodyWeight:50,idealWeight:64,levelOfVisceralFat:5,obesityLevel:0,"
                + "ratioOfFat:18.2,ratioOfMuscle:45.6,ratioOfProtein:17,ratioOfSkeletalMuscle:33.3,"
                + "ratioOfSubcutaneousFat:15,ratioOfWater:55.5,score:88,sn:'s',stateOfNutrition:3,weight:65.3,"
                + "weightOfBone:2.8,weightOfFat:12,weightOfMuscle:30,weightOfProtein:11,weightOfSkeletalMuscle:22,"
                + "weightOfWater:36,weightToControl:0}");
        for (String range : new String[]{"ageOfBody", "bmi", "bmiWHO", "bmr", "levelOfVisceralFat", "ratioOfFat",
                "ratioOfMuscle", "ratioOfProtein", "ratioOfSkeletalMuscle", "ratioOfSubcutaneousFat", "ratioOfWater",
                "weightOfBone", "weightOfFat", "weightOfMuscle", "weightOfProtein", "weightOfWater", "weightWHO"}) {
            details.put(range + "Range", new JSONArray("[1,2,3]"));
        }
        Field callback = HomeSportFragment.class.getDeclaredField("weightCallback");
        callback.setAccessible(true);
        ((VTDeviceScale.VTDeviceScaleListener) callback.get(fragment))
                .onDataAvailable(new JSONObject().put("code", 0).put("details", details).toString());

        assertEquals("653", store.getLatestWeight().get("weight"));
        waitFor(() -> server.records("weight").length() == 1);
        assertEquals("65.3", server.records("weight").getJSONObject(0).getString("weight"));
        assertEquals("28", store.getLatestWeight().get("bone"));
        assertEquals("2.8", server.records("weight").getJSONObject(0).getString("bone"));
        idle();
        assertEquals("65.3", ((TextView) page(0).findViewById(R.id.mainValue)).getText().toString());
        assertEquals("45.6", ((TextView) page(0).findViewById(R.id.weight_new_ratioOfMuscle)).getText().toString());
        assertEquals("33.3", ((TextView) page(0).findViewById(R.id.weight_new_ratioOfSkeletalMuscle)).getText().toString());
    }

    @Test
    public void anOximeterReadingIsKeptAndUploaded() throws Exception {
        open("bhomepanel_spo2", "spo2dev", "0");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.drariro.spo2").putExtra("spo2", 97).putExtra("hr", 72));
        idle();

        assertEquals("97", ((TextView) page(0).findViewById(R.id.mainValue)).getText().toString());
        DeviceStore.SessionRecord kept = store.getLatestSpo2();
        assertEquals(97, kept.spo2);
        assertEquals(72, kept.hr);
        waitFor(() -> server.records("spo2").length() == 1);
        assertEquals("" + kept.time / 1000, server.records("spo2").getJSONObject(0).getString("date"));
    }

    @Test
    public void ecgPacketsReachTheListenerAndTheCharts() throws Exception {
        open("dhomepanel_ecg", "ecg1", "0");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        page(0).findViewById(R.id.btnStart).performClick();
        byte[] packet = new byte[630];
        packet[0] = (byte) 0xA7;
        packet[1] = (byte) 0xB8;
        packet[6] = 630 >> 8;
        packet[7] = (byte) (630 & 0xff);
        packet[13] = 100; // timestamp 100, mode 0
        packet[526] = 7; // the first motion triple: x = 7
        packet[622] = (byte) (15500 & 0xff); // temperature word: 15500 * 0.02 K = 36.85 degrees
        packet[623] = (byte) (15500 >> 8);
        int crc = com.drariro.android.air.util.CrcUtil.crc16(0, packet, 0, 628);
        packet[628] = (byte) (crc >> 8);
        packet[629] = (byte) crc;
        fragment.ecgDevice.onPacket(java.util.Arrays.copyOf(packet, 300));
        fragment.ecgDevice.onPacket(java.util.Arrays.copyOfRange(packet, 300, 630));
        idle();

        assertTrue(fragment.ecgTimestampView.getText().toString().startsWith("100"));
        assertTrue(fragment.ecgTempView.getText().toString().contains("36.85"));
        final ChartPointCollection motionX = ((ChartView) page(0).findViewById(R.id.chartEcgXyz)).getSeries().get(0).getPoints();
        waitFor(() -> motionX.size() > 0);
        assertEquals(7.0, motionX.get(0).getValues()[0], 0);
        fragment.ecgDevice.stopRecording();
    }
}
