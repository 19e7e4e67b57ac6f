package com.drariro.android.air.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.UUID;

/**
 * The thermometer service, started by ServerApi.startTemperatureService with the bound
 * thermometer's "address". It connects to it (Bluetooth health thermometer profile), and reports
 * on "tempe_ctrl" (ctrl 189 searching, 206 connected, 580 disconnected) and each reading on
 * "LovefitAir.DATA_AIRSCALE.tempe" (data in hundredths of a degree, batt in percent), which it
 * also saves.
 */
public class AirTemperatureService extends Service {

    public static final String ACTION_CTRL = "tempe_ctrl";
    public static final String ACTION_DATA = "LovefitAir.DATA_AIRSCALE.tempe";
    public static final int CTRL_SEARCHING = 189;
    public static final int CTRL_CONNECTED = 206;
    public static final int CTRL_DISCONNECTED = 580;
    static final UUID THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    static final UUID TEMPERATURE_MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private int battery;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendCtrl(CTRL_CONNECTED);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendCtrl(CTRL_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService batteryService = g.getService(BATTERY_SERVICE);
            if (batteryService != null && batteryService.getCharacteristic(BATTERY_LEVEL) != null
                    && g.readCharacteristic(batteryService.getCharacteristic(BATTERY_LEVEL))) {
                return;
            }
            enableIndications(g);
        }

        private void enableIndications(BluetoothGatt g) {
            BluetoothGattService thermometer = g.getService(THERMOMETER_SERVICE);
            BluetoothGattCharacteristic measurement =
                    thermometer == null ? null : thermometer.getCharacteristic(TEMPERATURE_MEASUREMENT);
            if (measurement != null) {
                g.setCharacteristicNotification(measurement, true);
                BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    g.writeDescriptor(config);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (BATTERY_LEVEL.equals(c.getUuid()) && c.getValue() != null && c.getValue().length > 0) {
                battery = c.getValue()[0] & 0xFF;
            }
            if (BATTERY_LEVEL.equals(c.getUuid())) {
                enableIndications(g);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (TEMPERATURE_MEASUREMENT.equals(c.getUuid())) {
                onMeasurement(c.getValue());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra("address");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(address) || adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sendCtrl(CTRL_SEARCHING);
        close();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(this, false, callback);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /** A measurement: flags, then the temperature as an IEEE-11073 FLOAT (Fahrenheit if flag bit 0). */
    void onMeasurement(byte[] value) {
        if (value == null || value.length < 5) {
            return;
        }
        int mantissa = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8) | (value[3] << 16);
        int exponent = value[4];
        double degrees = mantissa * Math.pow(10, exponent);
        if ((value[0] & 0x01) != 0) {
            degrees = (degrees - 32) * 5 / 9;
        }
        final int hundredths = (int) Math.round(degrees * 100);
        new DeviceStore(this).saveTemperature(DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss"),
                "" + System.currentTimeMillis(), hundredths, battery);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(ACTION_DATA).putExtra("data", hundredths).putExtra("batt", battery));
            }
        });
    }

    private void sendCtrl(final int ctrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(ACTION_CTRL).putExtra("ctrl", ctrl));
            }
        });
    }
}
