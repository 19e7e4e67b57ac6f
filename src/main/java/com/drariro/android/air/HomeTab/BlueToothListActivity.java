/*
 * Lists nearby Bluetooth devices of one kind, chosen by an intent extra, lets the user pick one
 * and binds it to the account. onCreate reads the device type, sets the header and a lower-case
 * name filter, registers a broadcast receiver for two types, checks adapter and location state,
 * and then starts a scan. LE scan results and the spo2 device list from a broadcast reach
 * deviceList only through DeviceHandler on the main looper, which merges entries by address and
 * sorts them by signal. Tapping a row stores its address and advertisement bytes and asks the
 * server to bind. onResponse, or for step devices a bind-event broadcast, saves the device,
 * returns RESULT_OK with the address under "did" and finishes.
 */
package com.drariro.android.air.HomeTab;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariro.android.air.AirNewTab;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.AdvPackageParser;
import com.drariro.android.air.ble.AirFatService;
import com.drariro.android.air.ble.BleConstants;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.bt.Spo2Service;
import com.drariro.android.air.gps.RunNowFragment;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.BleDeviceInfo;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.lovewalk.bluetooth.service.StepService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class BlueToothListActivity extends BaseActivity implements HttpRequester.ResponseListener {

    /**
     * Handler message codes; DeviceHandler only needs them to be distinct from each other.
     */
    private static final int MSG_STOP_SCAN = 573;
    private static final int MSG_DEVICE_FOUND = 680;
    private static final int MSG_SPO2_FOUND = 607;
    private static final int MSG_TIMEOUT = 496;
    /**
     * Intent extra keys for the device type string and the sub-type; for the weight type, sub-type
     * 1 switches the name filter to vscale.
     */
    public static final String EXTRA_DEVICE_TYPE = "devicetypekey";
    public static final String EXTRA_DEVICE_TYPE_SUB = "devicetypekeysub";
    /**
     * Sub-type from EXTRA_DEVICE_TYPE_SUB, 0 when absent; it is saved with the device when binding
     * succeeds.
     */
    private int deviceTypeSub = 0;
    private DeviceHandler handler;
    private DeviceAdapter adapter;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True between startScan and stopScan for LE scans; the scan button chooses start or stop from
     * it.
     */
    private boolean scanning = false;
    private RecyclerView recyclerView;
    private TextView scanButton;
    private String deviceType;
    /**
     * Set from the tapped row's address tag; it can be null for a name-only row, and it is the
     * value saved and returned as "did".
     */
    private String deviceAddress;// 当前连接的地址
    private ImageView deviceIconView;// 当前连接设备的图标

    private TextView deviceNameView;
    /**
     * Substrings an advertised name must contain, after lower-casing, to be listed. An empty list
     * means no filter, and the spo2 type sets it to null, which the scan callback also treats as
     * no filter.
     */
    public ArrayList<String> filterNames = new ArrayList<String>();
    private DeviceStore deviceStore;// 存储连接过的设备

    /**
     * Adapter rows: BleDeviceInfo entries from scans and connected devices, or plain strings from
     * the spo2 broadcast, shown either as a name or as "name|address".
     */
    private ArrayList<Object> deviceList = new ArrayList<Object>();
    private SettingsStore settingsStore;
    /**
     * Scan record of the last tapped row; it keeps its earlier value when the tapped row carries
     * no record.
     */
    byte[] advPackage = null;
    /**
     * Wait dialog opened by a row tap; it is closed by the timeout, a server reply, an error, a
     * bind event or onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        settingsStore = SettingsStore.getInstance(BlueToothListActivity.this);
        deviceIconView = (ImageView) findViewById(R.id.deviceIcon);
        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BlueToothListActivity.this.finish();

            }
        }, null);

        // A missing or empty type falls back to the step-device flow.
        deviceType = getIntent().getStringExtra(EXTRA_DEVICE_TYPE);
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = "homepanel_step";
        }
        deviceTypeSub = getIntent().getIntExtra(EXTRA_DEVICE_TYPE_SUB, 0);
        titleBar.setTitle(R.string.set_bindingdevice);
        deviceStore = new DeviceStore(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        deviceNameView = (TextView) findViewById(R.id.deviceName);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scan results call notifyDataSetChanged for every sighting, so a zero change duration
        // keeps rows from running a change animation each time.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Each case sets the header text, icon and name filter; an unknown type keeps the layout
        // defaults and an empty filter, so every named device is listed.
        switch (deviceType) {
            case "homepanel_step":
                // BluetoothLeService is stopped before scanning; a row tap starts it again for the
                // chosen address.
                stopService(new Intent(this, BluetoothLeService.class));
                deviceNameView.setText(R.string.setting_device_lovefitAir);
                deviceIconView.setImageResource(R.drawable.device_icon_watch);
                filterNames.clear();
                break;
            case "ehomepanel_c":
                deviceNameView.setText("Lovefit 体温");
                deviceIconView.setImageResource(R.drawable.device_icon_tempe);
                filterNames.clear();
                filterNames.add("ifo");
                break;
            case "ahomepanel_bs":
                deviceNameView.setText("Lovefit 血糖");
                deviceIconView.setImageResource(R.drawable.devicebs);
                filterNames.clear();
                filterNames.add("glucuse");
                break;
            case "bhomepanel_spo2":
                deviceNameView.setText("Lovefit 血氧");
                deviceIconView.setImageResource(R.drawable.device_spo2);
                // With a null filter this type shows the list delivered by the spo2 broadcast
                // instead of LE scan results.
                filterNames = null;
                break;
            case "ghomepanel_weight":
                deviceNameView.setText("Lovefit 体重秤");
                // The weight type lists names containing either substring; with sub-type 1 the
                // list is cleared and only names containing vscale match.
                filterNames.add("airscale");
                filterNames.add("dr01");
                deviceIconView.setImageResource(R.drawable.weightdevice);

                if (1 == deviceTypeSub) {
                    deviceNameView.setText("Lovefit 体脂秤");
                    filterNames.clear();
                    filterNames.add("vscale");
                }

                break;
            case "dhomepanel_ecg":
                deviceNameView.setText("Lovefit 心电");
                deviceIconView.setImageResource(R.drawable.deviceecg);
                filterNames.clear();
                break;
        }


        // Only the spo2 and step types register the receiver, and onDestroy unregisters it for the
        // same two types, so both checks must change together.
        if (deviceType.equals("bhomepanel_spo2")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.drariro.spo2.find");
            ReceiverUtil.registerForApp(this, receiver, intentFilter);
        } else if (deviceType.equals("homepanel_step")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.drariro.android.air.ble.LovefitAir.ACTION_DEVICE_AIR");
            intentFilter.addAction("com.drariro.android.air.ble_ACTION_BIND_EVENT");
            ReceiverUtil.registerForApp(this, receiver, intentFilter);
        }


        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        scanButton = (TextView) findViewById(R.id.btnScan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanning) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });

        // Created before any scan starts, because startScan posts MSG_STOP_SCAN to it and the scan
        // callback sends results through it.
        handler = new DeviceHandler(this);
        // 检查BLUETOOTH 是够支持，血氧单独处理
        if (deviceType.equals("bhomepanel_spo2")) {
            // The spo2 path checks only for classic Bluetooth, not BLE. If the adapter is off, or
            // location is off on API 23, it shows a hint and returns without scanning.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                scanButton.setEnabled(false);
            } else {
                // 获取 BluetoothAdapter
                bluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }

                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        Snackbar.make(getContentRoot(), getString(R.string.enable_bt),
                                Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    // Only on API 23 exactly does this path require location to be on; the
                    // snackbar action opens the location settings.
                    if (Build.VERSION.SDK_INT == 23 && !RunNowFragment.isGpsEnabled(this)) {
                        Snackbar.make(getContentRoot(), getString(R.string.gps_on_api23),
                                Snackbar.LENGTH_LONG).setAction(R.string.open, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RunNowFragment.openLocationSettings(BlueToothListActivity.this);
                            }
                        }).show();
                        return;
                    }

                    // For this type startScan starts Spo2Service instead of an LE scan.
                    startScan();

                    return;
                }
            }
        }

        // Reached by every other type, and by the spo2 type whenever its own block got no adapter.
        // The button is disabled only when BLE is missing and the API level is also below 18.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanButton.setEnabled(false);
        } else {
            bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    Snackbar.make(getContentRoot(), getString(R.string.enable_bt),
                            Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // From API 23 on, the LE scan waits until location is on; after turning it on the
                // user has to press the scan button.
                if (Build.VERSION.SDK_INT >= 23 && !RunNowFragment.isGpsEnabled(this)) {
                    Snackbar.make(getContentRoot(), getString(R.string.gps_on_api23),
                            Snackbar.LENGTH_LONG).setAction(R.string.open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RunNowFragment.openLocationSettings(BlueToothListActivity.this);
                        }
                    }).show();
                    return;
                }
                startScan();
                return;
            }
        }
        // Reached when the feature check disabled the button or no adapter was obtained.
        Snackbar.make(getContentRoot(),
                getString(R.string.error_bluetooth_not_supported),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closed here so the dialog does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Mirrors the registration in onCreate, where only these two types registered the
        // receiver.
        if (deviceType.equals("bhomepanel_spo2")) {
            unregisterReceiver(receiver);
        } else if (deviceType.equals("homepanel_step")) {
            unregisterReceiver(receiver);
        }
    }

    private void startScan() {

        // The adapter is read again so a press after turning Bluetooth on sees its current state.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Returns while Bluetooth is off, so neither the list nor the button label changes until
        // the user turns it on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Snackbar.make(getContentRoot(), getString(R.string.enable_bt),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // 血氧单独处理
        if (deviceType.equals("bhomepanel_spo2")) {
            // The spo2 scan runs in Spo2Service. This screen fills its list from the
            // com.drariro.spo2.find broadcast and leaves the scanning flag and button label
            // unchanged.
            startService(new Intent(this, Spo2Service.class));
            return;
        }

        // Each scan starts from an empty list, so devices seen only in the last scan disappear.
        deviceList.clear();

        if (deviceType.equals("homepanel_step")) {
            // Devices already connected over GATT are listed first with rssi 9, which the adapter
            // shows as occupied and blocks from binding. If the scan later sees the same address,
            // DeviceHandler replaces the entry with the scanned one and its real rssi.
            List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice device : devices) {
                BleDeviceInfo deviceInfo = new BleDeviceInfo(device, 9);
                deviceList.add(deviceInfo);
            }
        }

        scanning = true;
        scanButton.setText(R.string.setting_device_bt_scan_stop);
        // The scan stops itself after 30 seconds through DeviceHandler.
        handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 30 * 1000);

        // The callback field is declared as Object, hence the cast. The callback hands every
        // result to the handler, so deviceList only changes on the main looper.
        bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);

    }

    private void stopScan() {
        // 血氧单独处理
        if (deviceType.equals("bhomepanel_spo2")) {
            return;
        }

        scanning = false;
        scanButton.setText(R.string.setting_device_bt_scan);
        bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
    }


    /**
     * Runs on the main looper it was created on and holds the activity through a weak reference,
     * so delayed messages such as the 30-second stop or the timeout do not keep a finished
     * activity alive. Messages that arrive after the activity is gone are dropped.
     */
    private static class DeviceHandler extends Handler {
        private WeakReference<BlueToothListActivity> activityRef;

        public DeviceHandler(BlueToothListActivity activity) {
            super();
            activityRef = new WeakReference<BlueToothListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BlueToothListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMEOUT: {
                    // 如果超时，则停止服务并关闭等待框
                    activity.stopService(new Intent(activity, BluetoothLeService.class));
                    if (activity.progressDialog != null
                            && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    break;
                }
                case MSG_STOP_SCAN: {
                    activity.stopScan();
                    break;
                }
                case MSG_SPO2_FOUND: {
                    Object obj = msg.obj;
                    // The broadcast list replaces all rows, but a missing or empty list leaves the
                    // previous rows in place.
                    if (obj != null && obj instanceof ArrayList) {
                        ArrayList<Object> list = (ArrayList<Object>) obj;
                        if (list != null && list.size() > 0) {
                            activity.deviceList.clear();
                            activity.deviceList.addAll(list);
                            activity.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MSG_DEVICE_FOUND: {
                    Object obj = msg.obj;
                    if (obj instanceof BleDeviceInfo) {
                        BleDeviceInfo deviceInfo = (BleDeviceInfo) obj;
                        boolean found = false;
                        // Entries are matched by address. A repeat sighting overwrites the entry
                        // so its rssi and scan record stay current; a new address is appended. The
                        // raw cast assumes every row is a BleDeviceInfo, which this path relies
                        // on.
                        for (BleDeviceInfo info : (ArrayList<BleDeviceInfo>) (ArrayList) activity.deviceList) {
                            if (info.device.getAddress().equals(deviceInfo.device.getAddress())) {
                                activity.deviceList.set(activity.deviceList.indexOf(info), deviceInfo);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            activity.deviceList.add(deviceInfo);
                        }

                        //根据信号值的强弱来排序
                        if (activity.deviceList.size() >= 2) {
                            Collections.sort(activity.deviceList, new Comparator<Object>() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    // The negated difference gives descending order. For rssi -50
                                    // against -70 it returns -(20) = -20, so -50 sorts first, and
                                    // a connected entry with 9 sorts above any negative scan rssi.
                                    return -(((BleDeviceInfo) lhs).rssi - ((
                                            BleDeviceInfo) rhs).rssi);
                                }
                            });
                        }

                        // Full refresh on every result, which is why onCreate turns off the change
                        // animation.
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Wraps each advertisement with its rssi and scan record and posts it to DeviceHandler. When a
     * filter is set, nameless devices are skipped and a name matches if its lower-case form
     * contains an entry, so filter entries must be lower case themselves.
     */
    Object scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                byte[] scanRecord) {
            BleDeviceInfo deviceInfo = new BleDeviceInfo(device, rssi);
            deviceInfo.setScanRecord(scanRecord);

            // 如果没有名字过滤要求，直接添加
            if (filterNames == null || filterNames.size() == 0) {
                handler.obtainMessage(MSG_DEVICE_FOUND, deviceInfo).sendToTarget();
            } else {
                for (String name : filterNames) {
                    if (TextUtils.isEmpty(device.getName())) {
                        continue;
                    }
                    // Posts once for each matching entry, so a name containing both airscale and
                    // dr01 is sent twice; the address match in DeviceHandler still keeps it to one
                    // row.
                    if (("" + device.getName()).toLowerCase().contains(name)) {
                        handler.obtainMessage(MSG_DEVICE_FOUND, deviceInfo).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Binds deviceList rows and starts the bind flow on a tap. The row's name, address, scan
     * record and connected state reach the click listener through view tags, so the listener
     * always uses the row the view was last bound to.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        @Override
        public int getItemCount() {
            return deviceList.size();
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the holder sets the match-parent width itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_device, null);
            DeviceViewHolder vh = new DeviceViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final DeviceViewHolder holder, int position) {
            String address = null;
            if (deviceList.get(position) instanceof BleDeviceInfo) {
                BleDeviceInfo deviceInfo = (BleDeviceInfo) deviceList.get(position);
                holder.nameView.setText(TextUtils.isEmpty(deviceInfo.device.getName()) ?
                        "未知名称" : deviceInfo.device.getName());
                holder.addressView.setText(deviceInfo.device.getAddress());
                // rssi 9 marks a GATT-connected entry from startScan. It is shown as occupied, and
                // a tap opens the release-first dialog instead of binding.
                holder.rssiView.setText(deviceInfo.rssi == 9 ? "已占用" : "" + deviceInfo.rssi);
                if (deviceInfo.rssi == 9) {
                    holder.itemView.setTag(R.id.bleConnected, "1");
                } else {
                    holder.itemView.setTag(R.id.bleConnected, "0");
                    holder.itemView.setEnabled(true);
                }
                // Concatenating with "" turns a null name into the text null, so this tag is never
                // null when the image request or setAirName reads it.
                holder.itemView.setTag(R.id.bleName, "" + deviceInfo.device.getName());

                address = deviceInfo.device.getAddress();
                holder.itemView.setTag(R.id.bleAdvPkg, deviceInfo.getScanRecord());

            } else if (deviceList.get(position) instanceof String) {
                String weightName = deviceList.get(position).toString();
                // A string such as "scale|AA:BB" shows "scale" as the name and "AA:BB" as the
                // address. Without a bar the row has only a name and a null address tag.
                if (weightName.contains("|")) {
                    String[] ns = weightName.split("\\|");
                    holder.nameView.setText(ns[0]);
                    holder.itemView.setTag(R.id.bleName, ns[0]);
                    address = ns[1];
                    holder.addressView.setText(address);
                } else {
                    holder.nameView.setText(weightName);
                    holder.itemView.setTag(R.id.bleName, weightName);
                }
            }

            holder.itemView.setTag(R.id.bleAddress, address);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is compared as text, so a missing tag reads as "null" and counts as
                    // not connected.
                    if ("1".equals("" + v.getTag(R.id.bleConnected))) {
                        android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(BlueToothListActivity.this);
                        builder.setMessage(R.string.need_release_first);
                        builder.setNegativeButton(R.string.close, null);
                        builder.show();
                    } else {
                        progressDialog = DialogUtils.showProgressDialog(
                                BlueToothListActivity.this, true,
                                getString(R.string.data_wait), null);

                        Object addressTag = v.getTag(R.id.bleAddress);
                        // A null address tag stays null instead of becoming the text null, and it
                        // is sent to the server and saved as it is.
                        deviceAddress = addressTag == null ? null : addressTag.toString();
                        if (v.getTag(R.id.bleAdvPkg) != null &&
                                v.getTag(R.id.bleAdvPkg) instanceof byte[]) {
                            advPackage = (byte[]) v.getTag(R.id.bleAdvPkg);
                        }
                        // 下载新的图片
                        String downloadUrl = String.format(
                                "http://www.device-images.example/air/deviceimg/imageurl.php?name=%s",
                                v.getTag(R.id.bleName).toString()
                        );
                        HomeTabActivity.downloadDeviceImage(downloadUrl);

                        // The scan record is parsed only when one is known. The function flag is
                        // read with HexUtil.bytesToInt at offset 6 of the ADV_DATA_KEY field,
                        // needs at least 8 bytes, and is stored in SettingsStore.
                        if (advPackage != null) {
                            AdvPackageParser.ParsedAdvPackage advPackage1
                                    = AdvPackageParser.parse(advPackage);
                            if (advPackage1.typedData.indexOfKey(BleConstants.ADV_DATA_KEY) >= 0) {
                                byte[] advData = advPackage1.typedData.get(BleConstants.ADV_DATA_KEY);
                                if (advData != null && advData.length >= 8) {
                                    int funFlag = HexUtil.bytesToInt(advData, 6);
                                    settingsStore.setFunFlag(funFlag);
                                    // 如果广播中的功能标志位已设置
                                    if (settingsStore.isFunFlagBitSet(BleConstants.FUN_FLAG_BIT)) {
                                        // 设定30秒的等待超时
                                        handler.removeMessages(MSG_TIMEOUT);
                                        // Removing the message first keeps a single pending
                                        // timeout when the user taps again. If no bind-completed
                                        // event arrives within 30 seconds, MSG_TIMEOUT stops
                                        // BluetoothLeService and closes the dialog.
                                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000);
                                    }
                                }
                            } else {
                                // Without that field the flag is cleared, so the last device's
                                // flag does not carry over; a row without a scan record leaves the
                                // flag as it was.
                                settingsStore.setFunFlag(0);
                            }
                        }

                        // Only step devices connect here. Their binding is finished by the
                        // bind-event broadcast handled in receiver, not by onResponse.
                        if (deviceType.equals("homepanel_step")) {
                            settingsStore.setAirName(v.getTag(R.id.bleName).toString());
                            BluetoothLeService.startServiceAndRead(BlueToothListActivity.this, deviceAddress);
                        }

                        // Every type registers the chosen address with the server; the reply comes
                        // back in onResponse or onError.
                        ServerApi.setUserDevice(
                                BlueToothListActivity.this, BlueToothListActivity.this,
                                deviceAddress, null, 5, deviceType);
                    }
                }
            });
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView addressView;
            private TextView rssiView;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                nameView = (TextView) itemView.findViewById(R.id.device_name);
                addressView = (TextView) itemView.findViewById(R.id.device_address);
                rssiView = (TextView) itemView.findViewById(R.id.device_rssi);

            }
        }
    };


    /**
     * Handles the reply to setUserDevice. Status 0 starts the type's service, saves the device and
     * finishes with the address; any other status shows the server's message, or a generic error
     * when it sends none. A null result is ignored and leaves the dialog open.
     */
    @Override
    public void onResponse(int requestCode, JSONObject result) {


        if (result != null) {
            if (result.optInt("status", -1) == 0) {
                switch (deviceType) {
                    case "homepanel_step":
                        // Step devices ignore the reply here. They are saved and finished when the
                        // bind-completed broadcast arrives, and their dialog stays open until then
                        // or until the timeout.
                        return;
                    case "ghomepanel_weight":
                        //体脂秤
                        deviceNameView.setText("Lovefit 体脂");
                        startService(new Intent(this, AirFatService.class));
                        break;
                    case "dhomepanel_ecg":
                        deviceNameView.setText("Lovefit 心电");

                        break;
                    case "bhomepanel_spo2":
                        ServerApi.startSpo2Service(this);
                        break;
                    case "ehomepanel_c":
                        ServerApi.startTemperatureService(this);
                        break;
                }

                // For an spo2 row that held only a name, deviceAddress is null here and is saved
                // as null.
                deviceStore.saveDevice(deviceAddress, deviceType, deviceTypeSub);
                // SportsDevice waits for the binding and closes the screens above it.
                setResult(RESULT_OK, new Intent().putExtra("did", deviceAddress));
                finish();
            } else {
                Snackbar.make(getContentRoot(),
                        result.optString("message", getString(R.string.err)),
                        Snackbar.LENGTH_SHORT).show();
            }

            // Runs after both branches. finish does not return early, so the dialog is closed on
            // success as well.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public void onError(int requestCode, int errorString) {
        // Step devices skip the error message and leave their dialog to the bind-event broadcast
        // or, when it was armed, the timeout.
        if (!"homepanel_step".equals(deviceType)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Snackbar.make(getContentRoot(), R.string.network_erro,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * bt广播接收器
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {

            // The spo2 list goes through DeviceHandler like scan results, keeping all list changes
            // in one place; a missing extra arrives as null and is ignored there.
            if (intent.getAction().equals("com.drariro.spo2.find")) {
                handler.obtainMessage(MSG_SPO2_FOUND, intent.getStringArrayListExtra("device")).sendToTarget();
            } else if (intent.getAction().equals("com.drariro.spo2.read")) {
                // Only ctrl 846 is handled; any other value leaves the screen as it is.
                if (intent.getIntExtra("ctrl", -1) == 846) {
                    //已被其他手机绑定
                    Snackbar.make(getContentRoot(), R.string.hasbind,
                            Snackbar.LENGTH_SHORT).show();

                    BlueToothListActivity.this.finish();
                }
            } else if (intent.getAction().equals("com.drariro.android.air.ble_ACTION_BIND_EVENT")) {
                // A missing KEY defaults to 3, the branch for a refused bind or a device taken by
                // another phone.
                int KEY = intent.getIntExtra("KEY", 3);

                switch (KEY) {
                    case 1: // 等待用户同意绑定
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("等待同意");
                        }
                        break;

                    case 2:// 表示已经完成了绑定
                        // 绑定成功以后，停止定时器
                        handler.removeMessages(MSG_TIMEOUT);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Saved with the address of the tapped row before any screen is closed.
                        deviceStore.saveDevice(deviceAddress, deviceType, deviceTypeSub);

                        //绑定后停止计步服务
                        Intent intent2 = new Intent(BlueToothListActivity.this, StepService.class);
                        stopService(intent2);

                        //绑定成功，跳转到主界面
                        BlueToothListActivity.this.setResult(RESULT_OK, new Intent().putExtra("did", deviceAddress));
                        // The result is set first, then the screens tracked by ActivityStack are
                        // finished and AirNewTab is opened single-top.
                        ActivityStack.getInstance().finishAll();
                        finish();
                        startActivity(new Intent(BlueToothListActivity.this, AirNewTab.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case 3: {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Anchored to the scan button; the screen stays open so the user can pick
                        // another device.
                        Snackbar.make(scanButton, "用户拒绝或已被其他手机绑定", Snackbar.LENGTH_LONG).show();

                        break;
                    }
                }
            }

        }
    };
}
