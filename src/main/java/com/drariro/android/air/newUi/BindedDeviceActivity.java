/*
 * Lists the devices bound in DeviceStore and lets the user unbind each one. onResume rebuilds the
 * shared devices list from the store on every resume and fills each row map with a display name,
 * description and icon chosen from its "key" and "did"; DeviceAdapter then renders those maps.
 * Confirming the unbind dialog sets selectedDevice and picks a path from the key. Later callbacks
 * (onResponse, bindReceiver, timeoutHandler) use selectedDevice to know which row to drop, and
 * they use isPaused to ignore results that arrive while the activity is in the background.
 * progressDialog is shared by every waiting path and is closed by whichever callback runs first.
 */
package com.drariro.android.air.newUi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariro.android.air.AirNewTab;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.SportsDevice;
import com.drariro.android.air.Zxing.UnBindTipsActivity;
import com.drariro.android.air.ble.AirECGService;
import com.drariro.android.air.ble.AirFatService;
import com.drariro.android.air.ble.AirTemperatureService;
import com.drariro.android.air.ble.BleConstants;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.bt.Spo2Service;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.sensor.StepSensorServices;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.lovewalk.bluetooth.service.StepService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists the devices kept in DeviceStore and unbinds them on request. Unbinding takes one of three
 * paths: a server reset answered in onResponse, a device-side confirmation that arrives as a
 * broadcast and is guarded by a timeout, or immediate local removal.
 */
public class BindedDeviceActivity extends BaseActivity implements HttpRequester.ResponseListener{

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private TitleBar titleBar;
    /**
     * Each callback that can end a wait (the receiver, the timeout handler, onResponse and
     * onError) checks isShowing before dismissing, so whichever runs first closes the dialog and
     * the others skip it.
     */
    private ProgressDialog progressDialog;

    /**
     * Persistent record of bound devices: onResume reads it, and every unbind path deletes by the
     * row's "key", so a removed device does not come back on the next resume.
     */
    private DeviceStore deviceStore;
    /**
     * Set only when the user confirms an unbind. Both unbindDevice and onResponse read it to
     * know which row to drop, so unbindDevice needs it non-null.
     */
    private HashMap<String, String> selectedDevice = null;

