package com.drariro.android.air.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.ClockType;
import com.drariro.air.ble.ConfigTag;
import com.drariro.air.ble.DetailSpData;
import com.drariro.air.ble.DrariroGattCallBack;
import com.drariro.air.ble.HeartRate;
import com.drariro.air.ble.Parser;
import com.drariro.air.ble.SleepData;
import com.drariro.android.air.card.Apdu.ApduController;
import com.drariro.android.air.card.Apdu.ApduResponse;
import com.drariro.android.air.card.CardReader;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import issuer.IssuerPlatform;

/**
 * The band service. It connects to the bound band (the address under "homepanel_step", or the
 * one it is started with) through a DrariroGattCallBack and the band SDK's Parser, turns the
 * app's broadcasts into Parser commands and Parser's callbacks into the broadcasts that the
 * screens listen for. The Parser is only handed over after the SDK's own licence check.
 */
public class BluetoothLeService extends Service {
    public static final String PREFIX = "com.drariro.android.air.ble";
    public static final String ACTION_STATUS = PREFIX + ".LovefitAir.AIR_RSSI_STATUS";
    public static final String ACTION_CONFIG_WRITE = PREFIX + ".LovefitAir.CONFIG_WRITE";
    public static final String ACTION_MANAGE = PREFIX + ".LovefitAir.MANAGE";
    public static final String ACTION_PREF_CHANGED = PREFIX + ".LovefitAir.PREF_CHANGED";
    public static final String ACTION_DEVICE_ALARM = PREFIX + ".LovefitAir.DEVICE_ALARM";
    public static final String ACTION_CTRL = PREFIX + ".com.air.ctrl";
    public static final String ACTION_READ_CONFIG = PREFIX + "_READ_CONFIG";
    public static final String ACTION_WRITE_CONFIG_ACK = PREFIX + "_ACTION_WRITE_CONFIG_ACK";
    public static final String ACTION_BIND_EVENT = PREFIX + "_ACTION_BIND_EVENT";
    public static final String ACTION_STEP_CHANGED = PREFIX + "_step_changed";
    public static final String ACTION_HR_CHANGED = PREFIX + "_hr_changed";
    public static final String ACTION_AUTO_REPORT = PREFIX + "_AUTO_REPORT";
    public static final String ACTION_READ_PROGRESS = PREFIX + "_READ_PROGRESS";
    public static final String ACTION_DFU_PROGRESS = PREFIX + "_DFU_PROGRESS";
    /** MiChargeActivity's charge of a paid order ("NFC": with the tag as "CARD"), and the codes ("msg") of its stages. */
    public static final String ACTION_CHARGE = PREFIX + ".LovefitAir.NFC.CARD.charge";
    public static final String ACTION_CHARGE_ACK = PREFIX + ".LovefitAir.NFC.CARD.chargeack";
    /** Tasks sent on ACTION_CTRL ("task"); 11 and 12 are the app's own. */
    public static final int TASK_READ_CARD = 1, TASK_READ_HR = 2, TASK_REALTIME = 3, TASK_SYNC = 4,
            TASK_UNBIND = 5, TASK_SPORT_DATA = 6, TASK_DFU = 7, TASK_SYNC_SLEEP = 11, TASK_STATUS = 12;
    /** CONFIG_WRITE types ("type", values in "param"). */
    public static final int TYPE_ALARM = 7, TYPE_HEART_AUTO = 31, TYPE_ANTILOST = 88, TYPE_LIGHT = 89,
            TYPE_SE_POWER = 90, TYPE_SE_ACTIVATE = 91, TYPE_POWER_OFF = 99;
    static final int[] DAY_MASKS = {64, 32, 16, 8, 4, 2, 1};
    public static boolean connectedOnce = false;
    private BluetoothGatt gatt;
    private Parser parser;
    private int battery;
    private int rssi, rssiAverage;
    private boolean connected;

    public static void startServiceAndRead(Context context, String address) {
        context.startService(new Intent(context, BluetoothLeService.class).putExtra("address", address));
    }

    public static void restartService(Context context) {
        context.stopService(new Intent(context, BluetoothLeService.class));
        context.startService(new Intent(context, BluetoothLeService.class));
    }

    private static void sendTask(Context context, int task, Intent extras) {
        context.sendBroadcast(extras.setAction(ACTION_CTRL).putExtra("task", task));
    }

    public static void readCard(Context context) {
        sendTask(context, TASK_READ_CARD, new Intent());
    }

    public static void readHeartRate(Context context) {
        sendTask(context, TASK_READ_HR, new Intent());
    }

    public static void setRealtimeReport(Context context, boolean open) {
        sendTask(context, TASK_REALTIME, new Intent().putExtra("open", open));
    }

