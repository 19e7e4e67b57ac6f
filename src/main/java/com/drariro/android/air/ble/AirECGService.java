/*
 * Runs as a started and bound Android service that scans for one stored BLE device, connects to it
 * and forwards every packet it notifies as a broadcast, while also collecting the packet bytes for
 * the session. onStartCommand creates the buffer and the store and schedules the first scan. A
 * matching scan result stops scanning and schedules connect. The GATT callback then discovers the
 * service and schedules enableNotifications. On link loss it saves the buffered bytes and
 * reconnects to the last address. A receiver registered in onCreate turns time-sync intents into a
 * checksummed packet that is written to the device. Delays of 1 s on the handler separate stopping
 * the scan from connecting, and discovery from notification setup.
 */
package com.drariro.android.air.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.drariro.android.air.util.CrcUtil;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.ReceiverUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class AirECGService extends Service {

	private static final String TAG = "AirECGService";
    /**
     * Carries progress text in the "info" extra. It is sent without a package restriction, unlike
     * ACTION_ECG_DATA, which only this app's package receives.
     */
    public static final String ACTION_BLE_INFO = "LovefitAir.DATA_AIRSCALE.BLEINFO";
    public static final String ACTION_ECG_DATA = "LovefitAir.DATA_AIRSCALE.ECG";
    /**
     * Sent with no extras when the link drops, before the client is closed and the session bytes
     * are saved.
     */
    public static final String ACTION_ECG_RESULT = "LovefitAir.DATA_AIRSCALE.ECG.RES";
    /**
     * Sent with the device's MAC in the "address" extra once the ECG service has been found.
     */
    public static final String ACTION_DEVICE_AIR_TEMPR = "LovefitAir.ACTION_DEVICE_AIRTempr";

	/**
	 * Set from the "isdebug" preference on every onStartCommand, together with loggingEnabled.
	 */
	public static boolean DEBUG_MODE=false;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * A scan is stopped 60 000 ms after it starts. startScanWithTimeout schedules that stop.
     */
    private static final long SCAN_TIMEOUT = 60 * 1000;
    private static final int DEFAULT_SCAN_FLAG = 1;
    /**
     * Goes to CONNECTING in connect and to CONNECTED in the GATT callback. It returns to
     * DISCONNECTED on link loss or in resetConnectionState. The reconnect timer reads it.
     */
    private int connectionState = STATE_DISCONNECTED;

    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString(BleConstants.ECG_NOTIFY_UUID);
    public static final UUID COMMAND_CHARACTERISTIC_UUID = UUID
            .fromString(BleConstants.ECG_COMMAND_UUID);
    public static final UUID SERVICE_UUID = UUID
            .fromString(BleConstants.ECG_SERVICE_UUID);
    public static final UUID TIME_SYNC_CHARACTERISTIC_UUID = UUID
            .fromString(BleConstants.ECG_TIME_SYNC_UUID);
    public static final String ACTION_TIME_SYNC = "com.drariro.android.air.ecg_timesync";
    
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by connect and cleared by close, disconnectDevice, onDestroy and the disconnect
     * callback. Most GATT operations here go through this field rather than through the callback's
     * gatt argument.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * Cached when discovery succeeds. enableNotifications, sendCommand and the time-sync receiver
     * look up characteristics on it.
     */
    private BluetoothGattService gattService;
    //保存记录数据
    private ArrayList<Byte> ecgBuffer;
    DeviceStore ecgStorage;
	/**
	 * Wall-clock time at which the last link came up. It is saved together with the buffer.
	 */
	private long connectTimeMillis;
    private float ecgRate = 0;
    /**
     * Address of the last scan match. It is used to connect after a scan, to reconnect after a
     * disconnect and by disconnectSavedDevice.
     */
    private String lastDeviceAddress;
    private Handler handler;
    /**
     * True while a scan is running. It makes startScanWithTimeout return early and lets onLeScan
     * act only on the first match.
     */
    private boolean scanning;
    public String pendingAddress;
    long startMillis;
    long endMillis;
    
    static final boolean DEBUG_FLAG = false;
    /**
     * When true, connect writes a timestamped line to the BleLog file.
     */
    static boolean loggingEnabled = true;

    /**
     * Callbacks for the single client opened in connect. They report through broadcasts and drive
     * the reconnect cycle.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Only the notify characteristic is kept for the session and forwarded. Its bytes go out
            // unparsed in the "data" extra.
            if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            	
            	Intent info = new Intent (ACTION_BLE_INFO);
            	info.putExtra("info", "收到设备数据");
            	sendBroadcast(info);
            	
            	// Each notified packet is appended byte by byte so the whole session can be saved
            	// later. Three 20-byte packets leave 60 entries.
            	byte[] data = characteristic.getValue();
                for (byte b : data) {
                    ecgBuffer.add(b);
                }
                Intent fromECG = new Intent(ACTION_ECG_DATA);
                // Only receivers in this app's package get the raw bytes.
                fromECG.setPackage(getPackageName());
                fromECG.putExtra("data", data);
                sendBroadcast(fromECG);
                BleLog.log(TAG, "onCharacteristicChanged " + data.length);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            BleLog.log(TAG,
                    "onCharacteristicRead:"
                            + HexUtil.toHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            BleLog.log(TAG,
                    "onCharacteristicWrite :" + HexUtil.toHexString(data));
            if (data != null && data.length == 1) {
            }
            super.onCharacteristicWrite(gatt, characteristic, status);

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt,
                                            int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	
            	Intent info = new Intent (ACTION_BLE_INFO);
            	info.putExtra("info", "设备连接成功");
            	sendBroadcast(info);
            	
                BleLog.log(TAG, "onConnectionStateChange:connect");

                // Marked as connected before discovery so the reconnect timer stops counting.
                connectionState = STATE_CONNECTED;
                // The discovery result arrives in onServicesDiscovered.
                if (bluetoothGatt.discoverServices()) {
                    BleLog.log(TAG, " discovery:true");
                } else {
                    BleLog.log(TAG, " discovery:false");
                }
                // Drops bytes left over from an earlier link so the buffer starts with this
                // connection. The time taken below tags the session when it is saved.
                if (ecgBuffer != null) ecgBuffer.clear();
                
                connectTimeMillis = Calendar.getInstance().getTimeInMillis();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                
            	Intent info = new Intent (ACTION_BLE_INFO);
            	info.putExtra("info", "设备断开");
            	sendBroadcast(info);

                BleLog.log(TAG, "onConnectionStateChange:disconnect");

                // The reconnect timer counts only while the state is DISCONNECTED.
                connectionState = STATE_DISCONNECTED;
                sendBroadcast(new Intent(ACTION_ECG_RESULT));

                // The old client is closed and dropped here because connect, called below, assigns
                // a new client to the same field.
                BluetoothGatt gatt1 = bluetoothGatt;
                if (gatt1 != null) {
                    gatt1.close();
                    bluetoothGatt = null;
                }
                // Only a non-empty buffer is saved, tagged with the current date and the time the
                // link came up. It is then cleared so the reconnect starts a new session.
                if (ecgBuffer != null && ecgBuffer.size() > 0) {
					ecgStorage.saveEcgData(DateUtil.getCurrentDate(), connectTimeMillis, ecgRate,
                            ecgBuffer);
					ecgBuffer.clear();
				}
                
                // Reconnects at once to the same address without scanning. connect returns false
                // and does nothing when no address has been recorded.
                connect(lastDeviceAddress);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            BleLog.log(TAG,
                    "onDescriptorWrite :" + HexUtil.toHexString(descriptor.getValue()));
            Intent info = new Intent (ACTION_BLE_INFO);
            info.putExtra("info", "设备通知使能ack");
            sendBroadcast(info);
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt,
                                         int status) {
            // On failure, or when the ECG service is absent, only a log line is written, so
            // notifications are never enabled for this link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gattService = gatt.getService(SERVICE_UUID);

                if (gattService != null) {
                    broadcastDeviceAddress(ACTION_DEVICE_AIR_TEMPR, gatt
                            .getDevice().getAddress());
                    
                    // Notification setup waits 1 s on the handler's thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableNotifications();
                        }
                    }, 1000);
                } else {
                    BleLog.log(TAG, "can not find:" + SERVICE_UUID);
                }
            } else {
                BleLog.log(TAG, "BluetoothGatt:failed");
            }
        }
    };

    /**
     * Lets a client bound in the same process call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public AirECGService getService() {
            return AirECGService.this;
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            String address = device.getAddress();
            BleLog.log(TAG, "scan addr: " + address);
            // Only the address stored under the "dhomepanel_ecg" key is acted on. Other
            // advertisers are logged and ignored.
            if (ecgStorage.getDeviceAddress("dhomepanel_ecg").equals(address)) {
            	String message = "已经发现设备: "+address;
        		Intent info = new Intent (ACTION_BLE_INFO);
        		info.putExtra("info", message);
        		sendBroadcast(info);
                // Updated for every matching result, even after scanning has stopped.
                lastDeviceAddress = address;

                // Only the first match during a scan stops it and schedules a single connect 1 s
                // later. Clearing the flag here makes later results skip this branch.
                if (scanning) {
                    scanning = false;
                    BleLog.log(TAG, "found: " + address);

                    bluetoothAdapter.stopLeScan(leScanCallback);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect(lastDeviceAddress);
                        }
                    }, 1000);
                }

            }
        }
    };

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleLog.log(TAG, "oncreate");
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                BleLog.log(TAG, "Unable to initialize BluetoothManager.");
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        
        // Listens for ACTION_TIME_SYNC for the service's whole lifetime. onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter(ACTION_TIME_SYNC);
        if (timeSyncReceiver == null) {
            timeSyncReceiver = new TimeSyncReceiver();
        }
        // From API 33, RECEIVER_NOT_EXPORTED limits the time sync receiver to broadcasts from this
        // app; before it, the app's own signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timeSyncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timeSyncReceiver, filter, ReceiverUtil.APP_BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops any scan first. Exceptions are only printed.
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saves the bytes of an unfinished session before the link is torn down below.
        if (ecgBuffer != null && ecgBuffer.size() > 0) {
			ecgStorage.saveEcgData(DateUtil.getCurrentDate(), connectTimeMillis, ecgRate,
					ecgBuffer);
			ecgBuffer.clear();
		}

        disconnectSavedDevice();

        if (handler != null) {
            // Drops pending delayed scan, connect and notification-setup runnables so that none of
            // them runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }

        BleLog.log(TAG, "LeService is onDestroy");

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            gattService = null;
        }

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        if (timeSyncReceiver != null) {
            unregisterReceiver(timeSyncReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // BleLog is set up on every start command, writing under log12/ with logging turned on.
        BleLog.init(this.getBaseContext());
        BleLog.setLogDir("log12/");
        BleLog.setEnabled(true);

        // Each start command replaces the buffer and the store with new instances.
        ecgBuffer = new ArrayList<Byte>();
        ecgStorage = new DeviceStore(this);
        
        // The same preference value sets both flags.
        loggingEnabled = DEBUG_MODE = getSharedPreferences("air", MODE_MULTI_PROCESS).getBoolean("isdebug", false);
        
        //延迟1s后开始查找设备
        if (handler == null) {
        	// Created once, on the thread that runs onStartCommand. All delayed scan, connect and
        	// notification steps are posted to it.
        	handler = new Handler();
		}
        // The first scan starts 1 s after the start command.
        handler.postDelayed(new Runnable() {
			public void run() {
				BleLog.log(TAG,"find2connect");
				restartScan();
			}
		}, 1000);
        
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which runs this setup again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT client but leaves any running scan and the service itself in
        // place.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Needs two steps. setCharacteristicNotification only turns on local delivery, and writing
     * ENABLE_NOTIFICATION_VALUE to the characteristic's first descriptor asks the device to send.
     * The device's acknowledgement arrives in onDescriptorWrite.
     */
    private void enableNotifications() {
        BluetoothGattCharacteristic characteristicFFFx = gattService
                .getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        if (characteristicFFFx != null) {
            bluetoothGatt.setCharacteristicNotification(characteristicFFFx,
                    true);

            BluetoothGattDescriptor descriptorFFFx = characteristicFFFx
                    .getDescriptors().get(0);
            if (descriptorFFFx != null) {
                
            	Intent info = new Intent (ACTION_BLE_INFO);
            	info.putExtra("info", "使能设备通知");
            	sendBroadcast(info);
            	
            	descriptorFFFx
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptorFFFx);

                BleLog.log(TAG,
                        "enable fffx: " + descriptorFFFx.getUuid().toString());
            }
        }
    }

    /**
     * Turns on local notifications for the command characteristic, then writes one command byte to
     * it. The result is reported to onCharacteristicWrite.
     */
    private void sendCommand() {
        BluetoothGattCharacteristic characteristicFFFx = gattService
                .getCharacteristic(COMMAND_CHARACTERISTIC_UUID);
        if (characteristicFFFx != null) {
            bluetoothGatt.setCharacteristicNotification(characteristicFFFx,
                    true);
            characteristicFFFx
                    .setValue(new byte[]{0x10});
            bluetoothGatt.writeCharacteristic(characteristicFFFx);
        } else {
            BleLog.log(TAG, "can not find:" + COMMAND_CHARACTERISTIC_UUID);
        }
    }

    /**
     * Builds a device object from the last matched address and disconnects it. Does nothing if no
     * device has been matched yet.
     */
    private void disconnectSavedDevice() {
        if (lastDeviceAddress != null) {
            BluetoothDevice connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lastDeviceAddress);
            if (connectedDevice != null) {
                disconnectDevice(connectedDevice);
            }
        }
    }

    Timer reconnectTimer;
    int reconnectCounter = 0;

    /**
     * Runs once a second on the Timer's thread. While the state stays DISCONNECTED the counter
     * grows, and on the 21st tick the timer restarts scanning and resets the counter to 0. A lost
     * device is therefore searched for again about every 21 s.
     */
    private void startReconnectTimer() {
        reconnectTimer = new Timer();
        reconnectTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (connectionState == STATE_DISCONNECTED) {
                    reconnectCounter++;
                    if (reconnectCounter > 20) {
                        restartScan();
                        reconnectCounter = 0;
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Only requests a disconnect and keeps the client open. The disconnect callback then closes
     * the client, saves the session and reconnects.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BleLog.log(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Clears the scanning flag and stops any current scan before starting again, because
     * startScanWithTimeout returns early while the flag is set. Exceptions from stopping are
     * ignored.
     */
    public void restartScan() {
        try {
        	Intent info = new Intent (ACTION_BLE_INFO);
        	info.putExtra("info", "开始查找设备");
        	sendBroadcast(info);
        	scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
        }
        startScanWithTimeout();
    }

    Timer scanTimeoutTimer = null;

    @SuppressWarnings("deprecation")
    public void startScanWithTimeout() {
        try {
            if (leScanCallback == null || scanning) {
                return;
            }

            scanning = true;

            // Runs on a Timer thread 60 s after the scan starts. It clears the flag and stops the
            // scan.
            final TimerTask scanTimeout_task = new TimerTask() {
                @Override
                public void run() {
                    scanning = false;
                    try {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    } catch (Exception e) {

                    }
                }
            };

            // Cancelling the previous timer keeps an older timeout from stopping this new scan
            // early.
            try {
                if (scanTimeoutTimer != null)
                    scanTimeoutTimer.cancel();
                scanTimeoutTimer = new Timer();
                scanTimeoutTimer.schedule(scanTimeout_task, SCAN_TIMEOUT);
            } catch (Exception e) {

            }
            // Matches arrive in leScanCallback.
            boolean ret = bluetoothAdapter.startLeScan(leScanCallback);
            BleLog.log(TAG, "startLeScan result: " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when no manager or adapter is available. If Bluetooth is off, it asks for the
     * adapter to be enabled and then blocks the calling thread for 2 s. It returns true without
     * checking the adapter state again.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                BleLog.log(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            BleLog.log(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Marks the state as disconnected, then disconnects, closes and drops the client in one step.
     * Any exception is swallowed.
     */
    public void disconnectDevice(BluetoothDevice connectedDevice) {
        try {
            resetConnectionState(connectedDevice);
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        } catch (Exception e) {
        }
    }

    private void broadcastDeviceAddress(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }

    /**
     * Gets the device from the default adapter and returns true as soon as connectGatt has been
     * issued. Success or failure arrives later in onConnectionStateChange. It returns false when
     * the adapter or the address is missing.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            BleLog.log(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        String message = "开始连接设备: "+address;
        Intent info = new Intent (ACTION_BLE_INFO);
        info.putExtra("info", message);
        sendBroadcast(info);
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address);
        if (device == null) {
            BleLog.log(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        if (loggingEnabled) {
            BleLog.writeLine(
                    Calendar.getInstance().getTime().toLocaleString()
                            + "newconnect");
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        BleLog.log(TAG, "device.connectGatt ");
        BleLog.log(TAG, "Trying to create a new connection.");
        // CONNECTING stops the reconnect timer from counting until the callback reports a result.
        connectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * A second call returns at once because the field is then null.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public void resetConnectionState(BluetoothDevice connectedDevice) {
        connectionState = STATE_DISCONNECTED;
    }
    
    /**
     * Builds a fixed 20-byte frame. The year goes into bytes 10–11 with the high byte first,
     * followed by month plus one, day, hour and minute, a zero byte and then the seconds. y = 291
     * gives 0x01, 0x23, and m = 0 gives 1.
     */
    public byte[] buildTimeSyncPacket(int y, int m, int d, int h, int M, int s) {
        byte[] ret = new byte[] {(byte)0xa7, (byte)0xb8, (byte)0x00, (byte)0x01, 
            (byte)0x00, (byte)0x00, 
            (byte)0x00, (byte)0x14, (byte)0x04, (byte)0x00, 
            (byte)((y >> 8) & 0xff), (byte)((y >> 0) & 0xff), 
            (byte)(m + 1), 
            (byte)d, 
            (byte)h, (byte)M, (byte)0, (byte)s, 
            (byte)0x9e, (byte)0x22};

        // Only bytes 0–17 are checksummed. The 16-bit result then overwrites bytes 18–19 with the
        // low byte first, and the masks drop any higher bits.
        int crc = CrcUtil.crc16(0, ret, 0, 18);
        ret[18] = (byte) ((crc >> 0) & 0xff);
        ret[19] = (byte) ((crc >> 8) & 0xff);
        return ret;
    }

    private TimeSyncReceiver timeSyncReceiver;
    /**
     * Extras that are missing default to 0. Nothing is sent until discovery has found the service
     * and a client is open. The write result arrives in onCharacteristicWrite.
     */
    private class TimeSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
              
            if (ACTION_TIME_SYNC.equals(intent.getAction())) {

                int y = intent.getIntExtra("year",  0);

                int m = intent.getIntExtra("month", 0);
                int d = intent.getIntExtra("day",   0);
                
                int h = intent.getIntExtra("hour",  0);
                int M = intent.getIntExtra("minute", 0);
                int s = intent.getIntExtra("second", 0);
                
                if (gattService != null && bluetoothGatt != null) {
                    byte[] data = buildTimeSyncPacket(y, m, d, h, M, s);
                    BluetoothGattCharacteristic ch = gattService
                        .getCharacteristic(TIME_SYNC_CHARACTERISTIC_UUID);
                    if (ch != null) {
                        ch.setValue(data);
                        bluetoothGatt.writeCharacteristic(ch);
                    }
                }
            }
        }
    }
    
}