    /**
     * Starts true and becomes false in onResume. The bind receiver and onResponse act only while
     * it is false, so a confirmation that arrives in the background neither removes the row nor
     * resets settings.
     */
    boolean isPaused = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it can receive broadcasts while the
     * activity is paused; isPaused decides whether the unbind is finished.
     */
    BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.drariro.android.air.ble_ACTION_BIND_EVENT".equals(intent.getAction())) {
                // -111 is the fallback when the extra is missing, so such a broadcast never
                // matches 4 and is ignored.
                int value = intent.getIntExtra("KEY", -111);
                // Only KEY value 4 ends the wait; any other value leaves the progress dialog and
                // the pending timeout running.
                if (value == 4) {
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cancels the pending 8000 ms timeout so the failure dialog cannot appear
                    // after a confirmed unbind.
                    timeoutHandler.removeMessages(0);
                    // If the activity is paused, the dialog and timeout are still cleared, but the
                    // device stays bound and in the list.
                    if(!isPaused) {
                        unbindDevice();
                    }
                }
            }
        }
    };


    // fires when the device did not confirm the unbind in time
    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isShowing check turns the timeout into a no-op once something else has already
            // dismissed the progress dialog.
            if(progressDialog!=null && progressDialog.isShowing())
            {
                progressDialog.dismiss();

                final android.support.v7.app.AlertDialog.Builder builder4 = new android.support.v7.app.AlertDialog.Builder(BindedDeviceActivity.this);
                builder4.setTitle(R.string.warning);
                builder4.setMessage(R.string.unbindfailed);
                // The help button opens UnBindTipsActivity. The row is left in place, so the user
                // can retry the unbind afterwards.
                builder4.setNegativeButton(R.string.set_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(BindedDeviceActivity.this, UnBindTipsActivity.class));
                    }
                });
                builder4.setPositiveButton(R.string.close, null);
                builder4.show();
            }
        }
    };

    /**
     * Backing list for DeviceAdapter. Each entry is a string map holding "key", "did" and an
     * optional "subkey" from the store, plus the display fields "deviceName", "deviceDes",
     * "deviceIcon" and "set" that onResume adds.
     */
    public ArrayList<HashMap<String, String>> devices = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any returning activity with result code 942 shows the
        // bind-success snackbar; the list itself is refreshed by the following onResume.
        if(resultCode == 942) {
            Snackbar.make(getContentRoot(), getString(R.string.device_bind_suc), Snackbar.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_with_recycle_bar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The first listener handles the back button. The second starts SportsDevice for a result
        // with request code 1, which onActivityResult receives.
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BindedDeviceActivity.this, SportsDevice.class), 1);
            }
        });

        titleBar.setTitle(R.string.set_device);
        titleBar.setRightIcon(R.drawable.add_white);

        deviceStore = new DeviceStore(this);
        // The adapter is attached while the list is still empty; rows are filled in onResume,
        // which runs after onCreate.
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drariro.android.air.ble_ACTION_BIND_EVENT");
        // Registration lasts until onDestroy rather than tracking pause and resume, which is why
        // the receiver checks isPaused itself.
        ReceiverUtil.registerForApp(this, bindReceiver, filter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bindReceiver);
    }

    @Override
    public void onPause() {
        // Set before super.onPause so that any callback running afterwards already sees the paused
        // state.
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Clears and reloads on every resume, so devices bound from SportsDevice, or removed by an
        // unbind, are picked up without extra bookkeeping.
        devices.clear();
        devices.addAll(deviceStore.getBoundDevices());
        for (HashMap<String, String> map : devices) {
            // Default icon for keys not matched below. All-digit strings are later loaded by Glide
            // as resource ids, and anything else is loaded as a path or URL.
            map.put("deviceIcon", "2131230952");
            // Every stored row needs a non-null "key", because switching on a null String throws
            // NullPointerException.
            switch (map.get("key")) {
                case "ehomepanel_c":
                    map.put("deviceName", getString(R.string.deviceTempe));
                    map.put("deviceDes", "实时体温监测");
                    map.put("deviceIcon", "2131231131");
                    break;
                case "bhomepanel_spo2":
                    map.put("deviceName", getString(R.string.deviceSpo2));
                    map.put("deviceDes", "实时血氧监测");
                    map.put("deviceIcon", "2131230954");
                    break;
                case "chomepanel_bp":
                    map.put("deviceName", getString(R.string.deviceBp));
                    map.put("deviceDes", "实时血压监测");
                    map.put("deviceIcon", "2131230956");
                    break;
                case "ahomepanel_bs":
                    map.put("deviceName", getString(R.string.deviceSugar));
                    map.put("deviceDes", "实时血糖监测");
                    map.put("deviceIcon", "2131230957");
                    break;
                case "dhomepanel_ecg":
                    map.put("deviceName", getString(R.string.deviceEcg));
                    map.put("deviceDes", "实时心电监测");
                    map.put("deviceIcon", "2131230958");
                    break;
                case "ghomepanel_weight":
                    // A "subkey" of "1" selects the fat-scale name; both branches share the same
                    // description and icon.
                    if("1".equals(map.get("subkey"))) {
                        map.put("deviceName", getString(R.string.setting_device_lovefit_scale_fat));
                        map.put("deviceDes", getString(R.string.setting_device_lovefit_scale_info));
                        map.put("deviceIcon", "2131231421");
                    }else{
                        map.put("deviceName", getString(R.string.setting_device_lovefit_scale));
                        map.put("deviceDes", getString(R.string.setting_device_lovefit_scale_info));
                        map.put("deviceIcon", "2131231421");
                    }
                    break;
            }
            // Step rows are told apart by "did": a colon selects the named Air device, the
            // prefixes 7288 and 7209 select fixed names, and the exact ids "6" and "2" select the
            // step sensor and soft step entries. Any other did keeps only the default icon.
            if("homepanel_step".equals(map.get("key"))) {
                if (map.get("did").contains(":")) {

                    // "set" makes the row clickable in onBindViewHolder, where a tap opens
                    // AirNewTab; no other row gets this key.
                    map.put("set", "1");

                    String hexV = SettingsStore.getInstance(this).getHexVersion() + "";
                    String airName = SettingsStore.getInstance(this).getAirName();

                    map.put("deviceDes", getString(R.string.setting_device_lovefitflame_info));
                    // Starts fetching an image named after airName. The row icon then uses the
                    // local path from getDeviceImagePath, which onBindViewHolder loads with a
                    // circle crop when the path is not all digits.
                    HomeTabActivity.downloadDeviceImage(String.format("http://www.vendor.example/air/deviceimg/imageurl.php?name=%s", airName));
                    System.out.println(HomeTabActivity.getDeviceImagePath());
                    map.put("deviceName", airName);
                    map.put("deviceIcon", HomeTabActivity.getDeviceImagePath());
                }else if (map.get("did").startsWith("7288")) {
                    map.put("deviceName", getString(R.string.setting_device_lovefitflame));
                    map.put("deviceDes", getString(R.string.setting_device_lovefitflame_info));
                    map.put("deviceIcon", "2131231276");
                } else if(map.get("did").startsWith("7209")) {
                    map.put("deviceName", getString(R.string.setting_device_lovefitAnt));
                    map.put("deviceDes", getString(R.string.setting_device_lovefitAnt_info));
                    map.put("deviceIcon", "2131231275");
                } else if("6".equals(map.get("did"))) {
                    map.put("deviceName", getString(R.string.setting_device_stepsensor));
                    map.put("deviceIcon", "2131230949");
                } else if("2".equals(map.get("did"))) {
                    map.put("deviceName", getString(R.string.soft_step));
                    map.put("deviceIcon", "2131231109");
                }

            }


        }
        // A single full refresh after every row is rebuilt, because the list was cleared rather
        // than edited item by item.
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishes the Bluetooth step unbind: it stops BluetoothLeService, removes selectedDevice from
     * the store and the list, and resets the stored air name, hex version and flags. It is called
     * by the receiver after confirmation or directly when the function bit is unset, so
     * selectedDevice must already be set.
     */
    private void unbindDevice() {
        stopService(new Intent(this, BluetoothLeService.class));
        deviceStore.deleteDevice(selectedDevice.get("key"));
        adapter.removeDevice(selectedDevice);
        SettingsStore.getInstance(this).setKsEnabled(false); // 禁用ks
        SettingsStore.getInstance(this).setAirName("");
        SettingsStore.getInstance(this).setHexVersion("");
        SettingsStore.getInstance(this).setWechatPro(false);
        SettingsStore.getInstance(this).setFunFlag(0);
    }


    @Override
    public void onResponse(int action, JSONObject result) {
        // While paused the response is dropped entirely: the dialog stays up and the row is not
        // removed, and the next resume reloads the unchanged store.
        if(isPaused) return;
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only action 296 is handled; any other action just closes the dialog.
        if (action == 296) {
            if (result != null) {
                // A missing status defaults to -1, so only an explicit 0 removes the device.
                // Otherwise the server's "message" is shown, or the generic error string if there
                // is none.
                int status = result.optInt("status", -1);
                if (status == 0) {

                    if(selectedDevice != null) {
                        deviceStore.deleteDevice(selectedDevice.get("key"));
                        adapter.removeDevice(selectedDevice);
                    }

                    Snackbar.make(getContentRoot(), R.string.finish, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(getContentRoot(), result.optString("message", getString(R.string.err)), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A request failure only closes the dialog; the store and the list are untouched, so the same
     * row can be unbound again.
     */
    @Override
    public void onError(int action, int requestCode) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Renders the activity's devices list and owns the unbind dialog. Removals go through
     * removeDevice so that RecyclerView receives item-level notifications.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_binding, parent, false);
            return new DeviceViewHolder(view);
        }

        /**
         * underRow must lie between 0 and the current size, otherwise ArrayList.add throws
         * IndexOutOfBoundsException.
         */
        public void insertDevice(HashMap<String, String> deviceInfo, int underRow) {
            devices.add(underRow, deviceInfo);
            notifyItemInserted(underRow);
        }

        public void removeDevice(HashMap<String, String> deviceInfo) {
            // indexOf compares maps by content. A map that is no longer present gives -1 and is
            // ignored, so removing the same device twice changes nothing the second time.
            int i = devices.indexOf(deviceInfo);
            if(i >= 0) {
                devices.remove(i);
                this.notifyItemRemoved(i);
            }
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            final HashMap<String, String> device = devices.get(position);
            holder.nameView.setText(device.get("deviceName"));
            holder.describeView.setText(device.get("deviceDes"));
            holder.codeView.setText(device.get("did"));


            // Short ids such as "6" or "2" (under 5 characters) hide the code row. A null "did"
            // would throw here.
            if (device.get("did").length()<5) {
                holder.codeLayout.setVisibility(View.GONE);
            }

            // Only step rows whose did contains a colon carry "set", so only they show the arrow
            // and open AirNewTab.
            if((device.get("set")!=null)){
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BindedDeviceActivity.this, AirNewTab.class);
                        startActivity(intent);
                    }
                });
            }

            // Icons set as numeric strings in onResume go through Integer.valueOf as resource ids;
            // the downloaded image path takes the second branch with a 2f circle crop.
            if(TextUtils.isDigitsOnly(device.get("deviceIcon"))) {
                Glide.with(BindedDeviceActivity.this).load(Integer.valueOf(device.get("deviceIcon"))).into(holder.iconView);
            }else {
                Glide.with(BindedDeviceActivity.this).load(device.get("deviceIcon"))
                        .transform(new BitmapTransformation[]{new CircleCropTransform(BindedDeviceActivity.this, 2f, 0f)}).into(holder.iconView);
            }
            // The unbind button only opens a confirmation dialog; nothing changes unless the
            // positive button is pressed.
            holder.changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder normalDialog = new AlertDialog.Builder(BindedDeviceActivity.this);
                    normalDialog.setTitle(R.string.warning);
                    normalDialog.setMessage(R.string.unbind_device);
                    normalDialog.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Stored before any branch runs, because onResponse and
                                        // unbindDevice, which run later, read it to find the row
                                        // to remove.
                                        selectedDevice = device;
                                        int flag = -1;
                                        // Maps the row's key to a path number. An unlisted key
                                        // leaves flag at -1, matches no case below, and falls
                                        // through to the immediate local removal after the try
                                        // block.
                                        switch (device.get("key")) {
                                            case "chomepanel_bp":
                                                flag = 0;
                                                break;
                                            case "homepanel_step":
                                                flag = 1;
                                                break;
                                            case "bhomepanel_spo2":
                                                flag = 2;
                                                break;
                                            case "ehomepanel_c":
                                                flag = 3;
                                                break;
                                            case "dhomepanel_ecg":
                                                flag = 4;
                                                break;
                                            case "ghomepanel_weight":
                                                flag = 5;
                                                break;
                                        }

                                        switch (flag){
                                            // Blood pressure: the row is removed only in
                                            // onResponse after the server reset succeeds, so this
                                            // case returns before the common removal.
                                            case 0:
                                                progressDialog = DialogUtils.showProgressDialog(BindedDeviceActivity.this, true, getString(R.string.data_wait), null);
                                                ServerApi.resetUserDevice(BindedDeviceActivity.this, BindedDeviceActivity.this, device.get("did"), ServerApi.buildCheckCode( device.get("did")));
                                                return;
                                            case 1:
                                                String did = device.get("did");
                                                // Ids starting with "728" or "720" (this covers the
                                                // 7288 and 7209 rows named in onResume) use the same
                                                // server reset as case 0 and wait for onResponse.
                                                if (did.startsWith("728") ||did.startsWith("720")) {
                                                    progressDialog = DialogUtils.showProgressDialog(BindedDeviceActivity.this, true, getString(R.string.data_wait), null);
                                                    ServerApi.resetUserDevice(BindedDeviceActivity.this, BindedDeviceActivity.this, device.get("did"), ServerApi.buildCheckCode(device.get("did")));

                                                }else if (did.contains(":")) {
                                                    // the device confirms the unbind itself; wait for its broadcast
                                                    if (SettingsStore.getInstance(BindedDeviceActivity.this).isFunFlagBitSet(BleConstants.FUN_FLAG_UNBIND)) {

                                                        // Clears any earlier timeout before arming a new
                                                        // one, so only the newest 8000 ms countdown can show
                                                        // the failure dialog.
                                                        timeoutHandler.removeMessages(0);
                                                        timeoutHandler.sendEmptyMessageDelayed(0,8000);

                                                        progressDialog = DialogUtils.showProgressDialog(BindedDeviceActivity.this, true, getString(R.string.data_wait), null);
                                                        // After this request the code waits for the
                                                        // bind-event broadcast with KEY 4, which
                                                        // bindReceiver turns into unbindDevice; if none
                                                        // arrives within 8000 ms, timeoutHandler reports
                                                        // failure.
                                                        BluetoothLeService.sendNfcCardRequest(BindedDeviceActivity.this);
                                                    } else {
                                                        // Without the unbind function bit there is no wait,
                                                        // and the device is unbound locally at once.
                                                        unbindDevice();
                                                    }
                                                } else {
                                                    // Each service is stopped inside its own try, so a
                                                    // failure stopping one still lets the other stop and
                                                    // the removal continue.
                                                    try {
                                                        stopService(new Intent(BindedDeviceActivity.this, StepSensorServices.class));
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        stopService(new Intent(BindedDeviceActivity.this, StepService.class));
                                                    } catch (Exception e) {
                                                    }
                                                    // Repeats the common removal steps at the end of the
                                                    // handler, because this case returns before reaching
                                                    // them.
                                                    SettingsStore.getInstance(BindedDeviceActivity.this).saveSetting("0", device.get("key"));
                                                    deviceStore.deleteDevice(device.get("key"));
                                                    adapter.removeDevice(device);
                                                }

                                                // Every step path returns here, so the shared
                                                // removal below never runs a second time for step
                                                // devices.
                                                return;
                                            // Cases 2 to 5 only stop the matching service and then
                                            // break, leaving the settings, store and list update
                                            // to the lines after the try block.
                                            case 2:
                                                stopService(new Intent(BindedDeviceActivity.this, Spo2Service.class));
                                                break;
                                            case 3:
                                                stopService(new Intent(BindedDeviceActivity.this, AirTemperatureService.class));
                                                break;
                                            case 4:
                                                stopService(new Intent(BindedDeviceActivity.this, AirECGService.class));
                                                break;
                                            case 5:
                                                stopService(new Intent(BindedDeviceActivity.this, AirFatService.class));
                                                break;
                                        }
                                    } catch (Exception e){
                                        // Any exception is only logged, and execution still
                                        // reaches the local removal below, even if it was thrown
                                        // inside a server or Bluetooth branch.
                                        e.printStackTrace();
                                    }
                                    // Reached for spo2, temperature, ECG, weight and unlisted
                                    // keys: the row leaves the settings, the store and the list at
                                    // once, with no server call or confirmation.
                                    SettingsStore.getInstance(BindedDeviceActivity.this).saveSetting("0", device.get("key"));
                                    deviceStore.deleteDevice(device.get("key"));
                                    adapter.removeDevice(device);
                                }
                            });
                    normalDialog.setNegativeButton(R.string.cancel, null);
                    normalDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Looks up the row's views once per inflated item, so each onBindViewHolder call only
         * fills them in.
         */
        class DeviceViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView nameView;
            TextView codeView;
            LinearLayout codeLayout;
            TextView describeView;
            TextView changeView;
            View arrowView;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                arrowView = itemView.findViewById(R.id.list_arrow);
                codeLayout = (LinearLayout) itemView.findViewById(R.id.linear_code);
                iconView = (ImageView) itemView.findViewById(R.id.img_set_device);
                nameView = (TextView) itemView.findViewById(R.id.name_set_device);
                codeView = (TextView) itemView.findViewById(R.id.code);
                describeView = (TextView) itemView.findViewById(R.id.describe_set_device);
                changeView = (TextView) itemView.findViewById(R.id.change_device);
            }
        }
    }
}
