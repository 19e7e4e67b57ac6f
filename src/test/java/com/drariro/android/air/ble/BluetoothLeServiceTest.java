package com.drariro.android.air.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private static Intent last(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void configWriteReachesTheBandAndTheSdkStateIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        String address = "00:11:22:33:44:55";
        Robolectric.buildService(BluetoothLeService.class,
                new Intent(app, BluetoothLeService.class).putExtra("address", address)).create().startCommand(0, 1);
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), 0));

        // The write finds no SDK yet, so the band is connected; the SDK (hidden UUIDs, no native
        // library) then refuses it before any command goes out, and the state is reported.
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_CONFIG_WRITE).putExtra("type", 88)
                .putExtra("param", new int[]{1}));
        ShadowLooper.idleMainLooper();
        assertEquals(915, last(BluetoothLeService.ACTION_READ_PROGRESS).getIntExtra("KEY", 0));
        assertEquals(0, last(BluetoothLeService.ACTION_STATUS).getIntExtra("status", -1));
    }
}
