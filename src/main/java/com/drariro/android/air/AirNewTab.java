/*
 * Settings screen for a Bluetooth device. It shows the device's connection state, signal, battery,
 * name and firmware version, plus a grid of feature tiles that switch or configure device
 * functions. A broadcast receiver brings in status and config data. It writes the connection
 * statics that HomeTabActivity shares and refreshes the labels. rebuildItems turns SettingsStore
 * values into tile maps, and ItemAdapter binds those maps to the grid. Tile taps go through
 * handleItemClick, which saves the new setting and sends a CONFIG_WRITE broadcast whose "type"
 * extra selects the command; a write acknowledgement closes the progress dialog. Once the device
 * reports its version, the screen asks the server about newer firmware, which can also be picked
 * from local storage before FileUpdateActivity opens.
 */
package com.drariro.android.air;

import android.Manifest;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.air.ble.ConfigTag;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.ble.BleConstants;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.HttpRequester.ResponseListener;
import com.drariro.android.air.newUi.AlarmActivity;
import com.drariro.android.air.newUi.WechatBindActivity;
import com.drariro.android.air.simple.SyncQQHealth;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.FileDownloader;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AirNewTab extends BaseActivity implements View.OnClickListener {
    /**
     * Values of each tile's "key" entry. The switch in handleItemClick matches "card" and "bind"
     * as literal strings, so these constants and those cases must stay equal.
     */
    public static final String KEY_TURN_OFF = "turn_off";
    public static final String KEY_CARD = "card";
    public static final String KEY_BIND = "bind";
    private ImageView iconView;
    /**
     * Counts taps on the device image. The listener compares the value before incrementing, so
     * taps one to nine see 0 to 8, and the tenth sees 9 and resets the count.
     */
    int tapCount = 0;
    private TextView batteryView;
    private String version;
    private ProgressDialog waitDialog;
    private TextView rssiView;
    private TextView nameView;
    private TextView versionView;
    private SharedPreferences prefs;
    /**
     * Starts true, so showUpdateDialog ignores server results until the first onResume; onPause
     * sets it back.
     */
    boolean paused = true;
    private TextView connectView;
    /**
     * Copy of HomeTabActivity.deviceConnected taken at the last rebuildItems. The status broadcast
     * keeps rebuilding tiles only while this copy is false.
     */
    boolean deviceConnected = false;
    private SettingsStore settings;
    /**
     * Anti-lost delay in the range 3..60, set by the seek bar in showDelayDialog and saved by
     * saveDelay.
     */
    int delay = 3;
    private TextView guideView;
    private RecyclerView recyclerView;
    /**
     * Tile models, shared by reference with ItemAdapter. Each map holds name, key, needconnect
     * ("1" or "0"), icon0/icon1 drawable ids and status (0 or 1).
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private ItemAdapter adapter;

    /**
     * Handles the three actions registered in onCreate: connection and signal status, a config
     * read from the device, and a config write acknowledgement.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS")) {
                // These statics are shared with HomeTabActivity and read again by onCreate and
                // handleItemClick. Missing extras fall back to 0, so a broadcast without "status"
                // counts as disconnected.
                HomeTabActivity.deviceConnected = intent.getIntExtra("status", 0) == 1;
                HomeTabActivity.rssiC = intent.getIntExtra("rssi_c", 0);
                HomeTabActivity.rssiA = intent.getIntExtra("rssi_a", 0);
                HomeTabActivity.deviceBattery = intent.getIntExtra("device_battery", 0);


                // While disconnected, the labels show placeholders instead of the last stored
                // signal and battery values.
                if (connectView != null) {
                    if (!HomeTabActivity.deviceConnected) {
                        connectView.setText(getString(R.string.device_status_off));
                    } else {
                        connectView.setText(getString(R.string.device_status_on));
                    }
                }
                if (rssiView != null) {
                    if (!HomeTabActivity.deviceConnected) {
                        rssiView.setText("-/-");
                    } else {
                        rssiView.setText(HomeTabActivity.rssiC + "/" + HomeTabActivity.rssiA);
                    }
                }
                if (batteryView != null) {
                    if (!HomeTabActivity.deviceConnected) {
                        batteryView.setText("--%");
                    } else {
                        batteryView.setText(HomeTabActivity.deviceBattery + "%");
                    }
                }
                connectView.setEnabled(true);
                // Uses the copy saved by the last rebuild, so tiles are rebuilt on every status
                // broadcast until one rebuild has seen the device connected.
                if (!deviceConnected)
                    rebuildItems(settings.getHexVersion());
            }
            if (action.equals("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK")) {
                // Closes the progress dialog that handleItemClick or the alarm dialog opened
                // before sending a write.
                if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
            } else if (action.equals("com.drariro.android.air.ble_READ_CONFIG")) {
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> responseData = (HashMap<String, Object>) intent.getSerializableExtra("KEY");
                    version = responseData.get(ConfigTag.TAG_SOFTWARE_VEERSION).toString();
                    versionView.setText(getString(R.string.hard_version) + version);
                    // The heart-rate flag is stored only when the device reports it, so the heart
                    // tile built next reflects the device's own setting.
                    if (responseData.containsKey(ConfigTag.TAG_HEARTRATE_AUTO_WORK)) {
                        boolean working = (boolean) responseData.get(ConfigTag.TAG_HEARTRATE_AUTO_WORK);
                        settings.setHeartOpen(working);
                    }
                    // Rebuilds tiles for the reported version, then checks the server without a
                    // wait dialog, so an automatic check opens a dialog only when an update
                    // exists.
                    rebuildItems(version);
                    checkUpgrade(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reconnect:
                // Asks for a reconnect only when Bluetooth exists, is switched on and the device
                // is not connected; an enabled adapter with a connected device does nothing.
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = null;
                if (bluetoothManager != null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
                if (mBluetoothAdapter == null)

                {
                    // Device does not support Bluetooth
                    return;
                }
                if (!mBluetoothAdapter.isEnabled())

                {
                    Toast.makeText(this, getString(R.string.ble_open), Toast.LENGTH_SHORT).show();
                } else if (!HomeTabActivity.deviceConnected) {
                    Toast.makeText(this, getString(R.string.air_connecting_device),
                            Toast.LENGTH_SHORT).show();
                    // The MANAGE broadcast with type 1 is sent after the toast telling the user a
                    // connection attempt has started.
                    Intent intent = new Intent();
                    intent.setAction("com.drariro.android.air.ble.LovefitAir.MANAGE");
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                }
                break;
            case R.id.toguide:
                Intent intent = new Intent(this, AirHelp.class);
                // The guide address is built from stored settings and handed to AirHelp in extra
                // "url".
                intent.putExtra("url", HttpUtil.getGuideUrl(settings));
                startActivity(intent);
                break;
            case R.id.checkupdatenow:
                // Passing true shows a wait dialog and also reports when no update exists.
                checkUpgrade(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothLeService.restartService(this);
        setContentView(R.layout.newui_airtab);

        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        // Four tiles per row; nested scrolling is off so the grid moves with its scrolling parent.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setNestedScrollingEnabled(false);

        rssiView = (TextView) findViewById(R.id.rssi);
        iconView = (ImageView) findViewById(R.id.icon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // every tenth tap opens the local firmware file picker
                if (tapCount++ >= 9) {
                    tapCount = 0;
                    showHexFilePicker();
                }
            }
        });
        batteryView = (TextView) findViewById(R.id.battery);
        batteryView.setTypeface(DrariroApplication.typeface);
        nameView = (TextView) findViewById(R.id.pro_name);
        versionView = (TextView) findViewById(R.id.version);
        guideView = (TextView) findViewById(R.id.toguide);
        TextView check = (TextView) findViewById(R.id.check);
        findViewById(R.id.checkupdatenow).setOnClickListener(this);
        connectView = (TextView) findViewById(R.id.connect);
        // Initial labels come from the statics the status broadcast last wrote; the receiver
        // overwrites them as new status arrives.
        if (HomeTabActivity.deviceConnected) {
            connectView.setText(R.string.device_status_on);
        } else {
            connectView.setText(R.string.device_status_off);
        }
        findViewById(R.id.reconnect).setOnClickListener(this);

        batteryView.setText(HomeTabActivity.deviceBattery + "%");

        IntentFilter filter = new IntentFilter();
        TitleBar bar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, null);
        guideView.setOnClickListener(this);
        // settings is assigned before the receiver is registered because every broadcast branch
        // reads it.
        settings = SettingsStore.getInstance(this);
        bar.setLeftIcon(R.drawable.ic_top_arrow);
        bar.setTitle(R.string.setting_preference);

        filter.addAction("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS");
        filter.addAction("com.drariro.android.air.ble_READ_CONFIG");
        filter.addAction("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK");
        ReceiverUtil.registerForApp(this, receiver, filter);

        settings = SettingsStore.getInstance(this);
        // MODE_MULTI_PROCESS makes these preferences reload changes made by another process. Their
        // values serve as defaults for several SettingsStore reads.
        prefs = getSharedPreferences("air",
                MODE_PRIVATE | MODE_MULTI_PROCESS);
        // The adapter starts with an empty list; tiles appear after the delayed rebuild in
        // onResume or the first status broadcast.
        adapter = new ItemAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Binds each tile map to a grid cell and sends short and long taps to handleItemClick. That
     * method and the social binding dialog also live in this class.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private ArrayList<HashMap<String, Object>> items;

        public ItemAdapter(ArrayList<HashMap<String, Object>> list) {
            items = list;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            final HashMap<String, Object> item = items.get(position);
            if (item.containsKey("icon0") && item.containsKey("status")) {
                // Status is compared as text because toggles store it as an Integer. Status 1
                // picks icon1, anything else picks icon0, and the stored drawable id is parsed
                // back to an int.
                holder.icon.setImageResource(Integer.valueOf(item.get("1".equals(item.get("status").toString()) ? "icon1" : "icon0").toString()));
            }
            if (item.containsKey("name")) {
                holder.title.setText(item.get("name").toString());
            }
            if (item.containsKey("status")) {
                boolean status = "1".equals(item.get("status").toString());
            }
            // Both listeners capture this row's map and position, so a toggle changes the same map
            // that items holds.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(item, false, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleItemClick(item, true, position);
                    return true;
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newui_airtab_item, parent, false);
            return new ItemViewHolder(view);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;

            public ItemViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.text);
            }
        }

        /**
         * Offers two account bindings side by side, each built from the home_layout_more cell.
         * Choosing one dismisses the dialog and opens its binding activity.
         */
        private void showSocialBindDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(AirNewTab.this);
            builder.setTitle(R.string.sport_bind);
            LinearLayout layout = new LinearLayout(AirNewTab.this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            View wechat = LayoutInflater.from(AirNewTab.this)
                    .inflate(R.layout.home_layout_more, null);
            TextView tv = (TextView) wechat.findViewById(R.id.text);
            tv.setText(R.string.sync_wx);
            ImageView iv = (ImageView) wechat.findViewById(R.id.icon);
            iv.setImageResource(R.drawable.icon);
            layout.addView(wechat);
            View qq = LayoutInflater.from(AirNewTab.this).inflate(
                    R.layout.home_layout_more, null);
            TextView qqtv = (TextView) qq.findViewById(R.id.text);
            qqtv.setText(R.string.health_qq);
            ImageView qqiv = (ImageView) qq.findViewById(R.id.icon);
            qqiv.setImageResource(R.drawable.icon_3rd_bind_qq);
            layout.addView(qq);
            builder.setView(layout);
            // Created before the listeners are attached so that they can dismiss it.
            final AlertDialog dialog = builder.create();
            wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(AirNewTab.this, WechatBindActivity.class));
                }
            });
            qq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(AirNewTab.this, SyncQQHealth.class));
                }
            });
            dialog.show();
        }

        /**
         * Applies a tile tap. Toggles flip status between 0 and 1, save it in SettingsStore and,
         * for device features, send a config broadcast. Long taps open help or setup dialogs
         * instead.
         */
        void handleItemClick(HashMap<String, Object> item, boolean isLongClick, int position) {
            // A tile without a key is only redrawn.
            if (!item.containsKey("key") || item.get("key") == null) {
                adapter.notifyDataSetChanged();
                return;
            }
            // needconnect is stored as the String "1" or "0". Short taps on "1" tiles need a live
            // connection and open a wait dialog that the write acknowledgement closes. Long taps
            // skip both because they only open dialogs.
            boolean isConnectNeed = "1".equals(item.get("needconnect"));
            if (isConnectNeed && !isLongClick) {
                if (!HomeTabActivity.deviceConnected) {
                    Toast.makeText(AirNewTab.this, getString(R.string.device_status_off),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                waitDialog = DialogUtils.showProgressDialog(AirNewTab.this, true,
                        getString(R.string.data_wait), null);
            }
            switch (item.get("key").toString()) {
                case "heart_open":
                    // 1 - status flips the toggle: 0 becomes 1 and 1 becomes 0. Writing it back
                    // into the map makes the refresh below show the other icon.
                    int heartOpen = 1 - Integer.valueOf(item.get("status").toString());
                    item.put("status", heartOpen);
                    BluetoothLeService.sendHeartRateAutoWork(AirNewTab.this,heartOpen == 1);
                    settings.setHeartOpen(heartOpen == 1);
                    break;
                case "bind":
                    showSocialBindDialog();
                    break;
                case "card":
                    // The card tile needs a connection but sends no write, so no acknowledgement
                    // will come; the wait dialog is closed here instead.
                    if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                    startActivity(new Intent(AirNewTab.this, PayActivity.class));
                    break;
                case KEY_TURN_OFF:
                    showTurnOffDialog();
                    break;
                case "air_antilost":
                    if (isLongClick) {
                        showDelayDialog();
                    } else {
                        int bluetoothRemindStatus = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", bluetoothRemindStatus);

                        // Anti-lost on/off goes to the device as the single parameter of a type 88
                        // write.
                        int[] params = new int[1];
                        params[0] = bluetoothRemindStatus;
                        sendRawConfig(params);
                        settings.setAntiLost(bluetoothRemindStatus == 1);
                    }
                    break;
                case "airii_wechat":
                    startActivity(new Intent(AirNewTab.this, NotificationHelpActivity.class)
                            .putExtra(NotificationHelpActivity.isAir2Extra, true));
                    break;
                case "app_ctrl":
                    startActivity(new Intent(AirNewTab.this, NotificationHelpActivity.class));
                    break;
                case "findphone_ctrl":
                    if (isLongClick) {
                        showFindPhoneTest();
                    } else {

                        // Status is 1 for any non-zero stored mode. A tap on mode 2 therefore
                        // stores 0, and the next tap stores 1, not 2.
                        int findCtrlStatuts = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", findCtrlStatuts);
                        settings.setFindphoneCtrl(findCtrlStatuts);
                        // After saving the mode, checks the overlay permission. When it is
                        // missing, a snackbar offers a shortcut to the system overlay settings for
                        // this package.
                        boolean authpassed = (ContextCompat.checkSelfPermission(AirNewTab.this,
                                Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED);
                        if (!authpassed) {
                            Snackbar.make(recyclerView, R.string.view_above_windows,
                                    Snackbar.LENGTH_LONG).setAction(R.string.toauth, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                    break;
                case "call_ctrl":
                    if (isLongClick) {
                        showMessageDialog("来电提醒说明", "该功能需要手机上可能存在的安全软件给予权限");
                    } else {
                        int callRemindStatus = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", callRemindStatus);
                        // Comparing the text form with "1" gives true exactly when the new status
                        // is 1.
                        settings.setCallCtrl("1".equals(callRemindStatus + ""));
                    }
                    break;
                case "sms_ctrl":
                    if (isLongClick) {
                        showMessageDialog("短信提醒说明", "该功能需要手机上可能存在的安全软件给予权限");
                    } else {
                        int smsCtrlStatuts = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", smsCtrlStatuts);
                        settings.setSmsCtrl("1".equals(smsCtrlStatuts + ""));
                    }
                    break;
                case "hand_ctrl":
                    if (isLongClick) {
                        showMessageDialog("抬腕显示说明", "1、佩戴手环，抬手是屏幕会自动点亮方便查看时间\n2、正确链接手环后即可打开/关闭此项");
                    } else {
                        int handStatus = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", handStatus);
                        settings.setHandLight(handStatus == 1);
                        // The hand-raise state is sent together with the locale flag in a type 89
                        // write.
                        sendLanguageConfig(handStatus);
                    }
                    break;
                case "air_alarm_one":
                    startActivity(new Intent(AirNewTab.this, AlarmActivity.class));
                    break;
                case "air_alarm_two":
                    if (isLongClick) {
                        // Long tap edits alarm two's time and days; position lets that dialog
                        // retitle this tile.
                        showAlarmSetDialog(2, position);
                    } else {
                        int alarm2on = 1 - Integer.valueOf(item.get("status").toString());
                        item.put("status", alarm2on);
                        settings.setBooleanValue("air_alarm_two_status", alarm2on == 1);
                        // sendAlarms always packs both alarms, so toggling alarm two also resends
                        // alarm one's stored values.
                        sendAlarms();
                    }
                    break;
            }
            // Redraws the grid so a flipped status shows its other icon.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onPause() {
        // Marks the screen hidden so that late update results open no dialog.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameView.setText(settings.getAirName());

        // Shows the stored version until a config read from the device replaces version.
        version = SettingsStore.getInstance(this).getHexVersion();
        versionView.setText(getString(R.string.hard_version) + version);
        paused = false;
        try {
            Glide.with(this).load(HomeTabActivity.getDeviceImagePath()).into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the tiles 500 ms after resuming, on the main thread because the Handler is
        // created here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rebuildItems(settings.getHexVersion());
            }
        }, 500);
    }

    /**
     * Packs both alarms into one type 7 write. params holds [on1, hour1, minute1, on2, hour2,
     * minute2], and the week strings travel as extras. For example, alarm one on at "07:45" gives
     * 1, 7, 45. A missing value means enabled at "09:00". A missing week string falls back to the
     * older preference, then to "0-1-1-1-1-1-0".
     */
    private void sendAlarms() {
        int value1 = settings.getBooleanValue("air_alarm_one_status", true) ? 1 : 0;
        int value2 = settings.getBooleanValue("air_alarm_two_status", true) ? 1 : 0;
        String alarm1 = settings.getValueOrDefault("air_alarm_one_value", "09:00");
        String alarm2 = settings.getValueOrDefault("air_alarm_two_value", "09:00");
        String week1 = settings.getStoredOrDefault("air_alarm_one_week", prefs
                .getString("week1", "0-1-1-1-1-1-0"));
        String week2 = settings.getStoredOrDefault("air_alarm_two_week", prefs
                .getString("week2", "0-1-1-1-1-1-0"));
        int[] params = new int[6];
        try {
            // Splitting "HH:mm" at ':' gives the hour, then the minute; a time that doesn't parse
            // throws into the catch.
            String[] alarms = alarm1.split(":");
            params[0] = value1;
            params[1] = Integer.parseInt(alarms[0]);
            params[2] = Integer.parseInt(alarms[1]);
        } catch (Exception e) {
            params[3] = 0;
            params[4] = 8;
            params[5] = 30;
            e.printStackTrace();
        }
        try {
            String[] alarms = alarm2.split(":");
            params[3] = value2;
            params[4] = Integer.parseInt(alarms[0]);
            params[5] = Integer.parseInt(alarms[1]);
        } catch (Exception e) {
            params[3] = 0;
            params[4] = 8;
            params[5] = 30;
            e.printStackTrace();
        }

        sendAlarmConfig(params, week1, week2);
    }

    /**
     * Maps the 3..60 delay onto the seek bar's 0..100 progress and back; the value is saved only
     * when the user confirms. Delay 3 gives progress 0 and delay 60 gives 100. Progress 50 gives
     * (int)(0.5 * 57) + 3 = 31.
     */
    private void showDelayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.lost_delay, null);
        SeekBar seekbar = (SeekBar) v.findViewById(R.id.seekbar);
        // The stored delay defaults to the older "air_delay" preference, and that in turn to 3.
        delay = settings.getAntilostDelay(prefs.getInt("air_delay", 3));
        seekbar.setProgress((int) (((delay - 3) / (60.0f - 3)) * 100));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Truncating toward zero keeps the result within 3..60 for any progress from 0 to
                // 100.
                delay = (int) ((progress / 100.0f) * (60 - 3)) + 3;
            }
        });
        v.setBackgroundColor(getResources().getColor(R.color.title_bar));
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDelay();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }


    /**
     * The device is powered off only after the user confirms in this dialog.
     */
    void showTurnOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.turnoff);
        builder.setMessage(R.string.turnoffmsg);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.turnoff, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPowerOff();
            }
        });
        builder.create().show();
    }

    /**
     * Lists .hex files, in any letter case, in the external Downloads directory, creating it first
     * when absent. The chosen file's absolute path goes to FileUpdateActivity in the same "url"
     * extra that downloaded updates use.
     */
    void showHexFilePicker() {
        final File downloadDir = new File(Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists()) downloadDir.mkdirs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(downloadDir.getAbsolutePath());
        final String[] names = downloadDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toUpperCase().endsWith(".HEX");
            }
        });
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(AirNewTab.this, names[which], Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AirNewTab.this, FileUpdateActivity.class);
                intent.putExtra("url", downloadDir.getAbsolutePath() + File.separator + names[which]);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Recreates every tile from SettingsStore and refills items in display order. The firmware
     * version string s decides which notification, anti-lost and heart tiles appear.
     */
    private void rebuildItems(String s) {
        // A null s leaves the version label untouched; an empty s is replaced by the stored hex
        // version for the checks below.
        if (s != null) ((TextView) findViewById(R.id.version)).setText(getString(R.string.hard_version) + s);
        if (TextUtils.isEmpty(s)) {
            s = "" + settings.getHexVersion();
        }
        // The temp3 view stays hidden while no version is known.
        findViewById(R.id.temp3).setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        // Mode 2, 1 or 0 chooses the tile name, and the status is 1 for any non-zero mode.
        int findphone = settings.getFindphoneCtrl(1);
        HashMap<String, Object> findphone_ctrl = new HashMap<>();
        if (findphone == 2) {
            findphone_ctrl.put("name", "遥控拍照");
        } else if (findphone == 1) {
            findphone_ctrl.put("name", getString(R.string.divice_preference_call));
        } else if (findphone == 0) {
            findphone_ctrl.put("name", "控制选项");
        }

        findphone_ctrl.put("value", findphone);
        findphone_ctrl.put("key", "findphone_ctrl");
        findphone_ctrl.put("needconnect", "0");
        findphone_ctrl.put("icon1", R.drawable.phone_on);
        findphone_ctrl.put("icon0", R.drawable.phone_off);

        if (findphone != 0) {
            findphone_ctrl.put("status", 1);
        } else {
            findphone_ctrl.put("status", 0);
        }


        // Each toggle reads SettingsStore, using the older "air" preference value or a fixed value
        // as its default.
        boolean incall = settings.isCallCtrlEnabled(prefs.getBoolean("set_isremind_call", true));
        HashMap<String, Object> call_ctrl = new HashMap<>();
        call_ctrl.put("name", getString(R.string.divice_preference_callremind));
        call_ctrl.put("key", "call_ctrl");
        call_ctrl.put("needconnect", "0");
        call_ctrl.put("icon1", R.drawable.call_on);
        call_ctrl.put("icon0", R.drawable.call_off);


        if (incall) {
            call_ctrl.put("status", 1);
        } else {
            call_ctrl.put("status", 0);
        }


        boolean insms = settings.isSmsCtrlEnabled(prefs.getBoolean("set_isremind_msg", true));
        HashMap<String, Object> sms_ctrl = new HashMap<>();
        sms_ctrl.put("name", getString(R.string.divice_preference_msgremind));
        sms_ctrl.put("key", "sms_ctrl");
        sms_ctrl.put("needconnect", "0");
        sms_ctrl.put("icon1", R.drawable.sms_on);
        sms_ctrl.put("icon0", R.drawable.sms_off);

        if (insms) {
            sms_ctrl.put("status", 1);
        } else {
            sms_ctrl.put("status", 0);
        }

        boolean app = settings.isAppCtrlEnabled(true);
        HashMap<String, Object> app_ctrl = new HashMap<>();
        app_ctrl.put("name", getString(R.string.app_notification_manager));
        app_ctrl.put("key", "app_ctrl");
        app_ctrl.put("icon1", R.drawable.app_on);
        app_ctrl.put("needconnect", "0");
        app_ctrl.put("icon0", R.drawable.app_on);

        if (app) {
            app_ctrl.put("status", 1);
        } else {
            app_ctrl.put("status", 0);
        }

        // The card tile has no on/off state; tapping it only opens PayActivity.
        HashMap<String, Object> cards = new HashMap<>();
        cards.put("name", "我的卡片");
        cards.put("key", KEY_CARD);
        cards.put("icon1", R.drawable.home_card);
        cards.put("needconnect", "1");
        cards.put("icon0", R.drawable.home_card);
        cards.put("status", 0);


        boolean airiiwechat = settings.isAirIiWechat(false);
        HashMap<String, Object> airiiwechat_ctrl = new HashMap<>();
        airiiwechat_ctrl.put("name", getString(R.string.divice_preference_mmremind));
        airiiwechat_ctrl.put("key", "airii_wechat");
        airiiwechat_ctrl.put("needconnect", "0");
        airiiwechat_ctrl.put("icon1", R.drawable.app_on);
        airiiwechat_ctrl.put("icon0", R.drawable.app_on);

        if (airiiwechat) {
            airiiwechat_ctrl.put("status", 1);
        } else {
            airiiwechat_ctrl.put("status", 0);
        }


        boolean handlight = settings.isHandLight(true);
        HashMap<String, Object> hand = new HashMap<>();
        hand.put("name", getString(R.string.handup));
        hand.put("key", "hand_ctrl");
        hand.put("needconnect", "1");
        hand.put("icon1", R.drawable.hand_on);
        hand.put("icon0", R.drawable.hand_off);

        if (handlight) {
            hand.put("status", 1);
        } else {
            hand.put("status", 0);
        }

        boolean antilost = settings.isAntiLostEnabled(false);
        HashMap<String, Object> antilift_ctrl = new HashMap<>();
        antilift_ctrl.put("name", getString(R.string.divice_preference_antilost));
        antilift_ctrl.put("key", "air_antilost");
        antilift_ctrl.put("needconnect", "1");
        antilift_ctrl.put("icon1", R.drawable.lost_on);
        antilift_ctrl.put("icon0", R.drawable.lost_off);

        if (antilost) {
            antilift_ctrl.put("status", 1);
        } else {
            antilift_ctrl.put("status", 0);
        }
        HashMap<String, Object> clock1 = new HashMap<>();
        clock1.put("name", getString(R.string.novoice_alarm));
        clock1.put("key", "air_alarm_one");
        clock1.put("needconnect", "0");
        clock1.put("icon1", R.drawable.alarm_on);
        clock1.put("icon0", R.drawable.alarm_on);
        clock1.put("status", 0);

        HashMap<String, Object> bindSport = new HashMap<>();
        bindSport.put("name", getString(R.string.sport_bind));
        bindSport.put("key", KEY_BIND);
        bindSport.put("needconnect", "0");
        bindSport.put("icon1", R.drawable.bind_sos);
        bindSport.put("icon0", R.drawable.bind_sos);
        bindSport.put("status", 0);

        HashMap<String, Object> turnOffDevice = new HashMap<>();
        turnOffDevice.put("name", getString(R.string.turnoff));
        turnOffDevice.put("key", KEY_TURN_OFF);
        turnOffDevice.put("icon1", R.drawable.turnoff);
        turnOffDevice.put("needconnect", "0");
        turnOffDevice.put("icon0", R.drawable.turnoff);
        turnOffDevice.put("status", 0);

        // Cleared and refilled in place, not replaced, because the adapter holds this same list.
        items.clear();
        items.add(call_ctrl);
        items.add(sms_ctrl);

        // Version checks ignore case, and "AIRIII" must be excluded because it also contains
        // "AIRII". "AirII v1.0" adds the airii_wechat tile. "AIRIII v2" or a version without "AIR"
        // adds app_ctrl only when isKsSupported is false. Any other "AIR" version adds neither
        // tile.
        if (!TextUtils.isEmpty(s) && !s.toUpperCase().contains("AIRIII") && s.toUpperCase().contains("AIRII")) {
            items.add(airiiwechat_ctrl);
        } else if (TextUtils.isEmpty(s) || s.toUpperCase().contains("AIRIII") || !s.toUpperCase().contains("AIR")) {
            if (!settings.isKsSupported() && !TextUtils.isEmpty(s)) {
                items.add(app_ctrl);
            }
        }

        // With isKsSupported, the app and card tiles are added here, which is why the branch above
        // skips app_ctrl in that case.
        if (settings.isKsSupported()) {
            items.add(app_ctrl);
            items.add(cards);
        }
        items.add(findphone_ctrl);
        // Versions containing "7250" get no anti-lost tile.
        if (!s.contains("7250"))
            items.add(antilift_ctrl);
        items.add(hand);
        items.add(clock1);
        items.add(bindSport);
        // Snapshot that the status broadcast handler checks before rebuilding.
        deviceConnected = HomeTabActivity.deviceConnected;
        boolean isHeartOpen = settings.isHeartOpen();
        HashMap<String, Object> heartOpen = new HashMap<>();
        heartOpen.put("name", getString(R.string.device_heart_open));
        heartOpen.put("key", "heart_open");
        heartOpen.put("needconnect", "1");
        heartOpen.put("icon1", R.drawable.heart_on);
        heartOpen.put("icon0", R.drawable.heart_off);
        if (isHeartOpen) {
            heartOpen.put("status", 1);
        } else {
            heartOpen.put("status", 0);
        }
        // The heart tile appears only when the device-type flag bit is set or the stored device
        // name equals that exact string.
        if (settings.isFunFlagBitSet(BleConstants.BleDeviceType) || settings.getAirName().equals("快步3"))
            items.add(heartOpen);

        try {
            Glide.with(this).load(HomeTabActivity.getDeviceImagePath()).into(iconView);
        } catch (Exception e) {
        }
        // Power off is added last, so it is always the final tile.
        items.add(turnOffDevice);
        if (adapter != null) adapter.notifyDataSetChanged();
        nameView.setText(settings.getAirName());
    }

    /**
     * A type 99 write with the single parameter 0 asks the device to power off.
     */
    void sendPowerOff() {
        Intent intent = new Intent();
        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
        intent.putExtra("type", 99);
        int[] params = new int[1];
        params[0] = 0;
        intent.putExtra("param", params);
        sendBroadcast(intent);
    }

    /**
     * Long-tap help for find-phone, with the stored mode appended to the message. The test button
     * sends a DEVICE_ALARM broadcast with type 4.
     */
    void showFindPhoneTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("呼叫手机测试");
        builder.setMessage("1、呼叫手机需要“悬浮窗”权限\n2、呼叫手机使用媒体音量，请确认是否是静音模式" + SettingsStore.getInstance(this).getFindphoneCtrl(1));
        builder.setPositiveButton(R.string.testnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent("com.drariro.android.air.ble.LovefitAir.DEVICE_ALARM");
                it.putExtra("type", 4);
                sendBroadcast(it);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    void sendRawConfig(int[] params) {
        Intent intent = new Intent();
        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
        intent.putExtra("type", 88);
        intent.putExtra("param", params);
        sendBroadcast(intent);
    }

    /**
     * Working copy of the day flags for the open week picker. It is reloaded from the stored
     * string each time the picker opens and edited by its checkbox listener.
     */
    boolean[] weekChecked;

    /**
     * Edits alarm index 1 or 2: loads its stored "HH:mm" time into a 24-hour picker and shows its
     * day label. The day picker saves on its own OK. This dialog's OK saves the time, retitles
     * tile position and resends both alarms behind a wait dialog.
     */
    void showAlarmSetDialog(final int index, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.alarm_set_dialog, null);
        final TimePicker tm = (TimePicker) v.findViewById(R.id.timepicker);
        final TextView weekView = (TextView) v.findViewById(R.id.week);
        String alarm;
        if (index == 2) {
            alarm = settings.getValueOrDefault("air_alarm_two_value", "09:00");
        } else {
            alarm = settings.getValueOrDefault("air_alarm_one_value", "09:00");
        }
        // Stored times use "HH:mm", so "09:00" gives hour 9 and minute 0.
        int hour = Integer.valueOf(alarm.split(":")[0]);
        int min = Integer.valueOf(alarm.split(":")[1]);
        tm.setCurrentHour(hour);
        tm.setCurrentMinute(min);
        weekView.setText(getWeekLabel(index));
        weekView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWeekPicker(index, weekView);
            }
        });
        tm.setIs24HourView(true);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitDialog = DialogUtils.showProgressDialog(AirNewTab.this, true,
                        getString(R.string.data_wait), null);
                // Zero padding stores 7:05 as "07:05", the form sendAlarms splits back into
                // numbers.
                String now = String.format("%02d", tm.getCurrentHour())
                        + ":"
                        + String.format("%02d", tm.getCurrentMinute());
                HashMap<String, Object> item = items.get(position);
                item.put("name", String.format(getString(R.string.alarm_set), now));
                if (index == 1) {
                    settings.setRawValue("air_alarm_one_value", now);
                } else {
                    settings.setRawValue("air_alarm_two_value", now);
                }
                adapter.notifyDataSetChanged();
                sendAlarms();
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Language codes ending in "zh" count as Chinese.
        if (locale.getLanguage().endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 89 write of two values: 1 for a Chinese locale or 0 otherwise, then i, which
     * handleItemClick supplies as the hand-raise status.
     */
    void sendLanguageConfig(int i) {
        Intent intent = new Intent();
        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
        intent.putExtra("type", 89);
        int[] d = new int[2];
        d[0] = isChineseLocale(this) ? 1 : 0;
        d[1] = i;

        intent.putExtra("param", d);
        sendBroadcast(intent);
    }

    void showMessageDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.isee, null);
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Each day is a 0/1 flag in a dash-separated string, in the order of R.array.week. For
     * example, "0-1-1-1-1-1-0" checks the five middle days. OK rebuilds the string from
     * weekChecked, saves it at once and updates the caller's label.
     */
    private void showWeekPicker(final int index, final TextView weekView) {
        try {
            String alarm = settings.getStoredOrDefault(index == 1 ? "air_alarm_one_week"
                    : "air_alarm_two_week", "0-1-1-1-1-1-0");
            String[] week = alarm.split("-");
            weekChecked = new boolean[week.length];
            for (int i = 0; i < week.length; i++) {
                weekChecked[i] = week[i].equals("1") ? true : false;
            }
        } catch (Exception e) {
            // If parsing the stored string fails, the picker falls back to the five-middle-days
            // pattern.
            weekChecked = new boolean[]{false, true, true, true, true, true,
                    false};
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.week);
        builder.setMultiChoiceItems(getResources().getStringArray(R.array.week),
                weekChecked, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked) {
                        weekChecked[which] = isChecked;
                    }
                });
        builder.setNegativeButton(R.string.can, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < weekChecked.length; i++) {
                            sb.append(weekChecked[i] ? "1" : "0");
                            if (i != weekChecked.length - 1) {
                                sb.append("-");
                            }
                        }
                        if (index == 1) {
                            settings.setValueForKey("air_alarm_one_week", sb.toString());
                        } else {
                            settings.setValueForKey("air_alarm_two_week", sb.toString());
                        }
                        weekView.setText(formatWeekDays(sb.toString()));
                    }
                });
        AlertDialog alterD = builder.create();
        alterD.show();
    }

    /**
     * Joins the names of checked days with tabs. The five-middle-days and all-days patterns get
     * their own labels, and no checked day gives the none label. For example, "1-0-0-0-0-0-1"
     * lists the first and last day names.
     */
    private String getWeekLabel(int index) {
        String alarm = settings.getStoredOrDefault(index == 1 ? "air_alarm_one_week"
                : "air_alarm_two_week", "0-1-1-1-1-1-0");
        String week[] = alarm.split("-");
        String weekstring[] = getResources().getStringArray(R.array.week);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < week.length; i++) {
            if (week[i].equals("1")) {
                sb.append(weekstring[i]);
                sb.append('\t');
            }
        }
        if (alarm.equals("0-1-1-1-1-1-0")) {
            sb = new StringBuffer(getString(R.string.workday));
        } else if (alarm.equals("1-1-1-1-1-1-1")) {
            sb = new StringBuffer(getString(R.string.everyday));
        }
        return sb.toString().length() == 0 ? getString(R.string.none) : sb
                .toString();
    }

    /**
     * Same labelling as getWeekLabel, but for a week string passed in rather than read from
     * storage.
     */
    private String formatWeekDays(String weekDays) {
        String week[] = weekDays.split("-");
        String weekstring[] = getResources().getStringArray(R.array.week);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < week.length; i++) {
            if (week[i].equals("1")) {
                sb.append(weekstring[i]);
                sb.append('\t');
            }
        }
        if (weekDays.equals("0-1-1-1-1-1-0")) {
            sb = new StringBuffer(getString(R.string.workday));
        } else if (weekDays.equals("1-1-1-1-1-1-1")) {
            sb = new StringBuffer(getString(R.string.everyday));
        }
        return sb.toString().length() == 0 ? getString(R.string.none) : sb
                .toString();
    }

    /**
     * Type 7 write carrying the six alarm numbers, with the two week strings in extras w1 and w2.
     */
    void sendAlarmConfig(int[] params, String alarm1, String alarm2) {
        Intent intent = new Intent();
        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
        intent.putExtra("type", 7);
        intent.putExtra("param", params);
        intent.putExtra("w1", alarm1);
        intent.putExtra("w2", alarm2);
        sendBroadcast(intent);
    }

    /**
     * Asks the server about newer firmware for the version the device reported. A reply with
     * status 0 shows the update dialog with its message and download link. Other replies, errors
     * or an unusable version lead to the no-update dialog, shown only when showDialog is true. All
     * dialogs appear only while the screen is resumed.
     */
    public void checkUpgrade(final boolean showDialog) {
        if (showDialog) {
            waitDialog = DialogUtils.showProgressDialog(this, true,
                    getString(R.string.data_wait), null);
        }
        // Without a "v" there is no model and number to send, so the result goes straight to the
        // no-update path.
        if (TextUtils.isEmpty(version) || !version.contains("v")) {
            showUpdateDialog("", null, null, showDialog);
            return;
        }
        // Splits at "v" into model and number, so "AIR v1.2" gives "AIR " and "1.2" before
        // trimming.
        String[] sv = version.split("v");
        ServerApi.checkDfu(this, new ResponseListener() {

            @Override
            public void onResponse(int code, JSONObject obj) {
                if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                // A reply without "status" counts as 1, which means no update.
                if (obj.optInt("status", 1) == 0) {
                    JSONObject content = obj.optJSONObject("content");
                    showUpdateDialog(content.optString("lastVersion"),
                            content.optString("message"),
                            content.optString("downLoad"), true);
                } else {
                    showUpdateDialog("", null, null, showDialog);
                }
            }

            @Override
            public void onError(int code, int reson) {
                if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                showUpdateDialog("", null, null, showDialog);
            }
        }, sv[0].trim(), sv[1].trim());
    }

    /**
     * Downloads firmware from url into the "air" path under the app's files directory. When a
     * non-empty path comes back, it closes the progress dialog on the UI thread and opens
     * FileUpdateActivity with that path. An empty url only shows an error toast.
     */
    void downloadUpdate(final String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, getString(R.string.deleteerror), Toast.LENGTH_SHORT).show();
            return;
        }
        waitDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.upgrade_downloading), null);
        String path = getFilesDir().toString() + "/air";
        new FileDownloader(new FileDownloader.DownloadListener() {
            @Override
            public void onComplete(String filePath) {
                if (!TextUtils.isEmpty(filePath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                        }
                    });
                    startActivity(new Intent(AirNewTab.this, FileUpdateActivity.class).putExtra("url", filePath));
                }
            }

            @Override
            public void onProgress(float position) {

            }
        }, path, url).start();
    }

    /**
     * Does nothing while paused. Otherwise runOnUiThread runs the task at once on the UI thread or
     * posts it there, so network callbacks may call this from any thread.
     */
    void showUpdateDialog(final String version, final String msg, final String downloadUrl, final boolean show) {
        if (paused) return;
        try {
            runOnUiThread(new UpdateDialogTask(this, msg, version, downloadUrl, show));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen delay and broadcasts PREF_CHANGED carrying it in extra "delay".
     */
    void saveDelay() {
        Intent data = new Intent();
        data.putExtra("delay", delay);
        settings.setAntilostDelay(delay);
        data.setAction("com.drariro.android.air.ble.LovefitAir.PREF_CHANGED");
        sendBroadcast(data);
    }
}
