/*
 * Scans over classic Bluetooth for oximeter devices whose names contain "PC-60", keeps them as
 * "name|mac" strings, and bonds and connects to a chosen address. onStartCommand turns the adapter
 * on if it is off, clears the list and then takes one of three paths: it bonds to the given
 * address, starts discovery at once, or sets scanPending so that discovery starts when the adapter
 * reports STATE_ON. The receiver registered in onCreate handles found and renamed devices and bond
 * changes. A finished bond reaches handleBond, which hands the device to BluetoothDeviceManager.
 * Progress goes to other components as ACTION_READ broadcasts that carry EXTRA_CTRL codes, and the
 * device list goes out as ACTION_FIND broadcasts.
 */
package com.drariro.android.air.bt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
public class Spo2Service extends Service {

	public static final String ACTION_PREFIX = "com.drariro.spo2";
	public static final String ACTION_FIND = ACTION_PREFIX + ".find";
	public static final String ACTION_READ = ACTION_PREFIX + ".read";
	/**
	 * Key of the int extra in ACTION_READ broadcasts, holding one of the CTRL_ codes below.
	 */
	public static final String EXTRA_CTRL = "ctrl";

	private String address;
	BluetoothAdapter adapter;
	/** 控制绑定 */
	public static final int CTRL_BONDING_START = 0x1b9;
	public static final int CTRL_CODE_IDLE = 183;
	public static final int CTRL_BONDED = 846;
	public static final int CTRL_SCAN_START = 55;

	/**
	 * Standard Serial Port Profile UUID, used to open the RFCOMM socket in connect.
	 */
	public static final String SPP_UUID_STRING = "00001101-0000-1000-8000-00805F9B34FB";
	public static UUID SPP_UUID = UUID.fromString(
	// 蓝牙官方规定通用串口蓝牙UUID
			SPP_UUID_STRING);

