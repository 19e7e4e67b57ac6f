/*
 * Lists the health devices the user has not yet bound and walks them through binding one, either
 * locally or through the server. refreshDeviceList rebuilds the rows on each resume and hides any
 * type whose key is already in DeviceStore. The adapter's click handler then picks a path: QR
 * scan, Bluetooth list, manual number entry, or phone step counting. Child screens report back
 * through onActivityResult, which either saves the device directly or calls
 * ServerApi.setUserDevice, whose reply arrives in onResponse as type 31. The shared bindType field
 * carries the sub type chosen at click time into the later save, and ActivityStack lets a finished
 * bind close every screen and reopen the home tabs.
 */
package com.drariro.android.air;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.HomeTab.BlueToothListActivity;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.HttpRequester.ResponseListener;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.sensor.StepSensorServices;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.lovewalk.bluetooth.service.StepService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the ResponseListener for its own server calls, so ServerApi replies come
 * back to onResponse here.
 */
public class SportsDevice extends BaseActivity implements ResponseListener {
    /**
     * Result code set for the caller after a bind completes, whether saved locally or confirmed by
     * the server.
     */
    public static final int RESULT_CODE = 942;
    private LayoutInflater _mInflater;
    private DeviceStore deviceStore;
    private SettingsStore userManager;
    private BaseAdapter adapter;
    private ArrayList<HashMap<String, Object>> items;
    private ListView deviceList;
    private SharedPreferences prefs;
    /**
     * Step mode read once in onCreate. getView compares it with 2 to label the soft step row, so a
     * change made by finishBind is not seen until the activity is created again.
     */
    private int stepMode;
    /**
     * Sub type stored with the next saved device. The click handler resets it to 0, and the chosen
     * path may then set 1 to 4. onResponse saves with whatever value is current when the server
     * reply arrives.
     */
    private int bindType = 0;
    /**
     * Did of the most recent server bind request.
     */
    private String selectedDid;
    /**
     * Shared progress dialog. onActivityResult checks whether it is showing to tell if a server
     * bind is still pending.
     */
    ProgressDialog progressDialog;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Value of the "from" extra. When non-null, the soft step row is hidden and finishBind
     * restarts at the home tabs instead of returning a result.
     */
    private String fromSource;
    /**
     * Names from the latest find broadcast; the list is replaced wholesale each time.
     */
    ArrayList<String> foundDevices = new ArrayList<String>();
    ArrayAdapter<String> foundAdapter;
    ArrayList<String> candidateDevices = new ArrayList<String>();
    /**
     * Handles the two actions registered in onCreate.
     */
    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A find broadcast replaces the whole list rather than appending to it, so the list
            // reflects only the latest scan.
            if (intent.getAction().equals("com.drariro.spo2.find")) {
                foundDevices.clear();
                foundDevices.addAll(intent.getStringArrayListExtra("device"));
                if (foundAdapter != null) {
                    foundAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.drariro.spo2.read")) {
                // Only control value 846 counts as an already-bound notice, which also closes the
                // screen; other read broadcasts are ignored.
                if (intent.getIntExtra("ctrl", -1) == 846) {
                    Snackbar
                            .make(getContentRoot(), R.string.hasbind, Snackbar.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without data there is no did to read, so nothing below runs, not even the home-tab
        // restart.
        if (data == null) {
            return;
        }
        String did=data.getStringExtra("did");
        // Branches on the result code the child screen returns, not on the request code. Scan,
        // Bluetooth list and manual paths that all request 20 are told apart only by what the
        // child sends back.
        switch (resultCode) {
            case 20:
                if (!TextUtils.isEmpty(did)) {
                    selectedDid = did;
                    progressDialog = DialogUtils.showProgressDialog(SportsDevice.this, true,
                            getString(R.string.data_wait), null);
                    // bindType is set from the did prefix before the request, so onResponse saves
                    // the device with it. For "72881234" it is 1; for "55501234" it is 4. The same
                    // ternary is sent to the server.
                    bindType = did.startsWith("7288") ? 1 : 4;
                    ServerApi.setUserDevice(this, this, did,
                            data.getStringExtra("passwd"),
                            did.startsWith("7288") ? 1 : 4, "homepanel_step");
                }
                break;
            // Blood pressure bind. The check code is derived from the did rather than read from
            // the intent, and the sub type is 0.
            case 798:
                if (!TextUtils.isEmpty(did)) {
                    selectedDid = did;
                    progressDialog = DialogUtils.showProgressDialog(SportsDevice.this, true,
                            getString(R.string.data_wait), null);
                    ServerApi.setUserDevice(SportsDevice.this, this, did,
                            ServerApi.buildCheckCode(did), 0, "chomepanel_bp");
                }
                break;
            // Codes 40, 30, 50, 60, 658 and 70 are saved locally without the server and close the
            // screen at once. Codes 40 and 658 both save a weight device, with sub type 1 and 0
            // respectively.
            case 40:
                if (!TextUtils.isEmpty(did)) {

                    deviceStore.saveDevice(did, "ghomepanel_weight", 1);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case 30:
                if (!TextUtils.isEmpty(did)) {
                    deviceStore.saveDevice(did, "ahomepanel_bs", 0);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case 50:
                if (!TextUtils.isEmpty(did)) {
                    deviceStore.saveDevice(did, "dhomepanel_ecg", 0);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case 60:
                if (!TextUtils.isEmpty(did)) {
                    deviceStore.saveDevice(did, "ehomepanel_c", 0);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case 658:
                if (!TextUtils.isEmpty(did)) {
                    deviceStore.saveDevice(did, "ghomepanel_weight", 0);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case 70:
                if (!TextUtils.isEmpty(did)) {
                    deviceStore.saveDevice(did, "bhomepanel_spo2", 0);
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            // -1 equals Activity.RESULT_OK. Nothing is saved, but the caller still gets
            // RESULT_CODE.
            case -1:
                setResult(RESULT_CODE);
                finish();
                break;
            default:
                break;
        }
        // If no progress dialog is showing and the screen was opened with a "from" extra, every
        // stacked activity is closed and the home tabs are started. While a server request is
        // pending, onResponse handles this instead.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (getIntent().getStringExtra("from") != null) {
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent(this, HomeTabActivity.class);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall);
        userManager = SettingsStore.getInstance(this);

        // The left title button only closes the screen, returning no result.
        TitleBar titleBar = new TitleBar(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        fromSource = getIntent().getStringExtra("from");
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);

        titleBar.setTitle(R.string.set_bindingdevice);

        _mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceStore = new DeviceStore(this);
        stepMode = deviceStore.getStepMode();
        prefs = getSharedPreferences("com.drariro.android.lovewalk.preferences", 0);

        IntentFilter it = new IntentFilter();
        it.addAction("com.drariro.spo2.find");
        it.addAction("com.drariro.spo2.read");
        // Both actions go to scanReceiver; onDestroy unregisters it.
        ReceiverUtil.registerForApp(this, scanReceiver, it);
        // Joining ActivityStack lets finishAll and finishBind close this screen along with the
        // others.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(scanReceiver);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebuilding on every resume means a device bound while the user was away disappears from
        // the list on return.
        refreshDeviceList();
        super.onResume();
    }

    /**
     * Shown when onResponse finds no blood pressure device already bound on the server. OK opens
     * the scanner with request code 798.
     */
    private void showNoDeviceDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(SportsDevice.this);
        ab.setTitle(R.string.warning);
        ab.setMessage("没有绑定相关设备，现在扫描绑定？");
        ab.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(SportsDevice.this, DeviceBindScanActivity.class), 798);
                    }
                });
        ab.setNegativeButton(R.string.cancel, null);
        ab.show();
    }

    @SuppressLint("NewApi")
    public boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("BLE", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BLE", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        return true;
    }

    /**
     * Builds rows in a fixed order, each holding proImage (an Integer drawable id), proName and
     * proContent. A row is left out when its device key is already bound. getView's click handler
     * later tells rows apart by their proName text.
     */
    public void refreshDeviceList() {
        deviceList = (ListView) findViewById(R.id.set_listView1);

        items = new ArrayList<HashMap<String, Object>>();

        ArrayList<HashMap<String, String>> temp = deviceStore.getBoundDevices();

        // 所有已经绑定的设备类型
        ArrayList<String> ll = new ArrayList<String>();
        // Collects only the "key" of each bound entry, so the checks below test the device type,
        // not the did.
        for (HashMap<String, String> i : temp) {
            ll.add(i.get("key"));
        }

        HashMap<String, Object> lovefitAir = new HashMap<String, Object>();
        lovefitAir.put("proImage", R.drawable.device_icon_watch);
        lovefitAir.put("proName", getString(R.string.setting_device_lovefitAir));
        lovefitAir.put("proContent", getString(R.string.setting_device_lovefitAir_info));
        // Three rows depend on "homepanel_step": the watch, phone step counting and the
        // automatic-upload row. Binding any step source hides all three.
        if (!ll.contains("homepanel_step")) {
            items.add(lovefitAir);
        }

        HashMap<String, Object> deviceecg = new HashMap<String, Object>();
        deviceecg.put("proImage", R.drawable.deviceecg);
        deviceecg.put("proName", getString(R.string.deviceEcg));
        deviceecg.put("proContent", "心电信号");
        if (!ll.contains("dhomepanel_ecg")) {
            items.add(deviceecg);
        }
        HashMap<String, Object> scale = new HashMap<String, Object>();
        scale.put("proImage", R.drawable.weightdevice);
        scale.put("proName", getString(R.string.setting_device_lovefit_scale));
        scale.put("proContent", getString(R.string.setting_device_lovefit_scale_info));
        if (!ll.contains("ghomepanel_weight")) {
            items.add(scale);
        }
        HashMap<String, Object> bp = new HashMap<String, Object>();
        bp.put("proImage", R.drawable.devicebp);
        bp.put("proName", getString(R.string.deviceBp));
        bp.put("proContent", "远程查看设备上传的血压数据");
        if (!ll.contains("chomepanel_bp")) {
            items.add(bp);
        }
        HashMap<String, Object> spo2 = new HashMap<String, Object>();
        spo2.put("proImage", R.drawable.device_spo2);
        spo2.put("proName", getString(R.string.deviceSpo2));
        spo2.put("proContent", "指夹式血氧设备");
        if (!ll.contains("bhomepanel_spo2")) {
            items.add(spo2);
        }
        HashMap<String, Object> setStep3 = new HashMap<String, Object>();
        setStep3.put("proImage", R.drawable.device_icon_step);
        setStep3.put("proName", getString(R.string.soft_step));
        setStep3.put("proContent", getString(R.string.soft_step_describe));
        // Phone step counting also stays hidden when the screen was opened with a "from" extra.
        if (!ll.contains("homepanel_step") && fromSource == null) {
            items.add(setStep3);
        }

        HashMap<String, Object> setStep2 = new HashMap<String, Object>();
        setStep2.put("proImage", R.drawable.setting_flame);
        setStep2.put("proName", getString(R.string.setting_device_lovefit3g));
        setStep2.put("proContent", "使用Acme Flame/Ant 设备，自动上传步数，无需手机的计步+传输");
        if (!ll.contains("homepanel_step")) {
            items.add(setStep2);
        }

        HashMap<String, Object> setAnt = new HashMap<String, Object>();
        setAnt.put("proImage", R.drawable.setting_ant);
        setAnt.put("proName", getString(R.string.setting_device_lovefitAnt));
        setAnt.put("proContent", getString(R.string.setting_device_lovefitAnt_info));


        HashMap<String, Object> sugar = new HashMap<String, Object>();
        sugar.put("proImage", R.drawable.devicebs);
        sugar.put("proName", getString((R.string.deviceSugar)));
        sugar.put("proContent", "蓝牙血糖仪");
        if (!ll.contains("ahomepanel_bs")) {
            items.add(sugar);
        }
        HashMap<String, Object> temperature = new HashMap<String, Object>();
        temperature.put("proImage", R.drawable.ifo_);
        temperature.put("proName", getString((R.string.deviceTempe)));
        temperature.put("proContent", getString(R.string.setting_device_lovefit_tempe_info));
        if (!ll.contains("ehomepanel_c")) {
            items.add(temperature);
        }
        // With nothing left to bind, the list is hidden; the adapter is still set, with zero rows.
        if (items.size() == 0) {
            deviceList.setVisibility(View.GONE);
            Snackbar.make(getContentRoot(), "没有可以绑定的设备了", Snackbar.LENGTH_SHORT).show();
        }
        adapter = new DeviceAdapter();

        deviceList.setAdapter(adapter);

    }

    @Override
    public void onResponse(int type, JSONObject result) {
        if (type == 31) {
            // Only status 0 saves. A null result, or a missing status (which defaults to -1),
            // counts as failure. did and obj come from the reply, and bindType is whatever the
            // last click or result set.
            if (result != null && result.optInt("status", -1) == 0) {
                deviceStore.saveDevice(result.optString("did"), result.optString("obj"), bindType);
                Snackbar.make(getContentRoot(), R.string.finish, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getContentRoot(), R.string.device_bind_fail, Snackbar.LENGTH_SHORT).show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The screen closes whether the bind worked or not; the "init" source also restarts at
            // the home tabs.
            setResult(RESULT_CODE);
            if ("init".equals(getIntent().getStringExtra("from"))) {
                ActivityStack.getInstance().finishAll();
                startActivity(new Intent(this, HomeTabActivity.class));
            }
            finish();
        } else if (type == 502) {
            // Dismissed before parsing, so the dialog does not stay up on an empty reply.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                JSONArray devices = result.optJSONArray("device");
                if (devices != null && devices.length() > 0) {
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject device = devices.optJSONObject(i);
                        // Only entries whose hosdbname equals the literal checked here are
                        // considered.
                        if (device != null && "lovefit".equals(device.optString("hosdbname", ""))) {
                            String deviceId = device.optString("did", "");
                            // 已在服务器绑定的血压设备
                            if (!deviceId.contains(":") && (deviceId.startsWith("62") || deviceId.startsWith("82"))) {
                                deviceStore.saveDevice(deviceId, "chomepanel_bp", 0);
                                ServerApi.parseBloodPressureData(this, result, true);
                                Snackbar.make(getContentRoot(), R.string.hasbind, Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            // Reached on a null result, an empty or missing device array, or no matching entry.
            showNoDeviceDialog();
        }
    }

    /**
     * Cached views for one list row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private final class DeviceItemHolder {
        TextView nameView;
        TextView contentView;
        ImageView iconView;
        TextView actionView;
    }

    /**
     * Adapter over items that also owns the step counting dialog and the finishBind path shared by
     * both of its choices.
     */
    public class DeviceAdapter extends BaseAdapter {
        AlertDialog softStepDialog;

        /**
         * Offered only when the phone has a hardware step counter. The first option records step
         * mode 2 with bindType 2. The second starts StepSensorServices and records step mode 6
         * with bindType 3.
         */
        void showSoftStepDialog() {
            AlertDialog.Builder ab = new AlertDialog.Builder(SportsDevice.this);
            ab.setTitle(R.string.set_select);

            View v = LayoutInflater.from(SportsDevice.this).inflate(R.layout.dialog_softstep, null);
            ((TextView) v.findViewById(R.id.text1)).setText("手机自带计步传感器");
            ((TextView) v.findViewById(R.id.text2)).setText("计步准确，功耗较低，但支持目前的手机较少");
            ((TextView) v.findViewById(R.id.text3)).setText("软件计步");
            ((TextView) v.findViewById(R.id.text4)).setText("可用在大部分手机，但部分手机厂商限制锁屏可能失效");
            v.findViewById(R.id.soft).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    bindType = 2;
                    finishBind(2);
                }
            });
            v.findViewById(R.id.count).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    bindType = 3;
                    startService(new Intent(SportsDevice.this, StepSensorServices.class));
                    finishBind(6);
                }
            });

            ab.setView(v);
            ab.setNegativeButton(R.string.cancel, null);
            softStepDialog = ab.create();
            softStepDialog.show();
        }

        @Override
        public int getCount() {
            // Reads items live, so the count follows the list built by the latest
            // refreshDeviceList.
            return items.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            DeviceItemHolder holder;
            // Views are inflated and looked up only for a fresh row; recycled rows reuse the
            // holder kept in their tag.
            if (convertView == null) {

                convertView = _mInflater.inflate(R.layout.listview_item_mall,
                        null);
                holder = new DeviceItemHolder();
                convertView.setTag(holder);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.proname);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.procontent);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.img);
                holder.actionView = (TextView) convertView
                        .findViewById(R.id.open);
            } else {
                holder = (DeviceItemHolder) convertView.getTag();
            }

            holder.nameView.setText((String) items.get(position).get("proName"));
            holder.contentView.setText((String) items.get(position).get("proContent"));

            // A drawable id is an Integer whose toString is all digits, so it takes the resource
            // branch. A non-numeric string would be loaded by Glide with a circular crop.
            // refreshDeviceList stores Integers for every row.
            if (TextUtils.isDigitsOnly(items.get(position).get("proImage").toString())) {
                holder.iconView.setImageResource((Integer) items.get(position).get("proImage"));
            } else {
                Glide.with(SportsDevice.this)
                        .load(items.get(position).get("proImage").toString())
                        .transform(new CircleCropTransform(SportsDevice.this, 2.0F, 0.0F))
                        .into(holder.iconView);
            }
            String content = items.get(position).get("proName").toString();
            // In step mode 2, the phone step row shows open or close depending on whether
            // StepService is running; every other row shows the select label.
            if (stepMode == 2 && content.equals(getString(R.string.soft_step))) {
                if (StepService.isRunning) {

                    holder.actionView.setText(R.string.softstep_close);
                } else {

                    holder.actionView.setText(R.string.softstep_open);
                }
            } else
                holder.actionView.setText(R.string.set_select);


            // A new listener is made per bind and captures position, so a recycled view acts on
            // the row it currently shows.
            holder.actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Re-reads the row name at click time and compares it with string resources,
                    // so row identity depends on those texts being distinct.
                    String content = items.get(position).get("proName").toString();
                    // Reset so an earlier choice does not carry into this bind. Only the
                    // scale-with-fat branch sets it again before opening the dialog.
                    bindType = 0;
                    if (content.equals(getString(R.string.setting_device_lovefitAir))) {
                        // Phones without Bluetooth LE stop here with a toast.
                        if (!getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                            Toast.makeText(SportsDevice.this, R.string.ble_not_supported_air, Toast.LENGTH_LONG).show();
                            return; // 不支持BLE
                        }

                        startActivityForResult(new Intent(SportsDevice.this, BlueToothListActivity.class)
                                        .putExtra("devicetypekey", "homepanel_step")
                                        .putExtra("devicetypekeysub", bindType)
                                        .putExtra("from", fromSource),
                                20);

                    } else if (content.equals(getString(R.string.deviceSpo2))) {

                        // The bind method dialog opens only when there is no stored address, or
                        // the stored one is not exactly 17 characters long. With a 17-character
                        // address, the tap only clears foundDevices.
                        foundDevices.clear();
                        String lastfound = deviceStore.getDeviceAddress("bhomepanel_spo2");
                        if (TextUtils.isEmpty(lastfound) || lastfound.length() != 17) {
                            showBindMethodDialog(true, "bhomepanel_spo2", false);
                        }
                    } else if (content.equals(getString(R.string.deviceSugar))) {
                        showBindMethodDialog(true, "ahomepanel_bs", false);
                    } else if (content.equals(getString(R.string.deviceBp))) {
                        showBindMethodDialog(false, "chomepanel_bp", false);
                    } else if (content.equals(getString(R.string.soft_step))) {
                        SensorManager sensorManager =
                                (SensorManager) getSystemService(SENSOR_SERVICE);
                        // Without a hardware step counter there is no choice to offer, so software
                        // step mode 2 is bound directly.
                        if (sensorManager
                                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
                            bindType = 2;
                            finishBind(2);
                        } else {
                            showSoftStepDialog();
                        }

                    } else if (content.equals(getString(R.string.deviceTempe))) {

                        showBindMethodDialog(true, "ehomepanel_c", false);
                    } else if (content.equals(getString(R.string.setting_device_lovefit_scale))) {
                        showBindMethodDialog(true, "ghomepanel_weight", false);
                    } else if (content.equals(getString(R.string.setting_device_lovefit_scale_fat))) {
                        bindType = 1;
                        showBindMethodDialog(true, "ghomepanel_weight", false);
                    } else if (content.equals(getString(R.string.deviceEcg))) {
                        showBindMethodDialog(true, "dhomepanel_ecg", false);
                    } else {
                        // Any row not matched above, such as the automatic-upload step row, uses
                        // scan or manual entry with a check code under "homepanel_step".
                        showBindMethodDialog(false, "homepanel_step", true);
                    }
                }
            });
            return convertView;
        }

        /**
         * Records v as both the step mode and the did of the "homepanel_step" device. For example,
         * v=6 saves did "6" with bindType 3. The type is then reported to the server in the
         * background.
         */
        void finishBind(int v) {
            if (softStepDialog != null && softStepDialog.isShowing()) {
                softStepDialog.dismiss();
            }

            deviceStore.setStepMode(v);
            deviceStore.saveDevice(v + "", "homepanel_step", bindType);
            uploadDeviceType(v);


            // When opened from another flow, every stacked activity is finished, with failures
            // ignored, and the home tabs are started. Otherwise the caller receives RESULT_CODE.
            if (fromSource != null) {
                for (Activity a : ActivityStack.getInstance().getActivities()) {
                    try {
                        a.finish();
                    } catch (Exception e) {
                    }
                }
                Intent intent = new Intent(SportsDevice.this, HomeTabActivity.class);
                startActivity(intent);
            } else {
                setResult(RESULT_CODE);
            }
            finish();
        }
    }

    @Override
    public void onError(final int type, final int outtime) {
    }

    /**
     * Runs on a plain thread; the result is only broadcast, never shown in the UI.
     * "drariroStartService" is sent on status 0 and on any exception, including network or JSON
     * errors, but not on a non-zero status.
     */
    public void uploadDeviceType(final int type) {


        new Thread() {

            @Override
            public void run() {

                // The session is read on the background thread, at send time.
                String session = SettingsStore.getInstance(SportsDevice.this)
                        .getSessionId();
                // LinkedHashMap keeps session before devicetype in the posted form.
                Map<String, String> paramsMap = new LinkedHashMap<String, String>();
                paramsMap.put("session", session);
                paramsMap.put("devicetype", type + "");

                String response;
                try {
                    response = HttpUtil
                            .postForm("https://api.acme.example/index.php/home/user/setUserDeviceType",
                                    paramsMap);
                    JSONObject js = new JSONObject(response);
                    // getInt throws when status is missing, which lands in the catch and still
                    // broadcasts.
                    int status = js.getInt("status");
                    if (status == 0) {
                        Intent intent = new Intent("drariroStartService");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent("drariroStartService");
                    sendBroadcast(intent);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Collects a did, plus a check code for sub devices, then starts a server bind whose reply
     * arrives in onResponse as type 31.
     */
    public void showManualBindDialog(final String type, final boolean isSubDevice) {
        AlertDialog.Builder b = new AlertDialog.Builder(SportsDevice.this);
        b.setTitle("请输入设备信息");
        // Back and outside taps do not close it; only the two buttons do.
        b.setCancelable(false);
        View v = LayoutInflater.from(SportsDevice.this).inflate(R.layout.layout_in_dialog, null);
        final EditText a = (EditText) v.findViewById(R.id.edittext1);
        // Both fields accept digits only.
        a.setInputType(InputType.TYPE_CLASS_NUMBER);

        final EditText b1 = (EditText) v.findViewById(R.id.edittext2);
        b1.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (!isSubDevice) {// 不需要校验码时隐藏第二个输入框
            b1.setVisibility(View.GONE);
        }
        b.setView(v);
        b.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        String did = a.getText().toString();
                        String psd = b1.getText().toString();
                        // For a sub device, both fields are required and checkBindInput must
                        // accept them. bindType is 1 for a "7288" prefix, else 4, and the same
                        // value is sent to the server.
                        if (isSubDevice) {
                            if (TextUtils.isEmpty(did) || TextUtils.isEmpty(psd)) {
                                Snackbar
                                        .make(getContentRoot(), R.string.device_bind_null, Snackbar.LENGTH_SHORT)
                                        .show();

                            } else if (DialogUtils.checkBindInput(getContentRoot(), did, psd)) {
                                progressDialog = DialogUtils.showProgressDialog(SportsDevice.this, true,
                                        getString(R.string.data_wait), null);

                                if (did.startsWith("7288")) {
                                    bindType = 1;
                                } else {
                                    bindType = 4;
                                }
                                ServerApi.setUserDevice(SportsDevice.this, SportsDevice.this, did, psd,
                                        did.startsWith("7288") ? 1 : 4, type);
                            }
                        } else {
                            // For other devices, the did must start with 8281 or 6286 and be
                            // exactly 15 characters: "828100000000001" passes, "8281123" fails.
                            // The check code is derived from the did.
                            if ((did.startsWith("8281") || did.startsWith("6286")) && did.length() == 15) {
                                progressDialog = DialogUtils.showProgressDialog(SportsDevice.this, true,
                                        getString(R.string.data_wait), null);
                                ServerApi.setUserDevice(SportsDevice.this, SportsDevice.this, did,
                                        ServerApi.buildCheckCode(did), 0, type);
                            } else {
                                Toast.makeText(SportsDevice.this, "设备号不匹配", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });
        b.setNegativeButton(R.string.can, null);
        b.create().show();
    }

    /**
     * Offers QR scan, plus either the Bluetooth list when hasUseBluetooth is true or manual entry
     * when it is false. Both started activities use request 20, and the Bluetooth list also
     * receives the type key, the current bindType and the source.
     */
    public void showBindMethodDialog(boolean hasUseBluetooth, final String type, final boolean isSubDevice) {

        AlertDialog.Builder b = new AlertDialog.Builder(SportsDevice.this);
        b.setTitle("你希望使用哪种方式绑定");
        final boolean useBluetooth = hasUseBluetooth;
        b.setItems(new String[]{"扫描二维码", useBluetooth ? "搜索附近蓝牙设备" : "输入序列号"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivityForResult(new Intent(SportsDevice.this, DeviceBindScanActivity.class), 20);
                        break;
                    case 1:
                        if (useBluetooth) {
                            startActivityForResult(new Intent(SportsDevice.this, BlueToothListActivity.class)
                                    .putExtra("devicetypekey", type)
                                    .putExtra("devicetypekeysub", bindType)
                                    .putExtra("from", fromSource), 20);
                        } else {
                            showManualBindDialog(type, isSubDevice);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        b.show();
    }

}
