package com.drariro.android.air.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.drariro.android.air.util.DeviceStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirTemperatureServiceTest {

    @Test
    public void thermometerReadingIsSavedAndBroadcastInHundredths() {
        Context app = RuntimeEnvironment.getApplication();
        String address = "00:11:22:33:44:7E";
        Robolectric.buildService(AirTemperatureService.class, new Intent(app, AirTemperatureService.class)
                .putExtra("address", address)).create().startCommand(0, 1);
        BluetoothDevice thermometer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = shadowOf(thermometer).getBluetoothGatts().get(0);

        // Fahrenheit flag set, 98.15 as mantissa 9815 and exponent -2: 36.75 degrees Celsius
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                AirTemperatureService.TEMPERATURE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.setValue(new byte[]{1, (byte) 0x57, 0x26, 0, (byte) 0xFE});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        ShadowLooper.idleMainLooper();

        assertEquals(3675, new DeviceStore(app).getLatestTemperature().value);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AirTemperatureService.ACTION_DATA, last.getAction());
        assertEquals(3675, last.getIntExtra("data", 0));
    }
}