	BluetoothDeviceManager connection;
	public static BluetoothSocket socket;
	int deviceCount = 0;
	boolean connected = false;
	/**
	 * Set when a start request arrives while the adapter is not yet on, and consumed once by the
	 * STATE_ON branch of the receiver.
	 */
	private boolean scanPending = false;
	/**
	 * Entries have the form "name|mac"; duplicates are found by a substring match on the MAC
	 * address.
	 */
	private ArrayList<String> devices = new ArrayList<String>();
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!connected && intent.getAction().equals("SPO2")) {
				connected = true;
				Toast.makeText(context, "连接成功", Toast.LENGTH_LONG).show();
			}
			BluetoothDevice device;
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			}
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			}
			if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = intent
						.getStringExtra(android.bluetooth.BluetoothDevice.EXTRA_NAME);
				// Accepts any name containing "PC-", which is broader than the ACTION_FOUND
				// filter; this branch only renames entries that already exist and never adds one.
				if (name == null || !name.contains("PC-"))
					return;
				name = (name.contains("PC-60NW") ? "Lovefit Spo2" : name);

				String mac = device.getAddress();
				boolean existed = false;
				// 如果蓝牙已经存在，则使用新名字替换旧的名字
				int i = 0;
				for (String s : devices) {
					if (s.contains(mac)) {
						existed = true;
						break;
					}
					i++;
				}
				if (existed) {
					devices.set(i,
							name + String.format("|%1$s",
									device.getAddress()));
				}
			}
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = intent
						.getStringExtra(android.bluetooth.BluetoothDevice.EXTRA_NAME);
				System.out.println(name + "");

				if (TextUtils.isEmpty(name)) {
					return;
				}
				// For example, a device named "PC-60NW" passes this check and is stored as
				// "Lovefit Spo2" followed by a pipe and its MAC address.
				if (!name.contains("PC-60")) {
					return;
				}
				name = (name.contains("PC-60NW") ? "Lovefit Spo2" : name);

				String mac = device.getAddress();
				boolean existed = false;
				for (String s : devices) {
					if (s.contains(mac)) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					devices.add(name
							+ String.format("|%1$s", device.getAddress()));
					deviceCount++;
				}
				// The whole list is broadcast on every found event, even when the device was
				// already present.
				sendBroadcast(new Intent(ACTION_FIND).putExtra("device",
						devices));
			}
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				Bundle b = intent.getExtras();
				int pre = b.getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE);
				int current = b.getInt(BluetoothAdapter.EXTRA_STATE);
				// Discovery that was deferred because the adapter was off starts here, once it
				// reports STATE_ON.
				if (current == BluetoothAdapter.STATE_ON && scanPending) {
					scanPending = false;
					startScan();
				}
			}
			// 监听配对变化
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond changes of devices whose name lacks "PC-60", or is null, are ignored.
				if (device.getName() == null || !device.getName().contains("PC-60")) {
					return;
				}
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					Toast.makeText(Spo2Service.this, "正在配对", Toast.LENGTH_SHORT)
							.show();
					break;
				case BluetoothDevice.BOND_BONDED:
					Toast.makeText(Spo2Service.this, "配对成功", Toast.LENGTH_SHORT)
							.show();
					// The device is bonded at this point, so handleBond takes its connect branch.
					handleBond(device);
					break;
				}
			}
		}
	};

	/**
	 * Acts on the current bond state: BOND_NONE broadcasts CTRL_BONDING_START and requests a bond,
	 * BOND_BONDED broadcasts CTRL_BONDED and connects, and BOND_BONDING does nothing. When a
	 * requested bond completes, the result comes back through the receiver.
	 */
	private void handleBond(BluetoothDevice device) {

		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			sendBroadcast(new Intent(ACTION_READ).putExtra(EXTRA_CTRL, CTRL_BONDING_START));

			// createBond is public from API 19, so older releases call it through reflection; the
			// returned flag is discarded.
			if (Build.VERSION.SDK_INT >= 19) {
				device.createBond();
			} else {
				try {
					Method createBondMethod = BluetoothDevice.class
							.getMethod("createBond");
					((Boolean) createBondMethod.invoke(device)).booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			sendBroadcast(new Intent(ACTION_READ).putExtra(EXTRA_CTRL, CTRL_BONDED));
			// connection can still be null when a bond completes after a restart that had a null
			// intent, because onStartCommand then returns before creating it.
			if (connection == null) {
				connection = new BluetoothDeviceManager(this, null);
			}
			connection.connect(device);
		}

	}

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public Spo2Service getService() {
			return Spo2Service.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);

		// 监听配对广播事件
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// "正在搜索"和"停止搜索"的动作响应
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

		registerReceiver(receiver, intent);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		// connection is assigned by a start intent that is not null, or by a finished bond.
		if (connection != null) {
			connection.stop();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		adapter = BluetoothAdapter.getDefaultAdapter();

		// enable() is asynchronous, so scanning waits for the STATE_CHANGED broadcast unless the
		// adapter is already on.
		if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
			adapter.enable();
			Toast.makeText(this, "打开蓝牙", Toast.LENGTH_LONG).show();
		} else if (adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
			Toast.makeText(this, "正在打开蓝牙", Toast.LENGTH_LONG).show();
		}

		// A null intent comes from a system restart; the device list and connection are left as
		// they are.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		address = intent.getStringExtra("address");

		connection = new BluetoothDeviceManager(this, null);
		devices.clear();

		sendBroadcast(new Intent(ACTION_READ).putExtra(EXTRA_CTRL, CTRL_SCAN_START));

		if (!TextUtils.isEmpty(address)) {
			// Stops any running discovery before bonding to the known address.
			adapter.cancelDiscovery();
			handleBond(adapter.getRemoteDevice(address));
		} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
			startScan();
		} else {
			scanPending = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void startScan() {
		adapter.startDiscovery();
	}

	/**
	 * Opens an RFCOMM socket on the SPP UUID and blocks in connect(). It fetches both streams,
	 * waits 500 ms, marks connected and closes the socket; any exception returns early with
	 * connected left false.
	 */
	private void connect(BluetoothDevice device) {
		connection.start2();
		socket = null;
		connected = false;

		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (socket != null) {
			try {
				socket.connect();

				try {
					socket.getInputStream();
					socket.getOutputStream();

					Thread.sleep(500);

				} catch (IOException e) {
					e.printStackTrace();
				}

				connected = true;
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
