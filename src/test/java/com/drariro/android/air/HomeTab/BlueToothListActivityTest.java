package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.android.air.AirNewTab;
import com.drariro.android.air.AirNewTabTest;
import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth list: a scanned scale is listed, bound on the server and returned to the caller; a band's name is kept. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothListActivityTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @Before
    public void logIn() throws Exception {
        ClubJobsTest.login("demo@example.com", "demo123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list for this kind of device, scanning with Bluetooth and location on. */
    private static BlueToothListActivity open(String deviceType) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(BlueToothListActivity.class,
                new Intent(app, BlueToothListActivity.class).putExtra("devicetypekey", deviceType)).setup().get();
    }

    /** The list's first row, as the list shows it. */
    private static RecyclerView.ViewHolder firstRow(BlueToothListActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(new FrameLayout(activity), 0);
        list.getAdapter().bindViewHolder(row, 0);
        return row;
    }

    @Test
    public void scannedScaleIsListedAndItsBindingReturned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final BlueToothListActivity activity = open("ghomepanel_weight");

        String address = "00:11:22:33:44:FA";
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(scale).setName("AirScale-01");
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"), -60, new byte[0]);
        scan.onLeScan(scale, -50, new byte[0]);
        ShadowLooper.idleMainLooper();

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        RecyclerView.ViewHolder row = firstRow(activity);
        assertEquals(address, ((TextView) row.itemView.findViewById(R.id.device_address)).getText().toString());

        row.itemView.performClick();
        ClubJobsTest.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(address, shadowOf(activity).getResultIntent().getStringExtra("did"));
        assertEquals(address, new DeviceStore(app).getDeviceAddress("ghomepanel_weight"));
    }

    @Test
    public void aListedOximeterIsBound() throws Exception {
        final BlueToothListActivity activity = open("bhomepanel_spo2");
        java.util.ArrayList<String> found = new java.util.ArrayList<>();
        found.add("Lovefit Spo2|00:11:22:33:44:D2");
        activity.sendBroadcast(new Intent("com.drariro.spo2.find").putStringArrayListExtra("device", found));
        ShadowLooper.idleMainLooper();
        firstRow(activity).itemView.performClick();
        ClubJobsTest.await(() -> activity.isFinishing());
        assertEquals("00:11:22:33:44:D2", new DeviceStore(activity).getDeviceAddress("bhomepanel_spo2"));
    }

    @Test
    public void aNetworkErrorWhileBindingAThermometerEndsTheWait() throws Exception {
        final BlueToothListActivity activity = open("ehomepanel_c");
        BluetoothDevice thermometer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:C1");
        shadowOf(thermometer).setName("ifo-01");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(thermometer, -50, new byte[0]);
        ShadowLooper.idleMainLooper();
        server.stop();
        firstRow(activity).itemView.performClick();
        ClubJobsTest.await(() -> !((android.app.ProgressDialog) ReflectionHelpers.getField(activity, "progressDialog")).isShowing());
    }

    @Test
    public void aBoundBandsNameShowsOnTheBandScreenWithItsHeartRateSwitch() throws Exception {
        BlueToothListActivity activity = open("homepanel_step");
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:B3");
        shadowOf(band).setName("快步3");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(band, -50, new byte[0]);
        ShadowLooper.idleMainLooper();
        firstRow(activity).itemView.performClick();

        // the band agrees to the binding
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class,
                shadowOf(activity).getNextStartedService()).create().get();
        ReflectionHelpers.<BleOptionCallBack>getField(service, "callBack").receiveBindEvent(2);
        ShadowLooper.idleMainLooper();
        AirNewTab tab = Robolectric.buildActivity(AirNewTab.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("快步3", ((TextView) tab.findViewById(R.id.pro_name)).getText().toString());
        // the band's own heart-rate switch
        assertNotNull(AirNewTabTest.item(tab, tab.getString(R.string.device_heart_open)));
    }
}
