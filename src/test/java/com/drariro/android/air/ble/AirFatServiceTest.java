package com.drariro.android.air.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.drariro.android.air.util.DeviceStore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The body-fat scale: a measurement frame becomes a saved weight record and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AirFatServiceTest {

    @Test
    public void scaleFrameIsSavedAndBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        String address = "00:11:22:33:44:FA";
        DeviceStore store = new DeviceStore(app);
        store.saveDevice(address, "ghomepanel_weight", 1);
        Robolectric.buildService(AirFatService.class, new Intent(app, AirFatService.class)).create().startCommand(0, 1);

        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(scale, -40, new byte[0]);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
                UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(data);
        // weight 666, fat 210, water 550, bone 30, muscle 400, visceral fat 7, 1500 kcal, bmi 221
        data.setValue(new byte[]{0, 0, 1, 0, 2, (byte) 0x9A, 0, (byte) 210, 2, 38, 0, 30, 1, (byte) 144, 7,
                5, (byte) 220, 0, (byte) 221});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);

        assertEquals("666", store.getLatestWeight().get("weight"));
        assertEquals("221", store.getLatestWeight().get("bmi"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AirFatService.ACTION_GET_WEIGHT_AND_FAT, last.getAction());
        assertEquals(666, last.getIntExtra("weight", 0));
        assertEquals(400, last.getIntExtra("muscle", 0));
    }
}
