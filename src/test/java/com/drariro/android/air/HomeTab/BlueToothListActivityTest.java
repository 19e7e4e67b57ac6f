package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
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

import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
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

/** The Bluetooth list: a scanned scale is listed, bound on the server and returned to the caller. */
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

    @Test
    public void scannedScaleIsListedAndItsBindingReturned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final BlueToothListActivity activity = Robolectric.buildActivity(BlueToothListActivity.class,
                new Intent(app, BlueToothListActivity.class).putExtra("devicetypekey", "ghomepanel_weight")).setup().get();

        String address = "00:11:22:33:44:FA";
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(scale).setName("AirScale-01");
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"), -60, new byte[0]);
        scan.onLeScan(scale, -50, new byte[0]);
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(new FrameLayout(app), 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(address, ((TextView) row.itemView.findViewById(R.id.device_address)).getText().toString());

        row.itemView.performClick();
        ClubJobsTest.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(address, shadowOf(activity).getResultIntent().getStringExtra("did"));
        assertEquals(address, new DeviceStore(app).getDeviceAddress("ghomepanel_weight"));
    }
}