    public static void startSync(Context context, boolean force) {
        sendTask(context, TASK_SYNC, new Intent().putExtra("force", force));
    }

    public static void sendNfcCardRequest(Context context) {
        sendTask(context, TASK_UNBIND, new Intent());
    }

    public static void startUpgrade(Context context, String path) {
        sendTask(context, TASK_DFU, new Intent().putExtra("path", path));
    }

    public static void sendSportData(Context context, float distance, int step, int cal, int time,
                                     boolean force) {
        sendTask(context, TASK_SPORT_DATA, new Intent().putExtra("force", force)
                .putExtra("step", step).putExtra("cal", cal).putExtra("dis", (int) distance));
    }

    public static void sendHeartRateAutoWork(Context context, boolean open) {
        context.sendBroadcast(new Intent(ACTION_CONFIG_WRITE).putExtra("type", TYPE_HEART_AUTO)
                .putExtra("param", new int[]{open ? 1 : 0}));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_CONFIG_WRITE, ACTION_MANAGE, ACTION_PREF_CHANGED, ACTION_CTRL, ACTION_CHARGE}) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra("address");
        connect(TextUtils.isEmpty(address) ? new DeviceStore(this).getDeviceAddress("homepanel_step") : address);
        return START_STICKY;
    }

    private void connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (gatt != null) {
            gatt.connect();
        } else if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallBack);
        }
        sendStatus();
    }

    private void sendStatus() {
        sendBroadcast(new Intent(ACTION_STATUS).putExtra("status", connected ? 1 : 0)
                .putExtra("device_battery", battery).putExtra("rssi_c", rssi).putExtra("rssi_a", rssiAverage));
    }

    private void sendProgress(int key) {
        sendBroadcast(new Intent(ACTION_READ_PROGRESS).putExtra("KEY", key));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** "0-1-1-1-1-1-0" (Sunday first) or a ready mask, as the band's alarm work days. */
    static int weekMask(Object week) {
        if (!(week instanceof String)) {
            return week == null ? 0 : (Integer) week;
        }
        String[] days = ((String) week).split("-");
        int mask = 0;
        for (int i = 0; i < days.length && i < DAY_MASKS.length; i++) {
            mask |= "1".equals(days[i]) ? DAY_MASKS[i] : 0;
        }
        return mask;
    }

    private void writeConfig(Intent intent) throws Exception {
        int[] p = intent.getIntArrayExtra("param");
        switch (intent.getIntExtra("type", -1)) {
            case TYPE_ALARM:
                ClockType[] clocks = {new ClockType(), new ClockType()};
                Object[] weeks = {intent.getExtras().get("w1"), intent.getExtras().get("w2")};
                for (int i = 0; i < 2; i++) {
                    clocks[i].setOpen(p[i * 3] == 1);
                    clocks[i].setHour(p[i * 3 + 1]);
                    clocks[i].setMin(p[i * 3 + 2]);
                    clocks[i].setWorkDays(weekMask(weeks[i]));
                }
                parser.setDeviceConfig(ConfigTag.TAG_ALARM, clocks);
                break;
            case TYPE_HEART_AUTO:
                parser.setDeviceConfig(ConfigTag.TAG_HEARTRATE_AUTO_WORK, p[0] == 1);
                break;
            case TYPE_ANTILOST:
                parser.setDeviceConfig(ConfigTag.TAG_ANTILOST_ENABLE, p[0] == 1);
                break;
            case TYPE_LIGHT:
                parser.setDeviceConfig(ConfigTag.TAG_LIGHT_ENABLE, p[1] == 1);
                break;
            case TYPE_SE_POWER:
                parser.setDeviceConfig(ConfigTag.TAG_CTRL_SEPOWER, true);
                break;
            case TYPE_SE_ACTIVATE:
                chargeCard(intent, true);
                break;
            case TYPE_POWER_OFF:
                parser.setDeviceConfig(ConfigTag.TAG_CTRL_SHUTDOWN, null);
                break;
        }
    }

    private void runTask(Intent intent) throws Exception {
        switch (intent.getIntExtra("task", 0)) {
            case TASK_STATUS:
                gatt.readRemoteRssi();
                sendStatus();
                break;
            case TASK_READ_HR:
                parser.readHeartRate();
                break;
            case TASK_REALTIME:
                parser.setAutoReport(intent.getBooleanExtra("open", false));
                break;
            case TASK_SYNC:
            case TASK_SPORT_DATA:
                sendProgress(99);
                parser.readSportData(intent.getBooleanExtra("force", false), intent.getIntExtra("step", 0),
                        intent.getIntExtra("cal", 0), intent.getIntExtra("dis", 0));
                break;
            case TASK_SYNC_SLEEP:
                parser.readSleepData();
                break;
            case TASK_UNBIND:
                parser.requestUnBind();
                break;
            case TASK_DFU:
                parser.startUpgradeWithPath(intent.getStringExtra("path"));
                break;
            case TASK_READ_CARD:
                final Parser p = parser;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!p.openSeChannel()) {
                            sendBroadcast(new Intent("com.drariro.read").putExtra("swerr", true));
                        } else {
                            CardReader.read(BluetoothLeService.this, new ApduController(p));
                        }
                        p.closeSeChannel();
                    }
                }).start();
                break;
        }
    }

    /**
     * A charge, or the card check before an activation (ACTION_CHARGE), or the activation
     * (CONFIG_WRITE 91): on the card of the NFC tag the intent carries, else on the band's.
     */
    private void chargeCard(final Intent intent, final boolean activate) {
        Tag tag = intent.getParcelableExtra("CARD");
        final ApduController card = tag == null ? new ApduController(parser) : new ApduController(IsoDep.get(tag));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!card.open()) {
                    chargeAck(0x880F00, false);
                } else if (activate) {
                    activate(card);
                } else {
                    charge(card, intent);
                }
                card.close();
            }
        }).start();
    }

    /** Checks the card; for a charge ("ordertype" 1) starts the load, which the card issuer's platform must sign. */
    private void charge(ApduController card, Intent intent) {
        if (!chargeAck(0x880300, CardReader.check(card)) || !"1".equals(intent.getStringExtra("ordertype"))) {
            return; // an activation goes on with MiChargeActivity's CONFIG_WRITE 91
        }
        ApduResponse init = card.initializeForLoad(Integer.parseInt(intent.getStringExtra("fee")));
        if (!chargeAck(0x880500, init.isSuccess())) {
            return;
        }
        byte[] credit = IssuerPlatform.signLoad(intent.getStringExtra("orderid"), init.getData());
        if (chargeAck(0x880600, credit != null)) {
            chargeAck(0x880700, card.transceive(credit).isSuccess());
        }
    }

    /** Hands the card's issuer data to the card issuer's platform and its activation commands to the card. */
    private void activate(ApduController card) {
        ApduResponse info = CardReader.check(card) ? card.readFile(21) : new ApduResponse(null);
        if (!chargeAck(0x880000, info.isSuccess())) {
            return;
        }
        byte[][] commands = IssuerPlatform.activate(info.getData());
        if (!chargeAck(0x880100, commands != null)) {
            return;
        }
        boolean ok = true;
        for (int i = 0; ok && i < commands.length; i++) {
            ok = card.transceive(commands[i]).isSuccess();
        }
        if (chargeAck(0x880200, ok)) {
            sendBroadcast(new Intent(ACTION_WRITE_CONFIG_ACK));
        }
    }

    /** Answers a stage on ACTION_CHARGE_ACK with MiChargeActivity's code: the stage's, plus 1 when it succeeded. */
    private boolean chargeAck(int code, boolean ok) {
        sendBroadcast(new Intent(ACTION_CHARGE_ACK).putExtra("msg", ok ? code + 1 : code));
        return ok;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_MANAGE.equals(action) || parser == null && intent.getParcelableExtra("CARD") == null) {
                // Nothing reaches the band before the SDK is up (a card held to the phone's NFC does):
                // (re)connect and report.
                if (intent.getIntExtra("task", 0) == TASK_READ_CARD) {
                    sendBroadcast(new Intent("com.drariro.read").putExtra("disconnect", true));
                }
                if (ACTION_CHARGE.equals(action)) {
                    chargeAck(0x880F00, false);
                }
                onStartCommand(null, 0, 0);
                return;
            }
            try {
                if (ACTION_CONFIG_WRITE.equals(action)) {
                    writeConfig(intent);
                } else if (ACTION_PREF_CHANGED.equals(action)) {
                    parser.setDeviceConfig(ConfigTag.TAG_ANTILOST_DELAY, intent.getIntExtra("delay", 3));
                } else if (ACTION_CHARGE.equals(action)) {
                    chargeCard(intent, false);
                } else {
                    runTask(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final DrariroGattCallBack gattCallBack = new DrariroGattCallBack(this) {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            super.onConnectionStateChange(g, status, newState);
            if (newState != BluetoothGatt.STATE_CONNECTED) {
                connected = false;
                parser = null;
                sendStatus();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // a band with WeChat's device service (FEE7) can be bound in WeChat by its QR code
            SettingsStore.getInstance(BluetoothLeService.this)
                    .setWechatPro(g.getService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb")) != null);
            try {
                super.onServicesDiscovered(g, status);
            } catch (LinkageError e) {
                // The SDK could not load (its native library is absent): the band is given up.
                e.printStackTrace();
                g.disconnect();
                sendProgress(915);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            rssi = value;
            rssiAverage = rssiAverage == 0 ? value : (rssiAverage * 3 + value) / 4;
            sendStatus();
        }

        @Override
        public void onSdkInitOver(Parser p) {
            parser = p;
            connected = true;
            connectedOnce = true;
            parser.setBleOptionCallBack(callBack);
            parser.readDeviceConfig(ConfigTag.TAG_SOFTWARE_VEERSION, ConfigTag.TAG_HEARTRATE_AUTO_WORK,
                    ConfigTag.TAG_CTRL_SEPOWER);
            parser.readDeviceBattery();
            sendStatus();
        }
    };

    private final BleOptionCallBack callBack = new BleOptionCallBack() {
        @Override
        public void receiveCurSpDataCall(long steps, long distance, long calorie, long time) {
            sendBroadcast(new Intent(ACTION_STEP_CHANGED).putExtra("steps", steps)
                    .putExtra("dis", distance).putExtra("cal", calorie));
        }

        @Override
        public void receiveHisSpDataCall(String date, long step, long distance, long calorie) {
            new DeviceStore(BluetoothLeService.this).saveStep((int) step, (int) distance, (int) calorie, 0, date,
                    DateUtil.getNowTime());
            sendProgress(99);
        }

        @Override
        public void receiveDetailSpDataCall(DetailSpData data, int currentPack, byte[] dataBuf) {
            new DeviceStore(BluetoothLeService.this).saveRawSteps(
                    String.format(Locale.US, "%d-%02d-%02d", data.year, data.month, data.day), data.hour, data.step);
            sendBroadcast(new Intent(ACTION_READ_PROGRESS).putExtra("KEY", 918).putExtra("PRO", currentPack));
        }

        @Override
        public void receiveSpDataDoneCall() {
            // the step panel reads the saved days again
            sendProgress(922);
            parser.readSleepData();
        }

        @Override
        public void receiveSleepDataCall(SleepData sleepData, byte[] dataBuf) {
            sendBroadcast(new Intent(ACTION_READ_PROGRESS).putExtra("KEY", 0x397).putExtra("data", dataBuf));
            sendProgress(777);
        }

        @Override
        public void receiveTimeSyncCall(int second) {
        }

        @Override
        public void receiveBindEvent(int result) {
            sendBroadcast(new Intent(ACTION_BIND_EVENT).putExtra("KEY", result));
        }

        @Override
        public void receiveDeviceCtrl(ConfigTag cmdId) {
            if (cmdId == ConfigTag.TAG_CTRL_CALLPHONE) {
                sendBroadcast(new Intent(ACTION_DEVICE_ALARM).putExtra("type", 4));
            }
        }

        @Override
        public void receiveReportValue(int event, int value) {
            sendBroadcast(new Intent(ACTION_AUTO_REPORT).putExtra("step", event).putExtra("cal", value));
        }

        @Override
        public void receiveSetDeviceConfig(ConfigTag configTag) {
            sendBroadcast(new Intent(ACTION_WRITE_CONFIG_ACK));
        }

        @Override
        public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> configList) {
            if (configList.containsKey(ConfigTag.TAG_SOFTWARE_VEERSION)) {
                // the answer to the read after the SDK starts: the firmware, and whether the band
                // has the card
                SettingsStore settings = SettingsStore.getInstance(BluetoothLeService.this);
                settings.setHexVersion(configList.get(ConfigTag.TAG_SOFTWARE_VEERSION).toString());
                settings.setKsEnabled(configList.containsKey(ConfigTag.TAG_CTRL_SEPOWER));
            }
            sendBroadcast(new Intent(ACTION_READ_CONFIG).putExtra("KEY", configList));
        }

        @Override
        public void receiveDfuProgress(int code, String message, int progress) {
            sendBroadcast(new Intent(ACTION_DFU_PROGRESS).putExtra("code", code).putExtra("progress", progress));
        }

        @Override
        public void receiveDeviceBattery(int value) {
            battery = value;
            sendStatus();
        }

        @Override
        public void receiveHeartRate(int result, float progress, String message) {
            sendBroadcast(new Intent(ACTION_HR_CHANGED).putExtra("type", 0).putExtra("hr", result));
        }

        @Override
        public void receiveHeartRateDatas(ArrayList<HeartRate> heartRates) {
            if (heartRates == null) {
                sendBroadcast(new Intent(ACTION_HR_CHANGED).putExtra("type", 1));
            } else {
                new DeviceStore(BluetoothLeService.this).saveHeartRates(heartRates);
            }
        }
    };
}
