package com.drariro.android.air.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.LovefitDatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirECGServiceTest {

    private static final String ADDRESS = "00:11:22:33:44:EC";

    private AirECGService service;

    /** Binds the ECG device, starts the service and lets it find the device; the gatt it connects. */
    private BluetoothGatt startAndFind() {
        Context app = RuntimeEnvironment.getApplication();
        new DeviceStore(app).saveDevice(ADDRESS, "dhomepanel_ecg", 0);
        service = Robolectric.buildService(AirECGService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);

        BluetoothDevice ecg = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(ecg, -50, new byte[0]);
        ShadowLooper.idleMainLooper(Duration.ofSeconds(3).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(ecg).getBluetoothGatts().get(0);
    }

    @Test
    public void boundEcgIsFoundConnectedAndGetsTheTimeSyncPacket() {
        BluetoothGatt gatt = startAndFind();
        BluetoothGattService gattService = new BluetoothGattService(AirECGService.SERVICE_UUID, 0);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(AirECGService.TIME_SYNC_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(ADDRESS);
        gatt.discoverServices();
        ShadowLooper.idleMainLooper();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AirECGService.ACTION_TIME_SYNC).putExtra("year", 2026)
                .putExtra("month", 11).putExtra("day", 15).putExtra("hour", 9).putExtra("minute", 30).putExtra("second", 5));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(service.buildTimeSyncPacket(2026, 11, 15, 9, 30, 5), shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void anEcgWithoutTheTimeSyncCharacteristicIsLeftUnsynced() {
        BluetoothGatt gatt = startAndFind();
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(AirECGService.SERVICE_UUID, 0));
        shadowOf(gatt).notifyConnection(ADDRESS);
        gatt.discoverServices();
        ShadowLooper.idleMainLooper();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AirECGService.ACTION_TIME_SYNC).putExtra("year", 2026));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void theNotifiedBytesOfASessionAreSavedWhenTheEcgDisconnects() {
        BluetoothGatt gatt = startAndFind();
        shadowOf(gatt).notifyConnection(ADDRESS);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(AirECGService.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        for (byte[] packet : new byte[][] {{1, 2}, {3}}) {
            notify.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
        shadowOf(gatt).notifyDisconnection(ADDRESS);

        Cursor saved = LovefitDatabaseHelper.getInstance(service).getReadableDatabase().rawQuery("select data from ecg_mil", null);
        saved.moveToFirst();
        assertArrayEquals(new byte[] {1, 2, 3}, saved.getBlob(0));
        saved.close();
    }
}
