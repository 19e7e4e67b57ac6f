package com.drariro.android.air.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.drariro.android.air.util.DeviceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirECGServiceTest {

    @Test
    public void boundEcgIsFoundConnectedAndGetsTheTimeSyncPacket() {
        Context app = RuntimeEnvironment.getApplication();
        String address = "00:11:22:33:44:EC";
        new DeviceStore(app).saveDevice(address, "dhomepanel_ecg", 0);
        AirECGService service = Robolectric.buildService(AirECGService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);

        BluetoothDevice ecg = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(ecg, -50, new byte[0]);
        ShadowLooper.idleMainLooper(Duration.ofSeconds(3).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);

        BluetoothGatt gatt = shadowOf(ecg).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(AirECGService.SERVICE_UUID, 0);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(AirECGService.TIME_SYNC_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(address);
        gatt.discoverServices();
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent(AirECGService.ACTION_TIME_SYNC).putExtra("year", 2026).putExtra("month", 11)
                .putExtra("day", 15).putExtra("hour", 9).putExtra("minute", 30).putExtra("second", 5));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(service.buildTimeSyncPacket(2026, 11, 15, 9, 30, 5), shadowOf(gatt).getLatestWrittenBytes());
    }
}
