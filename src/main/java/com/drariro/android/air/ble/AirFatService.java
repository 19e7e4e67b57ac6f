/*
 * Runs a background Android service that finds a Bluetooth LE body-composition scale at a stored
 * address and reads measurements from it over GATT. onStartCommand loads the user's age, height
 * and gender into static fields, turns the adapter on, reads the saved address and calls
 * autoConnect. autoConnect connects directly or starts an LE scan whose callback connects after a
 * delay. gattCallback then discovers services, enables notifications, answers the scale's
 * parameter requests and decodes measurement packets; notified readings are saved, uploaded and
 * broadcast. Progress is reported through ACTION_CTRL broadcasts that carry one of the CTRL_
 * codes.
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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AirFatService extends Service {

	/**
	 * ACTION_GET_WEIGHT is sent only from characteristic reads, and ACTION_GET_WEIGHT_AND_FAT only
	 * from notifications after the reading is stored and uploaded; both carry the same eight int
	 * extras.
	 */
	public static final String ACTION_GET_WEIGHT = "lovefit.vscale.getweight";
	public static final String ACTION_GET_WEIGHT_AND_FAT = "lovefit.vscale.getweightandfat";
	public static final String ACTION_CTRL = "lovefit.vscale.ctrl";
	public static final String EXTRA_KEY_CTRL = "keyctrl";
	
    /**
     * Receivers match these exact int values in the EXTRA_KEY_CTRL extra of ACTION_CTRL
     * broadcasts.
     */
    public static final int CTRL_SCAN_START = 1;
	public static final int CTRL_CONNECTING = 2;
	public static final int CTRL_SET_PARAMS = 34;
	public static final int CTRL_NO_DATA = 801;
	public static final int CTRL_DISCONNECTED = 718;
	public static final int CTRL_CONNECTED = 956;
	
	public static UUID SERVICE_UUID = UUID
			.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b");

	/**
	 * Set in onStartCommand from the device store; autoConnect clears it when it is not 17
	 * characters long, which is the length of a colon-separated MAC such as AA:BB:CC:DD:EE:FF.
	 */
	private String deviceAddress = null;
	
	// gender is 1 when the profile's sex is "2", else 0
	public static int age = 24, height = 170, gender = 0;

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// A notification whose byte 2 is zero is handled as a request for user parameters and
			// gets a five-byte reply: 16, 0, gender, age, height. The byte casts keep only the low
			// 8 bits, so a height of 170 goes out as 0xAA, and 300 would wrap to 44.
			byte[] data = characteristic.getValue();
			String str = HexUtil.toHexString(data);
			System.out.println(str);

			BluetoothGattCharacteristic c1 = characteristic.getService()
					.getCharacteristic(
							UUID.fromString("29f11080-75b9-11e2-8bf6-0002a5d5c51b"));
			if (data != null && data.length > 2 && (data[2] & 0xff) == 0 && c1 != null) {
				c1.setValue(new byte[] { 16, 0, (byte) gender, (byte) age,
						(byte) height });
				gatt.writeCharacteristic(c1);
				
				sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL, CTRL_SET_PARAMS));
			}

			// Index 18 is the highest byte decoded, so shorter packets are ignored, and so are
			// parameter-request packets.
			if (data == null || data.length < 19 || (data[2] & 0xff) == 0) {
				super.onCharacteristicChanged(gatt, characteristic);
				return;
			}

			// A high fat byte of 255 is the scale's no-reading marker, so it raises CTRL_NO_DATA
			// and nothing is decoded.
			if ((data[6] & 0xff) == 255) {
				sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL, CTRL_NO_DATA));
				super.onCharacteristicChanged(gatt, characteristic);
				return;	
			}
			
			// Each field is an unsigned big-endian pair, masked with 0xff so negative bytes do not
			// sign-extend; for example, bytes 0x02 and 0x9A give 2*256+154 = 666. Bone sits in
			// bytes 10 and 11 and muscle in 12 and 13, while fatorgans is the single byte 14.
			int weight = ((data[4] & 0xff) * 256 + (data[5] & 0xff));
			int fat = ((data[6] & 0xff) * 256 + (data[7] & 0xff));
			int water = ((data[8] & 0xff) * 256 + (data[9] & 0xff));
			int muscle = ((data[12] & 0xff) * 256 + (data[13] & 0xff));
			int bone = ((data[10] & 0xff) * 256 + (data[11] & 0xff));
			int fatorgans = (data[14] & 0xff);
			int calories = ((data[15] & 0xff) * 256) + (data[16] & 0xff);
			int bmi = ((data[17] & 0xff) * 256) + (data[18] & 0xff);
			
			// One timestamp is shared by the local record and the upload, so both carry the same
			// time.
			String currtime = DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss");
			dataHelper.saveWeightRecord(weight, bmi, fat, water, muscle, bone, fatorgans, calories, currtime);
			
			ServerApi.uploadWeightData(AirFatService.this, 1, currtime, fat, water, muscle, weight, bone, bmi, calories, fatorgans, null);
			
			Intent intent = new Intent(ACTION_GET_WEIGHT_AND_FAT).putExtra(
					"bmi", bmi).putExtra("bone", bone).putExtra("calories",
					calories).putExtra("fat", fat).putExtra("fatorgans",
					fatorgans).putExtra("muscle", muscle).putExtra("water",
					water).putExtra("weight", weight);
			sendBroadcast(intent);
			super.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			// The read path decodes only packets whose byte 2 is zero and that are at least 19
			// bytes long. It only broadcasts, with no storing or uploading.
			byte[] data = characteristic.getValue();
			String str = HexUtil.toHexString(data);
			System.out.println("##onCharacteristicRead###"
					+ characteristic.getUuid() + "##" + str);
			if (data != null && data.length > 18 && (data[2] & 0xff) == 0) {
				int weight = ((data[4] & 0xff) * 256 + (data[5] & 0xff));
				int fat = ((data[6] & 0xff) * 256 + (data[7] & 0xff));
				int water = ((data[8] & 0xff) * 256 + (data[9] & 0xff));
				int muscle = ((data[12] & 0xff) * 256 + (data[13] & 0xff));
				int bone = ((data[10] & 0xff) * 256 + (data[11] & 0xff));
				int fatorgans = (data[14] & 0xff);
				int calories = ((data[15] & 0xff) * 256) + (data[16] & 0xff);
				int bmi = ((data[17] & 0xff) * 256) + (data[18] & 0xff);

				Intent intent = new Intent(ACTION_GET_WEIGHT).putExtra("bmi",
						bmi).putExtra("bone", bone).putExtra("calories",
						calories).putExtra("fat", fat).putExtra("fatorgans",
						fatorgans).putExtra("muscle", muscle).putExtra("water",
						water).putExtra("weight", weight);
				sendBroadcast(intent);
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			System.out.println("@onCharacteristicWrite@"
					+ HexUtil.toHexString(characteristic.getValue()));
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Service discovery continues in onServicesDiscovered. On disconnect the client is
			// closed, so a new connect call is needed to talk to the scale again.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL,
						CTRL_CONNECTED));
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL,
						CTRL_DISCONNECTED));
				gatt.close();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Completing the notification setup on this one characteristic triggers an initial
			// read, whose result arrives in onCharacteristicRead.
			BluetoothGattCharacteristic gattCharac = descriptor
					.getCharacteristic();
			if (gattCharac.getUuid().equals(
					UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b"))) {
				gatt.readCharacteristic(gattCharac);
			}
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> gattServices = gatt.getServices();
				for (BluetoothGattService gattService : gattServices) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						// The properties are compared for equality, so a characteristic that has
						// any extra property bit, such as WRITE, is not subscribed.
						if (gattCharacteristic.getProperties() == (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
							System.out.println("##使能###"
									+ gattCharacteristic.getUuid());
							enableNotification(gatt, gattService,
									gattCharacteristic);
						}
					}
				}
			}
		}

	};

	/**
	 * Enables notifications locally and writes ENABLE_NOTIFICATION_VALUE to the characteristic's
	 * first descriptor; the write completes asynchronously in onDescriptorWrite.
	 */
	private void enableNotification(BluetoothGatt gatt,
			BluetoothGattService service, BluetoothGattCharacteristic gattCharac) {
		if (gattCharac != null) {
			System.out.println("setCharacteristicNotification");
			gatt.setCharacteristicNotification(gattCharac, true);
			BluetoothGattDescriptor descriptor = gattCharac.getDescriptors()
					.get(0);
			if (descriptor != null) {
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
	}

	/**
	 * The connecting flag keeps repeated scan results for the same address from posting several
	 * connects. The 1000 ms delay runs the connect on the handler after the scan has been stopped.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String deviceName = device.getName();
			String mac = device.getAddress();
			System.out.println(deviceName + "///" + deviceAddress);
			if (TextUtils.isEmpty(deviceAddress)) {
				if (bluetoothAdapter != null)
					bluetoothAdapter.stopLeScan(this);
				return;
			}
			if (deviceAddress.equals(mac)) {
				if (!connecting) {
					connecting = true;
					stopScan();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							connect(deviceAddress);
						}
					}, 1000);
				}

			}
		}
	};

	void stopScan() {
		if (scanCallback == null)
			return;
		bluetoothAdapter.stopLeScan(scanCallback);
	}

	/**
	 * Reset at every onStartCommand so that a restarted service can connect again.
	 */
	boolean connecting = false;
	Handler handler;

	// -----------------------------------------------------------
	// lifecycle

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns a LocalBinder, which gives in-process clients direct access to this
		// instance.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
	}

	@Override
	public void onDestroy() {
		// Pending delayed connects are removed first so that none can open a GATT client after
		// teardown; disconnect then close releases the connection.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (bluetoothAdapter != null)
			stopScan();
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The store and handler are recreated on each start. START_REDELIVER_INTENT asks the
		// system to restart the service with the last intent if it is killed.
		connecting = false;
		dataHelper = new DeviceStore(this);
		handler = new Handler();

		BleLog.init(getBaseContext());
		
		BleLog.setLogDir("log12/");
		BleLog.setEnabled(true);
		
		HashMap<String, String> profile = dataHelper.getProfile();
        try {
				// Age is the current year minus the first four characters of the birth value, with
				// no check for whether the birthday has passed yet. Any parse failure or missing
				// key stops the assignments, so later fields keep their earlier values.
				String birthday = profile.get("birth").substring(0, 4);
				Calendar cal = Calendar.getInstance();
		        int current = cal.get(Calendar.YEAR);
				age = current - Integer.valueOf(birthday);
				height = Integer.valueOf(profile.get("height"));
				gender = ("2".equals(profile.get("sex"))) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		initAdapter();
		deviceAddress = dataHelper.getDeviceAddress("ghomepanel_weight");
		autoConnect();

		return START_REDELIVER_INTENT;

	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	// -----------------------------------------------------------
	// BLE

	BluetoothAdapter bluetoothAdapter;
	BluetoothManager bluetoothManager;
	BluetoothGatt bluetoothGatt;
	DeviceStore dataHelper;
	private final IBinder binder = new LocalBinder();

	/**
	 * Returns false only when no manager or adapter is available. When the adapter is off, it
	 * requests enabling and sleeps 2000 ms on the calling thread to give the radio time to come up
	 * before scanning.
	 */
	public boolean initAdapter() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * When the stored device already shows as GATT-connected, it is connected directly; otherwise
	 * CTRL_SCAN_START is broadcast and an LE scan starts. Either way, any earlier scan with the
	 * same callback is stopped first.
	 */
	void autoConnect() {
		bluetoothAdapter = bluetoothManager.getAdapter();
		List<BluetoothDevice> connectedDevs = bluetoothManager
				.getConnectedDevices(BluetoothProfile.GATT);
		boolean boolconnected = false;
		if (deviceAddress == null)
			return;
		if (deviceAddress.length() != 17) {
			deviceAddress = null;
		}
		for (BluetoothDevice dev : connectedDevs) {
			// deviceAddress may have been cleared above
			if (dev.getAddress().equals(deviceAddress)) {
				boolconnected = true;
				try {
					bluetoothAdapter.stopLeScan(scanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
				connect(deviceAddress);
				break;
			}
		}
		if (!boolconnected) {
			try {
				bluetoothAdapter.stopLeScan(scanCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL,
					CTRL_SCAN_START));
			bluetoothAdapter.startLeScan(scanCallback);
		}

	}

	/**
	 * Passing false for autoConnect makes a direct connection attempt; the outcome arrives in
	 * onConnectionStateChange, and the returned client is kept for onDestroy.
	 */
	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(address);
		if (device == null) {
			return false;
		}

		sendBroadcast(new Intent(ACTION_CTRL).putExtra(EXTRA_KEY_CTRL,
				CTRL_CONNECTING));
		bluetoothGatt = device.connectGatt(AirFatService.this, false, gattCallback);
		return true;
	}

	/**
	 * Lets an activity bound in the same process call connect and the other public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public AirFatService getService() {
			return AirFatService.this;
		}
	}
}
