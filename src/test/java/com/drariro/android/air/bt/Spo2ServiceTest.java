package com.drariro.android.air.bt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Spo2ServiceTest {

    private static Intent last(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private static void found(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void foundOximetersAreReportedOnceEachAndOtherDevicesIgnored() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(Spo2Service.class, new Intent(app, Spo2Service.class)).create().startCommand(0, 1);
        assertEquals(Spo2Service.CTRL_SCAN_START, last(Spo2Service.ACTION_READ).getIntExtra(Spo2Service.EXTRA_CTRL, 0));

        found("00:11:22:33:44:55", "PC-60NW");
        found("00:11:22:33:44:66", "Headset");
        found("00:11:22:33:44:77", "PC-60F");
        found("00:11:22:33:44:55", "PC-60NW");

        @SuppressWarnings("unchecked")
        ArrayList<String> devices = (ArrayList<String>) last(Spo2Service.ACTION_FIND).getSerializableExtra("device");
        assertEquals(Arrays.asList("Lovefit Spo2|00:11:22:33:44:55", "PC-60F|00:11:22:33:44:77"), devices);
    }

    @Test
    public void anOximeterBondedWhileTheServiceIsOnlyBoundIsReadWithoutACrash() {
        ServiceController<Spo2Service> service = Robolectric.buildService(Spo2Service.class).create();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        shadowOf(device).setName("PC-60NW");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals(Spo2Service.CTRL_BONDED, last(Spo2Service.ACTION_READ).getIntExtra(Spo2Service.EXTRA_CTRL, 0));
        service.destroy();
    }
}
