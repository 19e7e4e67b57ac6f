package com.drariro.android.air.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.LovefitDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GpsJobsTest {
    private BackendServer server;
    private Context app;
    private DeviceStore store;
    private ServiceController<GpsLocationService> recording;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0, new File("src/test/resources/gps/backend.json"));
        System.setProperty("air.server", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.setUserId(1001);
        settings.setSessionId("session1001");
        settings.setReportOpen(false);
        store = new DeviceStore(app);
        // the database helper outlives each test; runs start from empty tables
        for (String table : new String[] {"track", "points", "gps_step", "gpsupload"}) {
            LovefitDatabaseHelper.getInstance(app).getWritableDatabase().delete(table, null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("air.server");
    }

    /** Idles the main looper until the condition holds (replies come from other threads). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private void saveRun(int id, String time, double metres, int seconds) {
        GPSEntity run = new GPSEntity();
        run.time = time;
        run.distance = metres;
        run.durance = seconds;
        store.saveRun(id, run, null);
    }

    private static Location fix(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(116.4);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void runCountsDistanceAndTimeThenIsSavedAndUploaded() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GPSRunActivity run = Robolectric.buildActivity(GPSRunActivity.class).setup().get();
        Intent start = shadowOf(run).getNextStartedService();
        assertEquals(GpsLocationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GpsLocationService.class, start).create().startCommand(0, 1);

        // a first fix, then five good ones settle the signal and give the start point
        for (int i = 0; i < 6; i++) {
            shadowOf(lm).simulateLocation(fix(39.9));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // two moves of 60 m, two seconds apart (faster than 120 km/h would be dropped)
        for (int i = 1; i <= 2; i++) {
            Thread.sleep(2100);
            shadowOf(lm).simulateLocation(fix(39.9 + i * 0.00054));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        double km = Double.parseDouble(((TextView) run.findViewById(R.id.distance)).getText().toString());
        assertEquals(0.12, km, 0.01);
        assertTrue(((TextView) run.findViewById(R.id.time)).getText().toString().compareTo("00:00:03") >= 0);

        run.findViewById(R.id.stop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && shadowOf(run).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        int runId = shadowOf(run).getNextStartedActivity().getIntExtra("iid", 0);
        ArrayList<GPSEntity> saved = store.loadRunEntities(runId);
        assertEquals(120, saved.get(0).distance, 10);
        assertTrue(saved.get(0).isUpload);
        JSONObject track = server.records("tracks").getJSONObject(server.records("tracks").length() - 1);
        assertEquals(runId, track.getInt("tid"));
        assertEquals(3, track.getJSONArray("route").length());
    }

    /** The map that the screen draws on. */
    private static AMap map(Activity screen) {
        return ((MapView) ((ViewGroup) screen.findViewById(R.id.mapBorder)).getChildAt(0)).getMap();
    }

    /** Opens the run screen and feeds its recording service a fix at each latitude; the sixth fix starts the track. */
    private ActivityController<GPSRunActivity> runScreen(double... latitudes) throws InterruptedException {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<GPSRunActivity> screen = Robolectric.buildActivity(GPSRunActivity.class).setup();
        recording = Robolectric.buildService(GpsLocationService.class,
                shadowOf(screen.get()).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < latitudes.length; i++) {
            // a move waits two seconds (faster than 120 km/h would be dropped)
            Thread.sleep(i > 0 && latitudes[i] != latitudes[i - 1] ? 2100 : 0);
            shadowOf(lm).simulateLocation(fix(latitudes[i]));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return screen;
    }

    /** Recreates the run screen mid-run; the recording service hands the new one the track. */
    private void recreate(ActivityController<GPSRunActivity> screen) {
        shadowOf(screen.get()).clearStartedServices();
        screen.recreate();
        recording.withIntent(shadowOf(screen.get()).getNextStartedService()).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recreatedRunScreenDrawsTheRestoredTrackWhereTheLiveOneWas() throws Exception {
        // the sixth fix is the first recorded point; the screen looks at it
        ActivityController<GPSRunActivity> screen = runScreen(39.9, 39.9, 39.9, 39.9, 39.9, 39.9);
        LatLng live = map(screen.get()).getCameraPosition().target;
        recreate(screen);
        LatLng restored = map(screen.get()).getCameraPosition().target;
        assertEquals(live.latitude, restored.latitude, 1e-9);
        assertEquals(live.longitude, restored.longitude, 1e-9);
    }

    @Test
    public void recreatedRunScreenInSightFramesTheWholeRestoredTrack() throws Exception {
        // a move of 60 m ends the track
        ActivityController<GPSRunActivity> screen = runScreen(39.9, 39.9, 39.9, 39.9, 39.9, 39.9, 39.90054);
        recreate(screen);
        CoordinateConverter toMap = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS);
        LatLng start = toMap.coord(new LatLng(39.9, 116.4)).convert();
        LatLng end = toMap.coord(new LatLng(39.90054, 116.4)).convert();
        LatLng framed = map(screen.get()).getCameraPosition().target;
        assertEquals((start.latitude + end.latitude) / 2, framed.latitude, 1e-9);
        assertEquals((start.longitude + end.longitude) / 2, framed.longitude, 1e-9);
    }

    @Test
    public void runStoppedAfterTheScreenWasRecreatedCountsThePointsOfTheWholeRun() throws Exception {
        // two recorded points before the screen is recreated, one after
        ActivityController<GPSRunActivity> screen = runScreen(39.9, 39.9, 39.9, 39.9, 39.9, 39.9, 39.90054);
        recreate(screen);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Thread.sleep(2100);
        shadowOf(lm).simulateLocation(fix(39.90108));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GPSRunActivity run = screen.get();
        run.findViewById(R.id.stop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(run).peekNextStartedActivity() != null);
        assertEquals(3, store.getGpsEntities().get(0).points);
    }

    @Test
    public void aShortRunStoppedWithVoiceOnStopsTheRecording() throws Exception {
        SettingsStore.getInstance(app).setReportOpen(true);
        GPSRunActivity run = runScreen(39.9, 39.9, 39.9, 39.9, 39.9, 39.9).get();
        run.findViewById(R.id.stop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(run).getNextStoppedService());
    }

    @Test
    public void runTabShowsTotalsOfSavedRuns() {
        saveRun(1, "2024-05-01 07:00:00", 5000, 1800);
        saveRun(2, "2024-05-02 07:00:00", 3000, 1800);
        saveRun(3, "2024-05-03 07:00:00", 50, 60);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RunNowFragment()).commitNow();
        assertEquals("8 ", ((TextView) host.findViewById(R.id.distance)).getText().toString());
        assertEquals("5.0 ", ((TextView) host.findViewById(R.id.maxdistance)).getText().toString());
        assertEquals("2 ", ((TextView) host.findViewById(R.id.times)).getText().toString());
        assertEquals("1.0 ", ((TextView) host.findViewById(R.id.duration)).getText().toString());
        assertEquals("2 ", ((TextView) host.findViewById(R.id.day)).getText().toString());
    }

    @Test
    public void historyListsRunsAndOpensOne() {
        saveRun(1, "2024-05-01 07:00:00", 5000, 1800);
        saveRun(2, "2024-05-02 07:00:00", 3000, 1500);
        GpsHistoryActivity history = Robolectric.buildActivity(GpsHistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("iid", 0));
        Activity detail = Robolectric.buildActivity(GPSHistoryDetailActivity.class, open).setup().get();
        assertEquals("3.00 公里", ((TextView) detail.findViewById(R.id.distance)).getText().toString());
        assertEquals("00:25:00", ((TextView) detail.findViewById(R.id.durance)).getText().toString());
    }

    @Test
    public void detailDrawsTheStoredGpsPointWhereTheMapHasIt() {
        saveRun(1, "2024-05-01 07:00:00", 5000, 1800);
        TrackPoint point = new TrackPoint();
        point.setTrackId(1);
        point.setLatitude(39.9);
        point.setLongitude(116.4);
        point.setTime("2024-05-01 07:00:00");
        store.saveTrackPoint(point);
        Activity detail = Robolectric.buildActivity(GPSHistoryDetailActivity.class,
                new Intent(app, GPSHistoryDetailActivity.class).putExtra("iid", 1)).setup().get();
        LatLng onMap = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(39.9, 116.4)).convert();
        LatLng drawn = map(detail).getCameraPosition().target;
        assertEquals(onMap.latitude, drawn.latitude, 1e-9);
        assertEquals(onMap.longitude, drawn.longitude, 1e-9);
    }

    @Test
    public void citySearchPicksTheCityThatTheWeatherUses() throws Exception {
        final ChoseCityActivity chose = Robolectric.buildActivity(ChoseCityActivity.class).setup().get();
        EditText name = (EditText) chose.findViewById(R.id.cityName);
        name.setText("Shang");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = (RecyclerView) chose.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.text1).performClick();
        assertTrue(chose.isFinishing());

        final JSONObject[] weather = new JSONObject[1];
        assertTrue(ServerApi.getWeatherInfo(app, new HttpRequester.ResponseListener() {
            @Override
            public void onResponse(int what, JSONObject json) {
                weather[0] = json;
            }

            @Override
            public void onError(int what, int code) {
            }
        }, 222));
        waitFor(() -> weather[0] != null);
        assertEquals("Shanghai", weather[0].getJSONObject("content").getString("cityName"));
    }

    @Test
    public void citySearchThatFindsNothingEmptiesTheListAndAFailedOneEndsTheWait() throws Exception {
        final ChoseCityActivity chose = Robolectric.buildActivity(ChoseCityActivity.class).setup().get();
        EditText name = (EditText) chose.findViewById(R.id.cityName);
        final RecyclerView list = (RecyclerView) chose.findViewById(R.id.recyclerView);
        name.setText("Shang");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getChildCount() > 0);
        name.setText("Nowhere");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !chose.progressDialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, list.getChildCount());

        server.stop();
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !chose.progressDialog.isShowing());
        assertFalse(chose.progressDialog.isShowing());
    }

    @Test
    public void cloudRunDownloadsIntoTheStore() throws Exception {
        CloudGpsActivity cloud = Robolectric.buildActivity(CloudGpsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) cloud.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        waitFor(() -> !store.loadTrackPoints(1714546800).isEmpty());
        assertEquals(2, store.loadTrackPoints(1714546800).size());
        GPSEntity saved = store.getGpsEntities().get(0);
        assertEquals(1714546800, saved.getId());
        assertTrue(saved.isLoad);
    }

    @Test
    public void pauseIsSpokenWhenVoiceIsOn() throws Exception {
        SettingsStore.getInstance(app).setReportOpen(true);
        Robolectric.buildService(GpsLocationService.class).create().startCommand(0, 1);
        GpsLocationService.sendReport(app, GpsLocationService.SPORT_TYPE_1, null);
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app.getString(R.string.gps_voice_pause), shadowOf(speech).getLastSpokenText());
        ShadowLooper.idleMainLooper();
    }
}
