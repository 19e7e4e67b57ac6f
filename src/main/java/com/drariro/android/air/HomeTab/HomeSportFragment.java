/*
 * Shows a swipeable set of health panels, one ViewPager page per panel key that
 * DeviceStore.getBoundDevices returns, each filled from the local database with the latest reading
 * and a chart. Readings arrive by three routes: from the host HomeTabActivity through
 * deviceListener (action strings with int, byte or string payloads, plus server results), from the
 * VT scale SDK through weightCallback, and from EcgDataReceiver through deviceCallback. The ECG
 * callbacks and the SpO2 byte stream are posted as messages to MainHandler, which updates the ECG
 * and SpO2 views. Pull-to-refresh calls refreshCurrentPage, which starts the device or server
 * action for the visible page, and the later reply completes the refresh header. pageKeys,
 * pageViews and pageDataList are kept index-aligned and currentPage indexes them; onViewCreated
 * must run before onResume and the callbacks, and the paused flag silences tips and most live
 * updates while the fragment is not resumed.
 */
package com.drariro.android.air.HomeTab;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;


import cn.jpush.android.api.JPushInterface;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.drariro.air.ble.Weather;
import com.drariro.android.air.Chart.ChartMarkerView;
import com.drariro.android.air.Chart.MPDataActivity;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.AirFatService;
import com.drariro.android.air.ble.AirTemperatureService;
import com.drariro.android.air.ble.BleConstants;
import com.drariro.android.air.ble.BleLog;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.club.SleepActivity;
import com.drariro.android.air.gps.GPSHistoryDetailActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingKeys;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.BindedDeviceActivity;
import com.drariro.android.air.newUi.ViewPagerAdapter;
import com.drariro.android.air.simple.SeekCircle;
import com.drariro.android.air.simple.SyncQQHealth;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.DataUploadThread;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.view.EcgViewer;
import com.drariro.android.air.view.VerticalProgressBar;
import com.quanolin.vtble.VTDevice;
import com.quanolin.vtble.VTDeviceManager;
import com.quanolin.vtble.VTDeviceScale;
import com.quanolin.vtble.VTModelIdentifier;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSportFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, VTDeviceManager.VTDeviceManagerListener {
    private static final String TAG = "HomeSportFragment";
    /**
     * Message codes for mainHandler. deviceCallback posts MSG_1 (ECG int[] batch), MSG_11
     * (realtime ECG batch), MSG_2 (temperature in °C as a Float), MSG_3 (acceleration, x and y in
     * arg1/arg2, z in obj), MSG_4 (step total), MSG_5 (posture), MSG_6 (battery), MSG_7 (lead
     * state), MSG_8 (RR, mode, length), MSG_9 (status), MSG_10 (info text with two counters) and
     * MSG_12/MSG_13 (a seconds timestamp in arg1 with an int[]). The SpO2 byte path in
     * deviceListener also posts MSG_1, but with an Integer payload, which handleMessage tells
     * apart from the int[] case.
     */
    private static final int MSG_1 = 1;
    private static final int MSG_2 = 2;
    private static final int MSG_3 = 3;
    /**
     * MSG_TIMEOUT only completes the pull-to-refresh header. It is sent delayed as a watchdog: 5 s
     * after each read-progress report (and pushed back by each new one), 8 s after a heart-rate
     * read and 15 s after a BLE step sync starts.
     */
    private static final int MSG_TIMEOUT = 957;
    private static final int MSG_4 = 4;
    private static final int MSG_5 = 5;
    private static final int MSG_6 = 6;
    private static final int MSG_7 = 7;
    private static final int MSG_8 = 8;
    private static final int MSG_9 = 9;
    private static final int MSG_10 = 10;
    private static final int MSG_11 = 11;
    private static final int MSG_12 = 12;
    private static final int MSG_13 = 13;
    /**
     * Maps each panel key to its page title. The map is static, so every instance shares it, and
     * initTabs clears and refills it on each pager rebuild; onPageSelected, onResume and
     * refreshPageData read the title from it by the key in pageKeys.
     */
    public static HashMap<String, String> pageTitles = new HashMap<>();
    BarChart bsChart;
    private TextView batteryView;
    private Button toSleepButton;
    BarChart weightChart;
    private TextView bpHrView;
    private Button toHeartRateButton;
    private View faTipsView;
    private TextView battBsView;
    private View rootView;
    private TextView weightDistanceView;
    ViewPagerAdapter pageAdapter;
    private TextView stepAnimatorView;
    private TextView ratioFatView;
    /**
     * VT scale device manager, fetched and configured each time the weight page is refreshed; this
     * fragment is registered as its listener there, so the onDevice... and onScanStop callbacks
     * below come from it.
     */
    private VTDeviceManager vtScale;
    private TitleBar titleBar;
    private TextView scoreView;
    /**
     * Scale reported by the VT manager, set from onDeviceAdvDiscovered or
     * onDeviceServiceDiscovered, which both attach weightCallback to it; weightCallback then uses
     * it to send userProfileJson.
     */
    private VTDeviceScale vtDevice;
    /**
     * Local store for readings, bound devices, profile and sleep data. It is created in
     * onViewCreated, so onResume, initTabs and every callback that saves or loads data depend on
     * the view having been created first.
     */
    private DeviceStore healthDatabase;
    private TextView ageOfBodyView;
    /**
     * Profile sent to the scale when it reports code 200; built in refreshCurrentPage for the
     * weight page, which also starts the scan, so it exists before any scale callback can arrive.
     */
    private JSONObject userProfileJson;
    /**
     * Today's date string from DateUtil.getCurrentDate, set in onViewCreated and again on each
     * onResume. Day queries, the 31-day step window, the sleep lookup (one day back) and the
     * x-axis date formatters all count days relative to it.
     */
    private String currentDate;
    private TextView nutritionView;
    private ViewPager contentPager;
    private TextView obesityView;
    private View unusedView;
    private SettingsStore userSettings;
    private TextView bmiView;
    private View unusedView2;
    private PtrFrameLayout refreshLayout;
    private TextView bmrView;
    /**
     * Root view of the step page, kept so the expand-menu handlers and onResume can toggle its
     * stepBorder, sleepArea and hrAera sections after createPage returns.
     */
    private View stepPageView;
    private PtrHeader refreshHeader;
    private TextView ratioWaterView;
    private TextView ratioMuscleView;
    private TextView ratioSkeletalView;
    private SeekCircle targetCircle;
    private SeekCircle unusedSeekCircle;
    TextView ecgInfoText;
    TextView ecgStepView;
    /**
     * Write slot (0 to 63) for the three 64-point acceleration series in MSG_3; it wraps back to 0
     * after slot 63.
     */
    private int hrIndex;
    TextView ecgTempView;
    TextView ecgBattView;
    TextView ecgGestView;
    TextView ecgLeadView;
    /**
     * Time of the previous title tap, used by onClick to decide whether a tap continues the
     * quick-tap run; onCreateView seeds it with the current time.
     */
    private long lastTapTime;
    TextView ecgRRView;
    TextView ecgSaveView;
    /**
     * Panel maps from DeviceStore.getBoundDevices, each holding at least a "key"; index-aligned
     * with pageKeys and pageViews, so any removal must remove the same index from all three lists,
     * as onResume does.
     */
    private ArrayList<HashMap<String, String>> pageDataList;
    TextView ecgTimestampView;
    private TextView stepValueView;
    TextView ecgShowInfoView;
    private RecyclerView cardRecyclerView;
    private TextView unusedText;
    TextView ecgTimestampRtView;
    private CardAdapter cardAdapter;
    TextView tipsView;
    private TextView spareText;
    Switch ecgSaveSwitch;
    private TextView heartValueView;
    /**
     * ECG trace view fed by MSG_1 batches; only set when the ECG page is created, so MSG_1 with an
     * int[] payload needs that page to exist.
     */
    private EcgViewer ecgChart;
    private TextView weightValueView;
    private EcgViewer ecgRealtimeChart;
    /**
     * Non-null only while ECG recording runs: every start path assigns
     * EcgDataReceiver.getInstance() and every stop path sets it back to null. The ECG start button
     * label, startTemperatureTimer and the byte and string relays in deviceListener branch on it.
     */
    EcgDataReceiver ecgDevice;
    private TextView tempValueView;
    private ChartView spo2ChartView;
    private TextView bpSzsView;
    private ChartView ecgTempChart;
    private TextView spo2ValueView;
    private ChartView ecgXyzChart;
    private TextView bsValueView;
    private ChartView ecgRRChart;
    private TextView spo2DateView;
    private ChartView unusedChart;
    ScrollView ecgScrollView;
    private TextView hrTipsView;
    /**
     * Point collection of the ECG page's temperature chart, filled as a 30-slot ring by MSG_2 with
     * tempIndex as the write slot.
     */
    private ChartPointCollection tempSeries;
    private TextView stepKmView;
    private ChartPointCollection xyzSeriesA;
    private TextView extraText;
    private ChartPointCollection xyzSeriesB;
    /**
     * Main-thread handler created in onViewCreated; holds the fragment weakly, so messages that
     * arrive after the fragment is collected are dropped.
     */
    MainHandler mainHandler;
    private TextView stepKcalView;
    private ChartPointCollection xyzSeriesC;
    BluetoothManager bluetoothManager;
    private TextView blankText;
    private ChartPointCollection rrSeries;
    BluetoothAdapter bluetoothAdapter;
    private TextView heartDateView;
    private ChartPointCollection unusedSeries;
    private TextView weightDateView;
    /**
     * One indicator dot per page, rebuilt by setupPageDots; setSelectedDot enables the dot of the
     * selected page and disables the previous one.
     */
    private ImageView[] pageDots;
    private TextView tempDateView;
    /**
     * Last blood-sugar reading taken from a BLE advertisement in startBleScan; server result 91
     * marks it uploaded and saves it again.
     */
    DeviceStore.GlucoseRecord bleRecord;
    private TextView bpSsView;
    private VerticalProgressBar progressBar;
    /**
     * Current LE scan callback, held as Object and cast back to BluetoothAdapter.LeScanCallback
     * when starting or stopping the scan; a new instance is made on each startBleScan call.
     */
    Object leScanCallback;
    private TextView dateText;
    private TextView spo2ValueHr;
    private SleepSummary sleepSummaryView;
    LineChart heartChart;
    private TextView bsDateView;
    /**
     * Pulse animation loaded on the first auto-report and reused after that; its listener keeps
     * blinkRunning true between start and end so overlapping starts are skipped.
     */
    Animation blinkAnimation;
    LineChart tempChart;
    private TextView distanceView;
    LineChart stepChart;
    private TextView emptyText;
    LineChart hrChart;
    private TextView heartDistanceView;
    BarChart bpChart;
    private TextView fatView;
    BarChart spo2Chart;
    private TextView muscleView;
    private Button selectButton;
    /**
     * Toggled by the ECG time-sync button: when true the next press disables the Bluetooth
     * adapter, when false it enables it, and the flag flips after each press.
     */
    boolean ecgFlag = false;
    boolean qqRebindShown = false;
    /**
     * True until the first onResume and again after each onPause. showTips, notifyTabActivity and
     * several deviceListener branches do nothing while it is set, so results arriving in the
     * background update data but not tips.
     */
    boolean paused = true;
    int pageIndex = 0;
    int tempSampleCount = 0;
    int hrSampleCount = 0;
    int heartSampleCount = 0;
    /**
     * Count of quick consecutive taps on the ECG title; reset to 0 when a gap exceeds 3 s and
     * after each toggle of the debug panel.
     */
    int tapCount = 0;
    /**
     * Whether the ECG debug scroll view is shown; kept here so a recreated ECG page restores the
     * same visibility.
     */
    boolean ecgVisible = false;
    boolean scanning = false;
    /**
     * Set when the first matching advertisement is handled, so later scan results for the same
     * device within one scan are ignored.
     */
    boolean bleFoundFlag = false;
    /**
     * Series names for the chart being loaded; loadBarChart reads one name per column by index, so
     * it must hold at least as many entries as the columns list.
     */
    ArrayList<String> seriesNames = new ArrayList<>();
    /**
     * True when the bound tracker's name equals the fixed name checked in createPage and onResume;
     * enables the heart-rate chart, tips view and button on the step page.
     */
    private boolean hrChartEnabled = false;
    /**
     * Compared with 500 when the sleep page is refreshed: above that, the refresh shows an
     * already-synced tip and completes instead of sending the control broadcast.
     */
    private int sleepSyncCount = 0;
    /**
     * Time of the last temperature report; refreshCurrentPage treats a report within the last 5 s
     * as an active session and offers to disconnect instead of starting the service.
     */
    private long lastTempTime = 0L;
    private int unusedCount = 0;
    /**
     * Write slot (0 to 29) for the 30-point temperature ring in MSG_2.
     */
    private int tempIndex = 0;
    /**
     * Write slot (0 to 29) for the 30-point RR ring in MSG_8.
     */
    private int rrIndex = 0;
    /**
     * Remembered state of the ECG save switch, so a recreated ECG page starts with the switch as
     * the user left it.
     */
    private boolean ecgSaveEnabled = false;
    /**
     * Relays each EcgDataReceiver callback into a mainHandler message without touching views, so
     * the callbacks can come from any thread. Scalars travel in arg1/arg2 or a boxed obj, arrays
     * in obj, matching the casts in handleMessage.
     */
    private EcgDataReceiver.EcgListener deviceCallback = new EcgDataReceiver.EcgListener() {
        @Override
        public void onEcgData(int[] paramArray, int paramInt1, int paramInt2) {
            mainHandler.obtainMessage(MSG_1, paramArray).sendToTarget();
        }

        @Override
        public void onRealtimeEcgData(int[] paramArray, int paramInt1, int paramInt2) {
            mainHandler.obtainMessage(MSG_11, paramArray).sendToTarget();
        }

        @Override
        public void onBattery(int paramInt1) {
            mainHandler.obtainMessage(MSG_6, 0, 0, Integer.valueOf(paramInt1)).sendToTarget();
        }

        // For example, a raw reading of 15500 gives 15500 × 0.02 − 273.15 = 36.85 °C, which MSG_2
        // shows with two decimals.
        @Override
        public void onTemperature(int paramInt1) {
            // raw value in 0.02 K steps, converted to Celsius
            mainHandler.obtainMessage(MSG_2, 0, 0, Float.valueOf(paramInt1 * 0.02F - 273.15F)).sendToTarget();
        }

        @Override
        public void onStatus(int paramInt1) {
            mainHandler.obtainMessage(MSG_9, 0, 0, Integer.valueOf(paramInt1)).sendToTarget();
        }

        @Override
        public void onStep(int paramInt1) {
            mainHandler.obtainMessage(MSG_4, 0, 0, Integer.valueOf(paramInt1)).sendToTarget();
        }

        @Override
        public void onInfo(int paramInt1, int paramInt2, String paramString) {
            mainHandler.obtainMessage(MSG_10, paramInt1, paramInt2, paramString).sendToTarget();
        }

        @Override
        public void onLeadState(int paramInt1) {
            mainHandler.obtainMessage(MSG_7, 0, 0, Integer.valueOf(paramInt1)).sendToTarget();
        }

        @Override
        public void onPosture(int paramInt1) {
            mainHandler.obtainMessage(MSG_5, 0, 0, Integer.valueOf(paramInt1)).sendToTarget();
        }

        @Override
        public void onAcceleration(int paramInt1, int paramInt2, int paramInt3) {
            // x and y ride in arg1 and arg2 and z is boxed in obj, because a Message has only two
            // int arguments.
            mainHandler.obtainMessage(MSG_3, paramInt1, paramInt2, Integer.valueOf(paramInt3)).sendToTarget();
        }

        @Override
        public void onRR(int paramInt1, int paramInt2, int paramInt3) {
            // MSG_8 reads arg1 as the RR value, arg2 as the mode and obj as the length.
            mainHandler.obtainMessage(MSG_8, paramInt1, paramInt2, Integer.valueOf(paramInt3)).sendToTarget();
        }

        @Override
        public void onTimestamp(int time, int[] paramArray) {
            // time goes into arg1 and is read back as seconds since the epoch (multiplied by 1000
            // before formatting); paramArray must hold at least six values for the MSG_12 label.
            mainHandler.obtainMessage(MSG_12, time, 0, paramArray).sendToTarget();
        }

        @Override
        public void onRealtimeTimestamp(int time, int[] paramArray) {
            mainHandler.obtainMessage(MSG_13, time, 0, paramArray).sendToTarget();
        }
    };
    /**
     * Page views in pager order, one per entry of pageKeys at the same index; the ViewPagerAdapter
     * is built over this list in setupViewPager.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Panel keys in pager order; position in this list is the page index used by currentPage,
     * refreshPageData and onPageSelected.
     */
    private ArrayList<String> pageKeys = new ArrayList<>();
    /**
     * Index of the selected page; changed only by setSelectedDot and reset to 0 by setupPageDots
     * on every pager rebuild.
     */
    private int currentPage = 0;
    private float unusedFloat = 0.0F;
    private boolean blinkRunning = false;
    /**
     * True after the first SpO2 pair of a session has completed the refresh; any other SpO2
     * message resets it so the next session completes the refresh again.
     */
    boolean spo2Started = false;
    private boolean unusedFlag = false;
    /**
     * Receives data and server results from the host activity (registered in onAttach, removed in
     * onDetach) and routes each by its action string or request code to the page it belongs to.
     */
    BaseResponseHandler deviceListener = new BaseResponseHandler() {
        @Override
        public void onBytesReceived(String paramString, byte[] paramArrayOfByte) {
            super.onBytesReceived(paramString, paramArrayOfByte);
            // ECG packets are handed to the receiver only while recording runs (ecgDevice
            // non-null); otherwise they are dropped.
            if (paramString.equals("LovefitAir.DATA_AIRSCALE.ECG")) {
                if (paramArrayOfByte != null && ecgDevice != null) {
                    ecgDevice.onPacket(paramArrayOfByte);
                }
            } else if (paramString.equals("com.drariro.spo2") && paramArrayOfByte.length == 5) {
                for (int i = 0; i < paramArrayOfByte.length; i++) {
                    // For example, byte 0xE2 (−30 as a signed byte) gives 0xE2 & 0x7F = 98 in arg1
                    // and −30 >> 7 = −1 in obj; byte 0x62 gives 98 and 0. arg2 is fixed at 1 and
                    // obj is an Integer, so MSG_1 routes it to the SpO2 progress bar rather than
                    // the ECG chart.
                    int spo2 = paramArrayOfByte[i] & 0x7f;
                    mainHandler.obtainMessage(MSG_1, spo2, 1, Integer.valueOf(paramArrayOfByte[i] >> 7)).sendToTarget();
                }
            }
        }

        @Override
        public void onIntsReceived(String paramString, int... paramArray) {
            super.onIntsReceived(paramString, paramArray);
            switch (paramString) {
                // Live step report: paramArray holds [steps, calories]. Needs the step page to
                // exist (stepAnimatorView set) and exactly two values.
                case "com.drariro.android.air.ble_AUTO_REPORT":
                    if (stepAnimatorView != null) {
                        if (blinkAnimation == null) {
                            blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.round_exp);
                            blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                                    blinkRunning = false;
                                }

                                @Override
                                public void onAnimationStart(Animation paramAnonymousAnimation) {
                                    blinkRunning = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                                }
                            });
                        }
                        if (stepValueView != null && paramArray.length == 2) {
                            // The pulse plays only when the new step count equals the one already
                            // shown and no pulse is running; the comparison happens before the
                            // text is overwritten.
                            if (!blinkRunning && stepValueView.getText().equals("" + paramArray[0])) {
                                stepAnimatorView.startAnimation(blinkAnimation);
                            }
                            stepValueView.setText("" + paramArray[0]);
                            // Calories are divided by 1000 and rounded, then padded to two digits:
                            // 1500 becomes 2 and shows "02", 123456 shows "123".
                            stepKcalView.setText(String.format("%02d", Integer.valueOf(Math.round(paramArray[1] / 1000.0F))));
                        }
                    }
                    break;
                // Progress report of a device read. Each report pushes the timeout watchdog 5 s
                // further, so the header completes 5 s after the last report if no final code
                // arrives.
                case "com.drariro.android.air.ble_READ_PROGRESS":
                    if (mainHandler != null) {
                        mainHandler.removeMessages(MSG_TIMEOUT);
                        mainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5000L);
                    }
                    switch (paramArray[0]) {
                        case 99:
                            refreshHeader.setCurrentTips("\u6b63\u5728\u7b49\u5f85\u6570\u636e");
                            break;
                        // End of the read: completes the refresh and reloads the sleep summary for
                        // the day before currentDate from the database.
                        case 777: {
                            refreshLayout.refreshComplete();
                            String datetime = DialogUtils.offsetDate(currentDate, -1).toString();
                            byte[] arrayOfByte = healthDatabase.getSleepData(datetime);
                            if (sleepSummaryView != null) {
                                sleepSummaryView.setData(arrayOfByte);
                            }
                            break;
                        }
                        // These progress codes keep the header in refreshing state (autoRefresh
                        // without scrolling) and show the matching tip; 918 appends paramArray[1]
                        // as a percentage.
                        case 915:
                            refreshLayout.autoRefresh(false);
                            refreshHeader.setCurrentTips(getString(R.string.air_setting_manual_connect));
                            break;
                        case 916:
                            refreshLayout.autoRefresh(false);
                            refreshHeader.setCurrentTips("\u6b63\u5728\u8bfb\u53d6\u8fd0\u52a8\u6570\u636e");
                            break;
                        case 917:
                            refreshLayout.autoRefresh(false);
                            break;
                        case 918:
                            refreshLayout.autoRefresh(false);
                            refreshHeader.setCurrentTips("\u6b63\u5728\u66f4\u65b0\u6570\u636e " + paramArray[1] + "%");
                            break;
                        case 919:
                            refreshHeader.setCurrentTips("\u6b63\u5728\u8bfb\u53d6\u7761\u7720\u6570\u636e");
                            break;
                        // Reloads the step panel from the database (null varargs take the database
                        // path in refreshPageData) and, if the fragment is resumed, turns live
                        // reporting back on.
                        case 922: {
                            int i = pageKeys.indexOf("homepanel_step");
                            if (i >= 0) {
                                refreshPageData(i, (int[]) null);
                            }
                            if (!paused) {
                                BluetoothLeService.setRealtimeReport(getActivity(), true);
                            }
                            break;
                        }
                        case 939:
                            refreshLayout.autoRefresh(false);
                            refreshHeader.setCurrentTips("\u6b63\u5728\u8bfb\u53d6\u914d\u7f6e");
                            break;
                        default:
                            break;
                    }
                    break;
                // Completes a pending refresh and then falls through into the step-changed case so
                // the step panel is updated with the same payload.
                case "DrariroStep":
                    if (!paused && refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                    // falls through to refresh the step panel
                case "com.drariro.android.air.ble_step_changed":
                    // paramArray is passed as the step values; refreshPageData only uses it when
                    // it has exactly three values with a non-zero step count, otherwise it reads
                    // today's totals from the database.
                    if (!paused) {
                        int i = pageKeys.indexOf("homepanel_step");
                        if (i >= 0) {
                            refreshPageData(i, paramArray);
                        }
                    }
                    break;
                // An SpO2 result is [value shown on the main view, value shown on the heart-rate
                // view]. Each pair is saved locally and uploaded with the same timestamp; the
                // first pair of a session also completes the refresh.
                case "com.drariro.spo2":
                    if (!paused && paramArray.length == 2) {
                        if (!spo2Started) {
                            spo2Started = true;
                            refreshLayout.refreshComplete();
                        }
                        long spo2Time = System.currentTimeMillis();
                        healthDatabase.saveSpo2(paramArray[0], paramArray[1], spo2Time);
                        ServerApi.uploadSpo2Value(getActivity(), null, paramArray[1], paramArray[0], spo2Time);
                        spo2ValueView.setText("" + paramArray[0]);
                        spo2ValueHr.setText("" + paramArray[1]);
                        break;
                    }
                    // Reached when paused or the payload is not two values; clears the session
                    // flag so the next valid pair completes the refresh again.
                    spo2Started = false;
                    break;
                // Temperature report: paramArray[0] is in hundredths of a degree (3650 shows
                // "36.5") and paramArray[1] a battery percentage. lastTempTime marks an active
                // session for refreshCurrentPage.
                case "LovefitAir.DATA_AIRSCALE.tempe":
                    tempValueView.setText(String.format("%.1f", Float.valueOf(paramArray[0] / 100.0F)));
                    batteryView.setText(String.format(getString(R.string.battery), "\t" + paramArray[1] + "%"));
                    tempDateView.setText(currentDate);
                    lastTempTime = Calendar.getInstance().getTimeInMillis();
                    break;
                // paramArray[0] selects the meaning: 1 completes the refresh and reloads the heart
                // page if it is showing, 2 only completes the refresh, and any other value is a
                // live reading in paramArray[1].
                case "com.drariro.android.air.ble_hr_changed":
                    if (!paused) {
                        if (paramArray[0] == 1) {
                            refreshLayout.refreshComplete();
                            showTips(getString(R.string.cube_ptr_refresh_complete), -1);
                            if (currentPage == pageKeys.indexOf("fhomepanel_hr")) {
                                System.out.println("load Hr");
                                refreshPageData(currentPage, new int[0]);
                            }
                            break;
                        }
                        if (paramArray[0] == 2) {
                            refreshLayout.refreshComplete();
                            showTips(getString(R.string.cube_ptr_refresh_complete), -1);
                            break;
                        }
                        heartValueView.setText("" + paramArray[1]);
                        heartDateView.setText(fullDateFormat.format(new Date()));
                        Calendar instance2 = Calendar.getInstance();
                        if (heartChart != null && heartChart.getLineData() != null) {
                            // one chart point per 3 minutes of the day
                            int heartTime = (int) ((instance2.get(11) * 60 + instance2.get(12)) / 3.0F);
                            DataSet dataset = (LineDataSet) heartChart.getLineData().getDataSetByIndex(0);
                            if (dataset != null) {
                                float x = heartTime;
                                // Looks up the entry closest to the slot. If the closest entry
                                // lies in the same slot (both x values compared after ×10 as ints)
                                // its y is overwritten, so several readings within three minutes
                                // keep one point; otherwise a new entry is appended.
                                Entry lastEntry = dataset.getEntryForXValue(x, -1.0F);
                                BaseEntry matchedEntry = null;
                                if (lastEntry == null || (int) (lastEntry.getX() * 10.0F) == heartTime * 10) {
                                    matchedEntry = lastEntry;
                                }
                                if (matchedEntry != null) {
                                    matchedEntry.setY(paramArray[1]);
                                } else {
                                    heartChart.getLineData().addEntry(new Entry(x, paramArray[1]), 0);
                                    // A label is appended for each new point; the x-axis formatter
                                    // reads chartLabels by x value.
                                    chartLabels.add(timeFormat.format(new Date(System.currentTimeMillis())));
                                }
                                // Both the data and the chart must be notified after a change,
                                // otherwise the chart keeps its old bounds; moveViewToX then
                                // scrolls to the new point.
                                heartChart.getLineData().notifyDataChanged();
                                heartChart.notifyDataSetChanged();
                                heartChart.moveViewToX(x);
                            }
                        }
                    }
                    break;
                // Weight-only and weight-with-composition results both go to
                // updateBodyComposition; the boolean picks the full layout.
                case "lovefit.vscale.getweight":
                    updateBodyComposition(false, paramArray);
                    break;
                case "lovefit.vscale.getweightandfat":
                    updateBodyComposition(true, paramArray);
                    break;
                // Scale connection state codes, each mapped to a tip; code 34 shows the height,
                // age and gender held in AirFatService.
                case "lovefit.vscale.ctrl":
                    switch (paramArray[0]) {
                        case 1:
                            showTips("\u6b63\u5728\u641c\u7d22\u8bbe\u5907", 20000);
                            break;
                        case 2:
                            showTips("\u6b63\u5728\u8fde\u63a5\u8bbe\u5907", 20000);
                            break;
                        case 34:
                            showTips("\u6b63\u5728\u914d\u7f6e\u4e2a\u4eba\u4fe1\u606f:\u8eab\u9ad8\uff1a" + AirFatService.height
                                    + " \u5e74\u9f84\uff1a" + AirFatService.age + " \u6027\u522b\uff1a"
                                    + (AirFatService.gender == 0 ? "\u7537" : "\u5973"), -1);
                            break;
                        case 718:
                            showTips("\u8fde\u63a5\u5df2\u65ad\u5f00", -1);
                            break;
                        case 801:
                            showTips("\u8ba1\u7b97\u4f53\u8102\u65f6\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u79f0\u91cf", -1);
                            break;
                        case 956:
                            showTips("\u5b8c\u6210\u8fde\u63a5\uff0c\u7b49\u5f85\u6570\u636e", 20000);
                            break;
                        default:
                            break;
                    }
                    break;
                // Temperature device control codes: the refresh is completed and the host is
                // notified (while resumed) before the matching tip is shown.
                case "tempe_ctrl":
                    refreshLayout.refreshComplete();
                    notifyTabActivity();
                    switch (paramArray[0]) {
                        case 189:
                            showTips("\u6b63\u5728\u641c\u7d22\u8bbe\u5907", 20000);
                            break;
                        case 206:
                            showTips("\u8bbe\u5907\u5df2\u8fde\u63a5", -1);
                            break;
                        case 580:
                            showTips("\u8bbe\u5907\u5df2\u65ad\u5f00", -1);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStringsReceived(String paramString, String... str) {
            super.onStringsReceived(paramString, str);
            // Device status strings are forwarded to the ECG receiver only while recording runs.
            if (paramString.equals("LovefitAir.DATA_AIRSCALE.BLEINFO")) {
                if (ecgDevice != null) {
                    ecgDevice.reportStatus(str);
                }
            }
        }

        @Override
        public void onResultReceived(int paramInt, JSONObject paramJSONObject) {
            super.onResultReceived(paramInt, paramJSONObject);
            // paramInt is the request code of the server call whose reply this is.
            switch (paramInt) {
                // Blood-sugar history from the server, requested by refreshPageData when no local
                // reading exists. Each item needs "sugval" and a "time" parseable by
                // fullDateFormat; a bad item is logged and skipped without stopping the loop.
                case 7:
                    if (paramJSONObject != null) {
                        if (paramJSONObject.optInt("status", -1) == 0) {
                            JSONArray bsArray = paramJSONObject.optJSONArray("content");
                            if (bsArray != null && bsArray.length() > 0) {
                                for (int i = 0; i < bsArray.length(); i++) {
                                    JSONObject bsObj = bsArray.optJSONObject(i);
                                    if (bsObj != null) {
                                        try {
                                            DeviceStore.GlucoseRecord bs = new DeviceStore.GlucoseRecord();
                                            bs.value = (float) bsObj.optDouble("sugval");
                                            bs.time = fullDateFormat.parse(bsObj.optString("time")).getTime();
                                            healthDatabase.saveGlucose(bs);
                                        } catch (Exception bsE) {
                                            bsE.printStackTrace();
                                        }
                                    }
                                }
                                // The chart is reloaded only when the blood-sugar page is the one
                                // showing; otherwise the new rows appear the next time the page is
                                // selected.
                                if (currentPage == pageKeys.indexOf("ahomepanel_bs")) {
                                    loadBarChart("ahomepanel_bs", bsChart);
                                }
                            }
                        } else {
                            ((HomeTabActivity) getActivity()).showSnackbar(paramJSONObject.optString("message"), -1);
                        }
                    }
                    break;
                // Step history from the server: each day is saved with step, distance, calorie and
                // its "time" used for both date arguments, all inside one transaction that is
                // committed only after the loop.
                case 44:
                    if (refreshLayout != null && refreshLayout.isShown()) {
                        refreshLayout.refreshComplete();
                    }
                    if (paramJSONObject != null && paramJSONObject.optInt("status", -1) == 0) {
                        JSONArray sportArray = paramJSONObject.optJSONArray("content");
                        if (sportArray != null && sportArray.length() > 0) {
                            SQLiteDatabase db = healthDatabase.beginTransaction();
                            for (int j = 0; j < sportArray.length(); j++) {
                                JSONObject sportObj = sportArray.optJSONObject(j);
                                if (sportObj != null) {
                                    healthDatabase.saveStep(sportObj.optInt("step"), sportObj.optInt("distance"),
                                            sportObj.optInt("calorie"), 0, sportObj.optString("time"),
                                            sportObj.optString("time"));
                                    // A record for today also refreshes the step panel
                                    // immediately, so totals update before the transaction ends.
                                    if (currentDate.equals(sportObj.optString("time"))) {
                                        refreshPageData(pageKeys.indexOf("homepanel_step"), new int[0]);
                                    }
                                }
                            }
                            healthDatabase.setTransactionSuccessful(db);
                            healthDatabase.endTransaction(db);
                        }
                    }
                    break;
                // Upload of bleRecord succeeded: the reading is saved again with uploaded = 1.
                case 91:
                    if (bleRecord != null) {
                        bleRecord.uploaded = 1;
                        healthDatabase.saveGlucose(bleRecord);
                    }
                    break;
                // Blood-pressure history: records with date, hr, dp and sp are saved in one batch
                // and the page is refreshed if resumed; an empty content list completes the
                // refresh and shows a no-data tip.
                case ServerApi.GET_BLOOD_PRESSURE_DATA_REQUEST:
                    if (paramJSONObject != null && paramJSONObject.optInt("status", -1) == 0) {
                        JSONArray bloodPressureArray = paramJSONObject.optJSONArray("content");
                        if (bloodPressureArray != null && bloodPressureArray.length() > 0) {
                            ArrayList<DeviceStore.BloodPressureRecord> bpList = new ArrayList<>();
                            for (int bp = 0; bp < bloodPressureArray.length(); bp++) {
                                JSONObject bpObj = bloodPressureArray.optJSONObject(bp);
                                if (bpObj != null) {
                                    DeviceStore.BloodPressureRecord bpRecord = new DeviceStore.BloodPressureRecord();
                                    bpRecord.date = bpObj.optString("date");
                                    bpRecord.heartRate = bpObj.optInt("hr");
                                    bpRecord.diastolic = bpObj.optInt("dp");
                                    bpRecord.systolic = bpObj.optInt("sp");
                                    bpList.add(bpRecord);
                                }
                            }
                            healthDatabase.saveBloodPressureRecords(bpList);
                            if (!paused) {
                                refreshLayout.refreshComplete();
                                int bloodPressurePosition = pageKeys.indexOf("chomepanel_bp");
                                if (bloodPressurePosition >= 0) {
                                    refreshPageData(bloodPressurePosition, new int[]{0});
                                }
                            }
                        } else {
                            if (refreshLayout != null) {
                                refreshLayout.refreshComplete();
                            }
                            showTips(getString(R.string.nodata), -1);
                        }
                    }
                    break;
                // Reply to a step upload. When the step panel has no MAC-style device address
                // bound the refresh is completed here; a bound device completes it through the
                // read-progress codes instead.
                case ServerApi.UPLOAD_STEP_DATA_REQUEST: {
                    System.out.println("*********************" + paramJSONObject);
                    if (!healthDatabase.getDeviceAddress("homepanel_step").contains(":") && refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                    StringBuilder builder = new StringBuilder();
                    if (paramJSONObject != null && paramJSONObject.optInt("status", -1) == 0) {
                        // A "wechatTrans" object with errcode 0 stores the current time under
                        // SettingKeys.wechatUploadKey.
                        JSONObject wechatTrans = paramJSONObject.optJSONObject("wechatTrans");
                        if (wechatTrans != null && wechatTrans.optInt("errcode", -11) == 0) {
                            SettingsStore.getInstance(getContext()).upsertSetting(SettingKeys.wechatUploadKey,
                                    DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                        }
                        JSONObject qqTrans = paramJSONObject.optJSONObject("QQTrans");
                        // For "QQTrans", ecode values other than 0 and 2221 are handled here: 2223
                        // shows a tip, 2222 tries a login with the stored token when it is longer
                        // than 10 characters, otherwise shows a dialog at most once per fragment
                        // instance (qqRebindShown), then SyncQQHealth.sync runs in both cases.
                        if (qqTrans != null && qqTrans.optInt("ecode", -11) != 0 && qqTrans.optInt("ecode", -11) != 2221) {
                            if (qqTrans.optInt("ecode", -11) == 2223) {
                                builder.append("QQ\u6388\u6743\u8fc7\u671f\uff01\u5982\u679c\u9700\u8981\u8bf7\u4f7f\u7528QQ\u767b\u9646\u4e00\u6b21");
                                showTips(builder.toString(), 0);
                            } else if (qqTrans.optInt("ecode", -11) == 2222) {
                                try {
                                    if (!TextUtils.isEmpty(userSettings.getQqToken()) && userSettings.getQqToken().length() > 10) {
                                        ServerApi.trySnLogin(getActivity(), null, userSettings.getQqOpenid(), "QZone",
                                                JPushInterface.getRegistrationID(getActivity()), userSettings.getQqToken(),
                                                "1776000", userSettings.getNameOfSn());
                                    } else if (!qqRebindShown) {
                                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
                                        localBuilder.setTitle("\u63d0\u793a");
                                        localBuilder.setMessage("\u60a8\u9700\u8981\u91cd\u65b0\u4f7f\u7528QQ\u6388\u6743\u624d\u80fd\u540c\u6b65\u6570\u636e\u5230QQ\u5065\u5eb7\uff01");
                                        localBuilder.setNegativeButton("\u4e0d\u9700\u8981", null);
                                        localBuilder.setPositiveButton("\u53bb\u767b\u9646", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                                                getActivity().sendBroadcast(new Intent("com.lovefit.logout").putExtra("command", 728));
                                            }
                                        });
                                        localBuilder.show();
                                        qqRebindShown = true;
                                    }
                                    SyncQQHealth.sync(getContext());
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                        } else if (qqTrans != null && qqTrans.optInt("ecode", -1) == 0) {
                            getActivity().getSharedPreferences("com.drariro.android.lovewalk.preferences", 0).edit()
                                    .putString("qq_last", DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss")).commit();
                        }
                    }
                    TextUtils.isEmpty(builder);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private long lastBleTime = 0L;
    /**
     * Handles scale results as JSON with an integer "code". Code 200 hands the profile to the
     * scale, 4007 and 4013 show range tips, and code 0 carries the full composition in "details",
     * which is stored, uploaded and broadcast.
     */
    private VTDeviceScale.VTDeviceScaleListener weightCallback = new VTDeviceScale.VTDeviceScaleListener() {
        @Override
        public void onDataAvailable(String paramString) {
            super.onDataAvailable(paramString);
            try {
                JSONObject object = new JSONObject(paramString);
                int code = (Integer) object.get("code");
                if (code == 200) {
                    BleLog.log(TAG, "#########mm1");
                    BleLog.log(TAG, "\u6536\u5230\u4f53\u91cd\u6570\u636e:\n" + paramString);
                    Log.d(TAG, "\u6536\u5230\u4f53\u91cd\u6570\u636e:\n" + paramString);
                    object.getJSONObject("details").getDouble("weight");
                    // A code 200 reply only sends userProfileJson to the scale; nothing is stored
                    // until a code 0 reply arrives.
                    vtDevice.setUserInfo(userProfileJson);
                } else if (code == 4007) {
                    showTips("BIM\u4e0d\u5728\u5408\u7406\u533a\u95f4", -1);
                } else if (code == 4013) {
                    showTips("\u4f53\u91cd\u4e0d\u5728\u5408\u7406\u533a\u95f4", -1);
                } else if (code == 0) {
                    BleLog.log(TAG, "#########mm1");
                    BleLog.log(TAG, "\u6536\u5230\u4f53\u8d28\u6570\u636e:\n" + paramString);
                    Log.d(TAG, "\u6536\u5230\u4f53\u8d28\u6570\u636e:\n" + paramString);
                    JSONObject details = object.getJSONObject("details");
                    int ageOfBody = details.getInt("ageOfBody");
                    details.getJSONArray("ageOfBodyRange");
                    Double bmi = details.getDouble("bmi");
                    JSONArray bmiRange = details.getJSONArray("bmiRange");
                    Double[] bmiRangeValues = new Double[5];
                    // Each range array is copied into a fixed-size array, reading at most that
                    // many elements; a shorter JSON array leaves the rest null (or 0 for the int
                    // array).
                    for (int i = 0; i < bmiRange.length() && i < 5; i++) {
                        bmiRangeValues[i] = bmiRange.getDouble(i);
                    }
                    JSONArray bmiWhoRange = details.getJSONArray("bmiWHORange");
                    Double[] bmiWhoRangeValues = new Double[5];
                    for (int i = 0; i < bmiWhoRange.length() && i < 5; i++) {
                        bmiWhoRangeValues[i] = bmiWhoRange.getDouble(i);
                    }
                    int bmr = details.getInt("bmr");
                    JSONArray bmrRange = details.getJSONArray("bmrRange");
                    int[] bmrRangeValues = new int[3];
                    for (int i = 0; i < bmrRange.length() && i < 3; i++) {
                        bmrRangeValues[i] = bmrRange.getInt(i);
                    }
                    details.getInt("bodyShape");
                    Double desirableWeight = details.getDouble("desirableWeight");
                    details.getJSONObject("deviceInfo").getString("deviceMac");
                    details.getDouble("fatFreeBodyWeight");
                    details.getDouble("idealWeight");
                    details.getInt("levelOfVisceralFat");
                    JSONArray visceralFatRange = details.getJSONArray("levelOfVisceralFatRange");
                    Double[] visceralFatRangeValues = new Double[4];
                    for (int i = 0; i < visceralFatRange.length() && i < 4; i++) {
                        visceralFatRangeValues[i] = visceralFatRange.getDouble(i);
                    }
                    int obesityLevel = details.getInt("obesityLevel");
                    Double ratioOfFat = details.getDouble("ratioOfFat");
                    JSONArray ratioOfFatRange = details.getJSONArray("ratioOfFatRange");
                    Double[] ratioOfFatRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfFatRange.length() && i < 6; i++) {
                        ratioOfFatRangeValues[i] = ratioOfFatRange.getDouble(i);
                    }
                    Double ratioOfMuscle = details.getDouble("ratioOfMuscle");
                    JSONArray ratioOfMuscleRange = details.getJSONArray("ratioOfMuscleRange");
                    Double[] ratioOfMuscleRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfMuscleRange.length() && i < 6; i++) {
                        ratioOfMuscleRangeValues[i] = ratioOfMuscleRange.getDouble(i);
                    }
                    details.getDouble("ratioOfProtein");
                    JSONArray ratioOfProteinRange = details.getJSONArray("ratioOfProteinRange");
                    Double[] ratioOfProteinRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfProteinRange.length() && i < 6; i++) {
                        ratioOfProteinRangeValues[i] = ratioOfProteinRange.getDouble(i);
                    }
                    Double ratioOfSkeletalMuscle = details.getDouble("ratioOfSkeletalMuscle");
                    JSONArray ratioOfSkeletalMuscleRange = details.getJSONArray("ratioOfSkeletalMuscleRange");
                    Double[] ratioOfSkeletalMuscleRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfSkeletalMuscleRange.length() && i < 6; i++) {
                        ratioOfSkeletalMuscleRangeValues[i] = ratioOfSkeletalMuscleRange.getDouble(i);
                    }
                    details.getDouble("ratioOfSubcutaneousFat");
                    JSONArray ratioOfSubcutaneousFatRange = details.getJSONArray("ratioOfSubcutaneousFatRange");
                    Double[] ratioOfSubcutaneousFatRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfSubcutaneousFatRange.length() && i < 6; i++) {
                        ratioOfSubcutaneousFatRangeValues[i] = ratioOfSubcutaneousFatRange.getDouble(i);
                    }
                    Double ratioOfWater = details.getDouble("ratioOfWater");
                    JSONArray ratioOfWaterRange = details.getJSONArray("ratioOfWaterRange");
                    Double[] ratioOfWaterRangeValues = new Double[6];
                    for (int i = 0; i < ratioOfWaterRange.length() && i < 6; i++) {
                        ratioOfWaterRangeValues[i] = ratioOfWaterRange.getDouble(i);
                    }
                    Double score = details.getDouble("score");
                    details.getString("sn");
                    int stateOfNutrition = details.getInt("stateOfNutrition");
                    Double bodyWeight = details.getDouble("weight");
                    Double weightOfBone = details.getDouble("weightOfBone");
                    JSONArray weightOfBoneRange = details.getJSONArray("weightOfBoneRange");
                    Double[] weightOfBoneRangeValues = new Double[6];
                    for (int i = 0; i < weightOfBoneRange.length() && i < 6; i++) {
                        weightOfBoneRangeValues[i] = weightOfBoneRange.getDouble(i);
                    }
                    details.getDouble("weightOfFat");
                    JSONArray weightOfFatRange = details.getJSONArray("weightOfFatRange");
                    Double[] weightOfFatRangeValues = new Double[6];
                    for (int i = 0; i < weightOfFatRange.length() && i < 6; i++) {
                        weightOfFatRangeValues[i] = weightOfFatRange.getDouble(i);
                    }
                    details.getDouble("weightOfMuscle");
                    JSONArray weightOfMuscleRange = details.getJSONArray("weightOfMuscleRange");
                    Double[] weightOfMuscleRangeValues = new Double[6];
                    for (int i = 0; i < weightOfMuscleRange.length() && i < 6; i++) {
                        weightOfMuscleRangeValues[i] = weightOfMuscleRange.getDouble(i);
                    }
                    details.getDouble("weightOfProtein");
                    JSONArray weightOfProteinRange = details.getJSONArray("weightOfProteinRange");
                    Double[] weightOfProteinRangeValues = new Double[6];
                    for (int i = 0; i < weightOfProteinRange.length() && i < 6; i++) {
                        weightOfProteinRangeValues[i] = weightOfProteinRange.getDouble(i);
                    }
                    details.getDouble("weightOfSkeletalMuscle");
                    details.getDouble("weightOfWater");
                    JSONArray weightOfWaterRange = details.getJSONArray("weightOfWaterRange");
                    Double[] weightOfWaterRangeValues = new Double[6];
                    for (int i = 0; i < weightOfWaterRange.length() && i < 6; i++) {
                        weightOfWaterRangeValues[i] = weightOfWaterRange.getDouble(i);
                    }
                    details.getDouble("weightToControl");
                    JSONArray weightWhoRange = details.getJSONArray("weightWHORange");
                    Double[] weightWhoRangeValues = new Double[6];
                    for (int i = 0; i < weightWhoRange.length() && i < 6; i++) {
                        weightWhoRangeValues[i] = weightWhoRange.getDouble(i);
                    }
                    // values are stored scaled by 10
                    int iWeight = (int) (bodyWeight * 10.0);
                    int iBmi = (int) (bmi * 10.0);
                    // bmr is an integer, so scaling by 10 keeps the tenths convention of the other
                    // fields: a bmr of 1500 is stored as 15000 and shown as "1500" after
                    // updateBodyComposition divides by 10.
                    int iCalories = bmr * 10;
                    int iFat = (int) (ratioOfFat * 10.0);
                    int iWater = (int) (ratioOfWater * 10.0);
                    int iMuscle = (int) (ratioOfMuscle * 10.0);
                    int iBone = (int) (weightOfBone * 10.0);
                    int iScore = score.intValue();
                    int iDesirableWeight = (int) (desirableWeight * 10.0);
                    String curTime = DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                    // Stored and uploaded with the same timestamp string; the two zero arguments
                    // fill slots this reading does not supply.
                    healthDatabase.saveWeightRecord(iWeight, iBmi, iFat, iWater, iMuscle, iBone, 0, iCalories, curTime);
                    ServerApi.uploadWeightData(getActivity(), 1, curTime, iFat, iWater, iMuscle, iWeight, iBone, iBmi, iCalories, 0, null);
                    // The extras carry the same tenths-scaled values that were saved and uploaded, except
                    // "bone": it carries the skeletal muscle ratio, which the page shows from that slot.
                    getActivity().sendBroadcast(new Intent("lovefit.vscale.getweightandfat").putExtra("bmi", iBmi)
                            .putExtra("bone", (int) (ratioOfSkeletalMuscle * 10.0)).putExtra("calories", iCalories).putExtra("fat", iFat)
                            .putExtra("fatorgans", 0).putExtra("muscle", iMuscle).putExtra("water", iWater)
                            .putExtra("weight", iWeight).putExtra("score", iScore).putExtra("ageOfBody", ageOfBody)
                            .putExtra("stateOfNutrition", stateOfNutrition).putExtra("obesityLevel", obesityLevel)
                            .putExtra("desirableWeight", iDesirableWeight));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onDataAvailable: " + paramString);
        }

        @Override
        public void onRssiReceived(int paramInt) {
            super.onRssiReceived(paramInt);
            Log.d(TAG, "onRssiReceived: " + paramInt);
        }
    };
    Timer refreshTimer = null;
    List<String> chartLabels = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Maps an x value to the chartLabels entry at that index and rounds the four boundary labels.
     * With 480 slots and five forced labels, the axis asks for x = 0, 119.75, 239.5, 359.25 and
     * 479, truncated to 0, 119, 239, 359, 479, whose labels are 00:00, 05:57, 11:57, 17:57 and
     * 23:57; the last four become 06:00, 12:00, 18:00 and 23:59. An index outside the list returns
     * an empty label.
     */
    ValueFormatter heartAxisFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            try {
                String str = chartLabels.get((int) paramFloat);
                if (str.equals("05:57")) {
                    return "06:00";
                }
                if (str.equals("11:57")) {
                    return "12:00";
                }
                if (str.equals("17:57")) {
                    return "18:00";
                }
                return str.equals("23:57") ? "23:59" : str;
            } catch (Exception localException) {
                return "";
            }
        }
    };
    /**
     * Labels the hourly step curve. With points at x 0 to 23 and five forced labels, the axis asks
     * for 0, 5.75, 11.5, 17.25 and 23, truncated to 0, 5, 11, 17, 23; 5, 11 and 17 are shown one
     * hour later (06:00, 12:00, 18:00), 0 and 23 as they are, and any other x gets no label.
     */
    ValueFormatter stepAxisFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            int i = (int) paramFloat;
            if (i != 5 && i != 11 && i != 17) {
                if (i != 0 && i != 23) {
                    return "";
                }
                return String.format("%02d:00", Integer.valueOf(i));
            }
            return String.format("%02d:00", Integer.valueOf(i + 1));
        }
    };
    /**
     * The heart-rate detail chart has one point per five minutes, so x × 5 / 60 gives the hour: x
     * = 144 is 720 minutes and shows "12:00".
     */
    ValueFormatter hrAxisFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            return String.format("%02d:00", Integer.valueOf((int) paramFloat * 5 / 60));
        }
    };
    /**
     * Marker text for the same five-minute points: x = 123 is 615 minutes, shown as "10:15".
     */
    ValueFormatter hrMarkerFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            Object[] arrayOfObject = new Object[2];
            int minutes = (int) paramFloat * 5;
            arrayOfObject[0] = minutes / 60;
            arrayOfObject[1] = minutes % 60;
            return String.format("%02d:%02d", arrayOfObject);
        }
    };
    /**
     * Marker text for the hourly step curve: x = 7 shows "07:00".
     */
    ValueFormatter stepMarkerFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            return String.format("%02d:00", Integer.valueOf((int) paramFloat));
        }
    };
    /**
     * The 31-day step curve puts today at x = 30, so x − 30 is the day offset from currentDate.
     * The label is the day of month with a day suffix, or, on the first of a month, the month
     * number (Calendar months are zero-based, hence + 1) with a month suffix.
     */
    ValueFormatter stepDateAxisFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            java.sql.Date localDate = DialogUtils.offsetDate(currentDate, (int) paramFloat - 30);
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTime(localDate);
            int i = localCalendar.get(5);
            String str = getString(R.string.day_ri);
            if (i == 1) {
                str = getString(R.string.month);
                i = localCalendar.get(2) + 1;
            }
            return i + str;
        }
    };
    /**
     * Marker text for the 31-day curve: the full date of the point, x = 0 being 30 days before
     * currentDate.
     */
    ValueFormatter stepDateFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float paramFloat, AxisBase axis) {
            java.sql.Date localDate = DialogUtils.offsetDate(currentDate, (int) paramFloat - 30);
            return new SimpleDateFormat("yyyy-MM-dd").format(localDate);
        }
    };
    /**
     * Whether the step page's expand menu (sleep and heart-rate buttons) is open; toggled by the
     * select button and closed by onResume when heart display is off.
     */
    private boolean sleepExpanded = false;
    /**
     * Format for reading-time labels and for parsing server "time" strings in the blood-sugar
     * reply; shared by the handlers in this class.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Eight placeholder card entries built by createPage for the weight page, each with name, key,
     * two icon resources, needconnect and status 0.
     */
    private ArrayList<HashMap<String, Object>> cardList = new ArrayList<>();

    /**
     * The host must be a HomeTabActivity, which the cast requires; deviceListener is registered
     * before super.onAttach and stays registered until onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        ((HomeTabActivity) activity).addListener(this.deviceListener);
        super.onAttach(activity);
    }

    /**
     * Dispatches title bar clicks: the title toggles the ECG debug panel, left opens the
     * bound-device screen, right asks the host to show its menu.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.actiontitle:
                if (this.titleBar.getTitle().compareTo("\u5fc3\u7535") == 0) {
                    // four quick taps on the ECG title toggle the debug panel
                    Calendar localCalendar = Calendar.getInstance();
                    if (localCalendar.getTimeInMillis() > this.lastTapTime + 3000L) {
                        this.tapCount = 0;
                    } else {
                        this.tapCount++;
                    }
                    this.lastTapTime = localCalendar.getTimeInMillis();
                    if (this.tapCount > 3) {
                        this.tapCount = 0;
                        // Visibility 8 is View.GONE and 0 is View.VISIBLE; ecgVisible mirrors the
                        // state so createPage can restore it.
                        if (this.ecgScrollView.getVisibility() == 8) {
                            this.ecgScrollView.setVisibility(0);
                            this.ecgVisible = true;
                        } else {
                            this.ecgScrollView.setVisibility(8);
                            this.ecgVisible = false;
                        }
                    }
                }
                break;
            case R.id.left:
                startActivity(new Intent(getActivity(), BindedDeviceActivity.class));
                break;
            case R.id.right:
                ((HomeTabActivity) getActivity()).showRightMenu(paramView);
                break;
            default:
                break;
        }
    }

    /**
     * Seeds lastTapTime so the first title tap is measured from view creation, then inflates the
     * page layout without a parent.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle) {
        lastTapTime = Calendar.getInstance().getTimeInMillis();
        return paramLayoutInflater.inflate(R.layout.home_tab_fragment_sport, null);
    }

    /**
     * Unregisters deviceListener before super.onDetach, while getActivity still returns the host
     * it was registered with.
     */
    @Override
    public void onDetach() {
        ((HomeTabActivity) getActivity()).removeListener(this.deviceListener);
        super.onDetach();
    }

    /**
     * Keeps the dots, page data, title, live step reporting and refresh header in step with the
     * selected page. Live reporting is on only while the step page is showing, and pull-to-refresh
     * is disabled on the ECG page.
     */
    @Override
    public void onPageSelected(int paramInt) {
        setSelectedDot(paramInt);
        refreshPageData(paramInt, new int[0]);
        String str = pageTitles.get(this.pageKeys.get(paramInt));
        BluetoothLeService.setRealtimeReport(getActivity(), "homepanel_step".equals(this.pageKeys.get(paramInt)));
        this.titleBar.setTitle(str);
        this.refreshHeader.setLastUpdateTimeKey(this.pageKeys.get(paramInt));
        this.refreshLayout.setEnabled(!this.pageKeys.get(paramInt).equals("dhomepanel_ecg"));
        this.refreshHeader.setTipsTexts(new String[]{String.format(getString(R.string.refresh_init), str),
                String.format(getString(R.string.refresh_start), str),
                String.format(getString(R.string.refresh_inprogress), str),
                String.format(getString(R.string.refresh_over), str)});
    }

    /**
     * Marks the fragment paused, ends any running refresh animation and stops live step reporting
     * from the device.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        if (this.refreshLayout != null) {
            this.refreshLayout.refreshComplete();
        }
        BluetoothLeService.setRealtimeReport(getActivity(), false);
    }

    /**
     * Compares the bound panels in the database with the current pages, rebuilds the pager when
     * they differ, then refreshes the current page and reinstalls the pull-to-refresh handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<HashMap<String, String>> pageData = this.healthDatabase.getBoundDevices();
        // A device address containing ':' means a hardware tracker is bound to the step panel;
        // only then are the tracker-specific heart-rate features considered.
        if (healthDatabase.getDeviceAddress("homepanel_step").contains(":")) {
            if (userSettings.getAirName().equals("\u5feb\u52373")) {
                // With heart display turned off while the expand menu is open, the menu is closed
                // and the step page returns to its plain layout, so no hidden heart section stays
                // selected.
                if (!userSettings.isHeartOpen() && sleepExpanded) {
                    sleepExpanded = false;
                    hidePageAnim(toSleepButton, 1, 5, 300);
                    hidePageAnim(toHeartRateButton, 2, 5, 300);
                    stepPageView.findViewById(R.id.stepBorder).setVisibility(View.VISIBLE);
                    stepPageView.findViewById(R.id.sleepArea).setVisibility(View.GONE);
                    stepPageView.findViewById(R.id.hrAera).setVisibility(View.GONE);
                }
                hrChartEnabled = true;
            }
            // The heart-rate panel is not stored as a bound device, so it is added to the local
            // list when the device type flag bit is set, matching what initTabs does.
            if (userSettings.isFunFlagBitSet(BleConstants.BleDeviceType)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("key", "fhomepanel_hr");
                pageData.add(map);
            }
        }

        boolean pageChanged = false;
        ArrayList<String> newPageKeys = new ArrayList<>();
        if (pageData != null && pageData.size() > 0) {
            for (HashMap<String, String> panel : pageData) {
                String layoutKey = panel.get("key");
                // A new key is appended to pageKeys before createPage is called, because
                // createPage returns early for keys not yet in pageKeys.
                if (!this.pageKeys.contains(layoutKey)) {
                    this.pageKeys.add(layoutKey);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("key", "homepanel_step");
                    map.put("did", "");
                    this.pageDataList.add(map);
                    createPage(layoutKey);
                    pageChanged = true;
                }
                newPageKeys.add(layoutKey);
            }
        }

        // Pages whose keys are no longer bound are removed from all three index-aligned lists; i2
        // is stepped back after each removal so the element that slides into the same index is
        // checked too.
        if (!this.pageKeys.isEmpty() && !"homepanel_step".equals(this.pageKeys.get(0))) {
            for (int i2 = 0; i2 < this.pageKeys.size(); i2++) {
                String layoutKey2 = this.pageKeys.get(i2);
                if (!newPageKeys.contains(layoutKey2)) {
                    int index = this.pageKeys.indexOf(layoutKey2);
                    this.pageViews.remove(index);
                    this.pageDataList.remove(index);
                    this.pageKeys.remove(index);
                    i2--;
                    pageChanged = true;
                }
            }
        }
        // Any change rebuilds the pager through setupViewPager, whose initTabs recreates every
        // page from the database and resets currentPage to 0.
        if (pageChanged) {
            setupViewPager();
            this.pageAdapter.notifyDataSetChanged();
        }
        // Cleared before the refresh below; currentDate is reloaded so a resume on a new day moves
        // every day query forward.
        this.paused = false;
        this.currentDate = DateUtil.getCurrentDate();
        refreshPageData(this.currentPage, new int[0]);
        int currentItem = this.contentPager.getCurrentItem();
        this.refreshLayout.setEnabled(!this.pageKeys.get(currentItem).equals("dhomepanel_ecg"));
        this.healthDatabase.getDeviceAddress("homepanel_step");
        String title = pageTitles.get(this.pageKeys.get(currentPage));
        this.refreshHeader.setTipsTexts(new String[]{String.format(getString(R.string.refresh_init), title),
                String.format(getString(R.string.refresh_start), title),
                String.format(getString(R.string.refresh_inprogress), title),
                String.format(getString(R.string.refresh_over), title)});
        this.rootView.findViewById(R.id.icon2Border).setVisibility(8);
        this.refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout paramAnonymousPtrFrameLayout, View paramAnonymousView1, View paramAnonymousView2) {
                // A pull is refused while the pager is scrolled. On the step page it is allowed
                // only with a valid Bluetooth address bound and more than 10 s since the last sync
                // started: a pull 4 s after a sync began is refused.
                if (contentPager.getScrollY() > 0) {
                    return false;
                }
                String address = healthDatabase.getDeviceAddress("homepanel_step");
                return !pageKeys.get(currentPage).equals("homepanel_step")
                        || address != null && BluetoothAdapter.checkBluetoothAddress(address)
                        && Math.abs(System.currentTimeMillis() - lastBleTime) > 10000L;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout paramAnonymousPtrFrameLayout) {
                refreshCurrentPage();
            }
        });
        // The host sets initialized on its first start; the first resume after that consumes the
        // flag instead of turning on live reporting, and every later resume turns it on.
        if (((HomeTabActivity) getActivity()).initialized) {
            ((HomeTabActivity) getActivity()).initialized = false;
        } else {
            BluetoothLeService.setRealtimeReport(getActivity(), true);
        }
    }

    /**
     * Builds the shared state in order (handler, date, settings, database, title bar, refresh
     * header) before setupViewPager, because page creation reads the database and settings.
     */
    @Override
    public void onViewCreated(View paramView, @Nullable Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        this.rootView = paramView;
        this.mainHandler = new MainHandler(this);
        this.currentDate = DateUtil.getCurrentDate();
        this.userSettings = SettingsStore.getInstance(getActivity());
        this.healthDatabase = new DeviceStore(getActivity());
        this.titleBar = new TitleBar(rootView, this, this);
        this.titleBar.setRightIcon(R.drawable.set_up);
        this.titleBar.setLeftIcon(R.drawable.equipment);
        this.refreshLayout = (PtrFrameLayout) this.rootView.findViewById(R.id.refresh);
        this.refreshHeader = new PtrHeader(getActivity());
        this.refreshLayout.setPullToRefresh(true);
        this.refreshLayout.setKeepHeaderWhenRefresh(true);
        this.refreshLayout.setHeaderView(this.refreshHeader);
        this.refreshLayout.addPtrUIHandler(this.refreshHeader);
        this.rootView.findViewById(R.id.icon2Border).setOnClickListener(this);
        setupViewPager();
    }

    /**
     * Starts the data action for the visible page on pull-to-refresh; each branch either completes
     * the refresh at once or leaves it to the reply, a watchdog or the scan stop.
     */
    private void refreshCurrentPage() {
        String pageKey = this.pageKeys.get(this.currentPage);
        int stepPos = -1;
        switch (pageKey) {
            // ECG data does not refresh by pulling; the header is closed at once.
            case "dhomepanel_ecg":
                if (this.refreshLayout != null) {
                    this.refreshLayout.refreshComplete();
                }
                break;
            case "chomepanel_bp":
                ServerApi.getDeviceBpData(getActivity(), (HomeTabActivity) getActivity());
                break;
            case "ahomepanel_bs":
                startBleScan();
                break;
            case "bhomepanel_spo2":
                ServerApi.startSpo2Service(getActivity());
                break;
            case "ehomepanel_c": {
                String tempId = this.healthDatabase.getDeviceAddress("ehomepanel_c");
                // A temperature report within the last 5 s means a session is live, so a dialog
                // offers to stop it; otherwise the service is started only for a 17-character
                // address (the XX:XX:XX:XX:XX:XX form), else a rebind tip is shown.
                if (Calendar.getInstance().getTimeInMillis() - this.lastTempTime > 5000L) {
                    if (!TextUtils.isEmpty(tempId) && tempId.length() == 17) {
                        ServerApi.startTemperatureService(getActivity());
                        break;
                    }
                    Snackbar.make(getView(), "\u8bbe\u5907\u7ed1\u5b9a\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", -1).show();
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.warning);
                builder.setMessage("\u6b63\u5728\u63a5\u6536\u4f53\u6e29\u6570\u636e\uff0c\u9700\u8981\u65ad\u5f00\u5417\uff1f");
                builder.setPositiveButton("\u65ad\u5f00", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        refreshHeader.setTipsTexts(new String[]{String.format(getString(R.string.refresh_init), "\u4f53\u6e29"),
                                String.format(getString(R.string.refresh_start), "\u4f53\u6e29"),
                                String.format(getString(R.string.refresh_inprogress), "\u4f53\u6e29"),
                                String.format(getString(R.string.refresh_over), "\u4f53\u6e29")});
                        // Stopping clears lastTempTime so the next pull starts a new session, runs
                        // DataUploadThread and stops AirTemperatureService.
                        lastTempTime = 0L;
                        new DataUploadThread(0, getActivity(), 0).start();
                        getActivity().stopService(new Intent(getActivity(), AirTemperatureService.class));
                    }
                });
                builder.setNegativeButton(R.string.no_3q, null);
                builder.show();
                break;
            }
            case "fhomepanel_hr":
                // Asks the device for a heart rate and arms an 8 s watchdog that completes the
                // refresh if no reply arrives.
                BluetoothLeService.readHeartRate(getActivity());
                this.mainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 8000L);
                break;
            case "homepanel_sleep":
                if (this.sleepSyncCount > 500) {
                    ((HomeTabActivity) getActivity()).showSnackbarRes(R.string.syncalready, -1);
                    this.refreshLayout.refreshComplete();
                    break;
                }
                ServerApi.sendCtrlBroadcast(getActivity());
                break;
            case "homepanel_step":
                if (this.pageKeys.get(this.currentPage).equals("homepanel_step")) {
                    HashMap<String, String> stepMap = this.healthDatabase.getPanel("homepanel_step");
                    // The panel's "subkey", when made only of digits, selects the step data
                    // source; a missing or non-digit subkey leaves stepPos at -1 and takes the
                    // default branch.
                    if (stepMap != null && TextUtils.isDigitsOnly(stepMap.get("subkey"))) {
                        stepPos = Integer.valueOf(stepMap.get("subkey"));
                    }
                    switch (stepPos) {
                        case 0: {
                            // A 17-character address means a bound tracker: the sync time is
                            // stored (checkCanDoRefresh blocks repeat pulls for 10 s) and a 15 s
                            // watchdog is armed. Without one, the last 31 days are fetched from
                            // the server.
                            String deviceId = this.healthDatabase.getDeviceAddress("homepanel_step");
                            if (deviceId != null && deviceId.length() == 17) {
                                this.lastBleTime = System.currentTimeMillis();
                                this.mainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000L);
                                BluetoothLeService.startSync(getContext(), true);
                                break;
                            }
                            ServerApi.getStepData(getActivity(), (HomeTabActivity) getActivity(),
                                    DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate);
                            break;
                        }
                        // Sources 1 and 4 fetch only today's steps from the server.
                        case 1:
                        case 4:
                            ServerApi.getStepData(getActivity(), (HomeTabActivity) getActivity(),
                                    DialogUtils.offsetDate(this.currentDate, 0).toString(), this.currentDate);
                            break;
                        case 2:
                        case 3: {
                            // Sources 2 and 3 upload today's totals from the database; the values
                            // go in the order [0], [2], [1] (steps, calories, distance as
                            // refreshPageData reads them), and the refresh completes here only
                            // when the upload call returns true.
                            Object[] objects = this.healthDatabase.getDaySteps(this.currentDate);
                            if (objects != null && objects.length >= 3
                                    && ServerApi.uploadStepDataByUid((Context) getActivity(),
                                    (HttpRequester.ResponseListener) (HomeTabActivity) getActivity(),
                                    (long) Integer.valueOf(objects[0].toString()).intValue(),
                                    (long) Integer.valueOf(objects[2].toString()).intValue(),
                                    (long) Integer.valueOf(objects[1].toString()).intValue())) {
                                this.refreshLayout.refreshComplete();
                            }
                            break;
                        }
                        default:
                            // Unknown source: shows the not-bound tip, completes the refresh and
                            // still fetches 31 days of steps from the server.
                            this.refreshHeader.setCurrentTips(getString(R.string.nobind));
                            this.refreshLayout.refreshComplete();
                            ServerApi.getStepData(getActivity(), (HomeTabActivity) getActivity(),
                                    DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate);
                            break;
                    }
                    break;
                }
                this.refreshLayout.refreshComplete();
                break;
            case "ghomepanel_weight": {
                // The scale manager is configured (key, listener, BLE start) on every weight
                // refresh before scanning; onScanStop completes the refresh when the scan ends.
                this.vtScale = VTDeviceManager.getInstance();
                this.vtScale.setKey("YOUR_VTBLE_APP_KEY");
                this.vtScale.setDeviceManagerListener(this);
                this.vtScale.startBle(getActivity().getApplicationContext());
                // Profile sent to the scale on its code 200 reply, built from fixed age, height
                // and gender values.
                this.userProfileJson = new JSONObject();
                try {
                    this.userProfileJson.put("age", 27);
                    this.userProfileJson.put("height", 175);
                    this.userProfileJson.put("gender", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<VTModelIdentifier> arrayList = new ArrayList<>();
                arrayList.add(new VTModelIdentifier((byte) 3, (byte) 3, (byte) 6, (byte) 15));
                // Any running scan is stopped first so each pull starts one fresh scan, filtered
                // by the single model identifier above.
                vtScale.stopScan();
                vtScale.startScan(60, arrayList);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Slides the tips bar down and hides it together with the tips text; visibility 4 is
     * View.INVISIBLE, so both keep their layout space.
     */
    private void hideFaTips() {
        this.faTipsView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.todown));
        this.faTipsView.setVisibility(4);
        this.tipsView.setVisibility(4);
    }

    /**
     * Rebuilds one 6 dp dot (with 6 dp side margins) per page in the indicator row and marks page
     * 0 as current; callers must keep the pager on page 0 after this, since currentPage is reset
     * here.
     */
    private void setupPageDots() {
        if (this.pageViews.size() < 1) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.ll);
        linearLayout.removeAllViews();
        int size = DialogUtils.dpToPx(getActivity(), 6.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(size, 0, size, 0);
        this.pageDots = new ImageView[this.pageViews.size()];
        for (int i = 0; i < this.pageViews.size(); i++) {
            this.pageDots[i] = new ImageView(getActivity());
            this.pageDots[i].setLayoutParams(layoutParams);
            this.pageDots[i].setBackgroundResource(R.drawable.selector_viewpager_point);
            this.pageDots[i].setEnabled(false);
            this.pageDots[i].setTag(Integer.valueOf(i));
            linearLayout.addView(this.pageDots[i]);
        }
        this.currentPage = 0;
        this.pageDots[0].setEnabled(true);
    }

    /**
     * Scans for the bound blood-sugar meter's advertisement and reads one reading from it. Needs
     * API 18 and the BLE feature; otherwise a not-supported tip is shown.
     */
    private void startBleScan() {
        if (Build.VERSION.SDK_INT >= 18 && getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            this.bleFoundFlag = false;
            if (this.bluetoothManager == null) {
                this.bluetoothManager = (BluetoothManager) getActivity().getSystemService("bluetooth");
            }
            if (this.bluetoothAdapter == null) {
                this.bluetoothAdapter = this.bluetoothManager.getAdapter();
            }
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice paramAnonymousBluetoothDevice, int paramAnonymousInt, byte[] paramAnonymousArrayOfByte) {
                    // Only the address bound to the blood-sugar panel is accepted, and only once
                    // per scan; the scan is stopped on the first match.
                    if (paramAnonymousBluetoothDevice.getAddress().equals(healthDatabase.getDeviceAddress("ahomepanel_bs")) && !bleFoundFlag) {
                        bleFoundFlag = true;
                        try {
                            bluetoothAdapter.stopLeScan(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshLayout.refreshComplete();
                        bleRecord = new DeviceStore.GlucoseRecord();
                        // glucose value is a big-endian word at bytes 26-27 of the advertisement
                        bleRecord.value = ((paramAnonymousArrayOfByte[27] & 0xff) + (paramAnonymousArrayOfByte[26] & 0xff) * 256) / 10.0F;
                        bsValueView.setText(String.format("%.1f", Float.valueOf(bleRecord.value)));
                        bsDateView.setText(DateUtil.getCurrentDate());
                        // The reading is stamped with the current time, saved as not uploaded, and
                        // uploaded; server result 91 marks it uploaded.
                        bleRecord.time = Calendar.getInstance().getTimeInMillis();
                        bleRecord.uploaded = 0;
                        healthDatabase.saveGlucose(bleRecord);
                        ServerApi.uploadBsReading(getActivity(), (HomeTabActivity) getActivity(), bleRecord);
                    }
                }
            };
            if (this.scanning) {
                this.bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) this.leScanCallback);
            }
            // If the scan starts, a 20 s snackbar is shown whose dismissal, by timeout or
            // otherwise, completes the refresh and stops the scan, so a meter that never appears
            // does not leave the scan running.
            if (this.bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) this.leScanCallback)) {
                ((HomeTabActivity) getActivity()).showSnackbarAction(R.string.data_getting, 20000, new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar paramAnonymousSnackbar, int paramAnonymousInt) {
                        super.onDismissed(paramAnonymousSnackbar, paramAnonymousInt);
                        refreshLayout.refreshComplete();
                        bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                    }
                });
            }
            return;
        }
        ((HomeTabActivity) getActivity()).showSnackbarRes(R.string.ble_not_supported_air, -1);
    }

    /**
     * Toggles ECG recording on a timer thread: first run after 20 s, then every 25 s, starting
     * recording when none runs and stopping it when one does, so recording alternates in 25 s
     * spans.
     */
    private void startTemperatureTimer() {
        this.refreshTimer = new Timer();
        this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (ecgDevice == null) {
                    ServerApi.startEcgService(getActivity());
                    ecgDevice = EcgDataReceiver.getInstance();
                    ecgDevice.setListener(deviceCallback);
                    ecgDevice.startRecording();
                } else {
                    ServerApi.stopEcgService(getActivity());
                    ecgDevice.stopRecording();
                    ecgDevice = null;
                }
            }
        }, 20000L, 25000L);
    }

    /**
     * Rebuilds all pages through initTabs, then gives the pager a new adapter over pageViews; the
     * listener is removed before adding so repeated calls register it only once.
     */
    private void setupViewPager() {
        initTabs();
        this.contentPager = (ViewPager) this.rootView.findViewById(R.id.content);
        this.contentPager.removeOnPageChangeListener(this);
        this.contentPager.addOnPageChangeListener(this);
        this.pageAdapter = new ViewPagerAdapter(this.pageViews);
        this.contentPager.setAdapter(this.pageAdapter);
    }

    /**
     * Stores the switch state and shows either the receiver's data file path, a prompt to start
     * measuring (switch on but not recording) or a not-saving note (switch off).
     */
    public void refreshEcgSaveStatus() {
        String fileUri;
        this.ecgSaveEnabled = this.ecgSaveSwitch.isChecked();
        if (this.ecgSaveSwitch.isChecked()) {
            if (this.ecgDevice != null) {
                fileUri = this.ecgDevice.getDataFilePath();
            } else {
                fileUri = "\u70b9\u51fb\u5f00\u59cb\u6d4b\u91cf\u540e\u5f00\u59cb\u4fdd\u5b58\u6587\u4ef6";
            }
        } else {
            fileUri = "\u672a\u4fdd\u5b58\u6587\u4ef6\uff0c\u8bf7check\u540e\u5f00\u59cb\u6d4b\u91cf";
        }
        this.ecgSaveView.setText(fileUri);
    }

    /**
     * A scale seen in advertising is taken as the current device and given weightCallback, so
     * results can arrive before service discovery.
     */
    @Override
    public void onDeviceAdvDiscovered(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceAdvDiscovered: ");
        this.vtDevice = (VTDeviceScale) paramVTDevice;
        this.vtDevice.setScaleDataListener(this.weightCallback);
    }

    /**
     * Tells the host about a temperature control event, but only while resumed.
     */
    void notifyTabActivity() {
        if (!this.paused) {
            ((HomeTabActivity) getActivity()).onTemperatureCtrl();
        }
    }

    /**
     * Shows paramArrayOfInt[1] as weight in tenths (653 shows "65.3"); the true branch also stamps
     * the current time and shows a completion tip.
     */
    private void updateWeightOnly(boolean paramBoolean, int[] paramArrayOfInt) {
        if (paramBoolean) {
            this.weightDateView.setText(DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            showTips("\u6d4b\u8bd5\u5b8c\u6210", 0);
            this.weightValueView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[1] / 10.0F)));
        } else {
            this.weightValueView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[1] / 10.0F)));
        }
    }

    /**
     * Rebuilds the title map, pageKeys and pageViews from the bound devices. With nothing bound, a
     * default step panel is added so the pager is never empty. A step panel bound to a MAC-style
     * address adds the heart-rate panel when the device type flag bit is set (settings are
     * reloaded first). Pages are then created in list order and the dots rebuilt.
     */
    private void initTabs() {
        pageTitles.clear();
        pageTitles.put("homepanel_step", "\u8fd0\u52a8");
        pageTitles.put("ghomepanel_weight", "\u4f53\u91cd");
        pageTitles.put("homepanel_sleep", "\u7761\u7720");
        pageTitles.put("fhomepanel_hr", "\u5fc3\u7387");
        pageTitles.put("ehomepanel_c", "\u4f53\u6e29");
        pageTitles.put("dhomepanel_ecg", "\u5fc3\u7535");
        pageTitles.put("chomepanel_bp", "\u8840\u538b");
        pageTitles.put("ahomepanel_bs", "\u8840\u7cd6");
        pageTitles.put("bhomepanel_spo2", "\u8840\u6c27");
        this.pageKeys.clear();
        this.pageViews.clear();
        boolean noStep = true;
        this.pageDataList = this.healthDatabase.getBoundDevices();
        for (HashMap<String, String> panel : this.pageDataList) {
            if (panel.containsKey("key") && panel.get("key").equals("homepanel_step")) {
                noStep = false;
            }
        }
        if (this.pageDataList.size() == 0 && noStep) {
            HashMap<String, String> defaultPanel = new HashMap<>();
            defaultPanel.put("key", "homepanel_step");
            defaultPanel.put("did", "");
            this.pageDataList.add(defaultPanel);
        }
        ArrayList<HashMap<String, String>> extraPanels = new ArrayList<>();
        for (HashMap<String, String> map : this.pageDataList) {
            if (map.containsKey("key") && map.get("key").equals("homepanel_step") && map.containsKey("did")
                    && map.get("did").contains(":")) {
                this.userSettings.reload();
                if (this.userSettings.isFunFlagBitSet(BleConstants.BleDeviceType)) {
                    HashMap<String, String> hrPanel = new HashMap<>();
                    hrPanel.put("key", "fhomepanel_hr");
                    extraPanels.add(hrPanel);
                }
            }
        }
        this.pageDataList.addAll(extraPanels);
        for (HashMap<String, String> map : this.pageDataList) {
            String str = map.get("key");
            this.pageKeys.add(map.get("key"));
            createPage(str);
        }
        if (this.pageViews.size() > 0) {
            setupPageDots();
        }
    }

    @Override
    public void onDeviceConnected(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceConnected: ");
    }

    /**
     * Re-attaches weightCallback once the scale's services are known, in case a different device
     * object is reported than at advertising.
     */
    @Override
    public void onDeviceServiceDiscovered(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceServiceDiscovered: ");
        this.vtDevice = (VTDeviceScale) paramVTDevice;
        this.vtDevice.setScaleDataListener(this.weightCallback);
    }

    /**
     * Inflates the page for one panel key, adds it to pageViews and caches its views in fields;
     * the key must already be in pageKeys. Index alignment with pageKeys relies on each key adding
     * exactly one view, and the default branch adds none.
     */
    private void createPage(final String paramString) {
        if (this.pageKeys.indexOf(paramString) == -1) {
            return;
        }
        TextView localTextView = null;
        View localView;
        switch (paramString) {
            case "homepanel_step":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_step, null);
                this.stepPageView = localView;
                // The fixed tracker name turns on the heart-rate views; when it is off, hrChart,
                // hrTipsView and toHeartRateButton stay unset and later code checks hrChartEnabled
                // before using them.
                if (this.userSettings.getAirName().equals("\u5feb\u52373")) {
                    this.hrChartEnabled = true;
                }
                this.stepChart = (LineChart) localView.findViewById(R.id.stepChart);
                if (hrChartEnabled) {
                    this.hrChart = (LineChart) localView.findViewById(R.id.hrChart);
                }
                this.stepAnimatorView = (TextView) localView.findViewById(R.id.animatorStep);
                this.pageViews.add(localView);
                setupChart(stepChart);
                if (hrChartEnabled) {
                    setupChart(hrChart);
                }
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.stepValueView = localTextView;
                this.tipsView = (TextView) localView.findViewById(R.id.tipsValue);
                if (hrChartEnabled) {
                    this.hrTipsView = (TextView) localView.findViewById(R.id.cuhr);
                }
                Weather weather = this.userSettings.getWeatherInfo();
                // Weather text is shown only when a city name is stored; the format takes the
                // current temperature and PM2.5 value.
                if (weather != null && !TextUtils.isEmpty(weather.getCityName())) {
                    this.tipsView.setText(String.format(getString(R.string.weatherInfo),
                            Byte.valueOf(weather.getNowTemperature()), Integer.valueOf(weather.getPM25())));
                }
                this.faTipsView = localView.findViewById(R.id.faTips);
                this.tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFaTips();
                    }
                });
                this.sleepSummaryView = (SleepSummary) localView.findViewById(R.id.sleepCanvas);
                // Opens the sleep screen for the day before currentDate, the same day the summary
                // below shows.
                this.sleepSummaryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SleepActivity.class)
                                .putExtra("nowtime", DialogUtils.offsetDate(currentDate, -1).toString()));
                    }
                });
                String ds = DialogUtils.offsetDate(this.currentDate, -1).toString();
                byte[] data = this.healthDatabase.getSleepData(ds);
                this.sleepSummaryView.setData(data);
                this.distanceView = (TextView) localView.findViewById(R.id.distance);
                this.stepValueView.setTypeface(DrariroApplication.typeface);
                this.stepKmView = (TextView) localView.findViewById(R.id.km);
                this.stepKcalView = (TextView) localView.findViewById(R.id.kcal);
                this.stepKmView.setTypeface(DrariroApplication.typeface);
                this.stepKcalView.setTypeface(DrariroApplication.typeface);
                this.distanceView.setTypeface(DrariroApplication.typeface);
                this.targetCircle = (SeekCircle) localView.findViewById(R.id.tar);
                // The step section starts visible with the sleep and heart sections hidden; the
                // expand menu switches between them.
                localView.findViewById(R.id.stepBorder).setVisibility(0);
                localView.findViewById(R.id.sleepArea).setVisibility(View.GONE);
                localView.findViewById(R.id.hrAera).setVisibility(View.GONE);
                if (this.healthDatabase.getDeviceAddress("homepanel_step").contains(":")) {
                    localView.findViewById(R.id.stepBorder).setVisibility(0);
                }
                this.selectButton = (Button) localView.findViewById(R.id.Select);
                this.toSleepButton = (Button) localView.findViewById(R.id.tosleep);
                if (this.hrChartEnabled) {
                    this.toHeartRateButton = (Button) localView.findViewById(R.id.toheartrate);
                }
                this.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens or closes the expand menu: the sleep button slides to slot 1 and,
                        // when heart display is on, the heart button to slot 2; closing also
                        // returns the page to the step section.
                        if (!sleepExpanded) {
                            sleepExpanded = true;
                            showPageAnim(toSleepButton, 1, 5, 300);
                            if (hrChartEnabled && userSettings.isHeartOpen()) {
                                showPageAnim(toHeartRateButton, 2, 5, 300);
                            }
                        } else {
                            sleepExpanded = false;
                            hidePageAnim(toSleepButton, 1, 5, 300);
                            if (hrChartEnabled && userSettings.isHeartOpen()) {
                                hidePageAnim(toHeartRateButton, 2, 5, 300);
                            }
                            stepPageView.findViewById(R.id.stepBorder).setVisibility(View.VISIBLE);
                            stepPageView.findViewById(R.id.sleepArea).setVisibility(View.GONE);
                            if (hrChartEnabled && userSettings.isHeartOpen()) {
                                stepPageView.findViewById(R.id.hrAera).setVisibility(View.GONE);
                            }
                        }
                    }
                });
                this.toSleepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the sleep section in place of the step section and any heart
                        // section.
                        stepPageView.findViewById(R.id.stepBorder).setVisibility(View.GONE);
                        if (hrChartEnabled && userSettings.isHeartOpen()) {
                            stepPageView.findViewById(R.id.hrAera).setVisibility(View.GONE);
                        }
                        stepPageView.findViewById(R.id.sleepArea).setVisibility(View.VISIBLE);
                    }
                });
                if (this.hrChartEnabled) {
                    this.toHeartRateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the heart section only while heart display is on; with it off,
                            // this leaves both other sections hidden.
                            stepPageView.findViewById(R.id.stepBorder).setVisibility(View.GONE);
                            stepPageView.findViewById(R.id.sleepArea).setVisibility(View.GONE);
                            if (userSettings.isHeartOpen()) {
                                stepPageView.findViewById(R.id.hrAera).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case "fhomepanel_hr":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_heart, null);
                this.pageViews.add(localView);
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.heartValueView = localTextView;
                this.heartDateView = (TextView) localView.findViewById(R.id.date);
                this.heartDistanceView = (TextView) localView.findViewById(R.id.distance);
                this.heartValueView.setTypeface(DrariroApplication.typeface);
                this.heartDateView.setTypeface(DrariroApplication.typeface);
                this.heartDistanceView.setTypeface(DrariroApplication.typeface);
                this.heartChart = (LineChart) localView.findViewById(R.id.heartChart);
                // The marker and the x-axis share heartAxisFormatter, so marker times match the
                // axis labels taken from chartLabels.
                this.heartChart.setMarker(new ChartMarkerView(getActivity(), getString(R.string.heart) + ":%.0f", this.heartAxisFormatter));
                this.heartChart.getXAxis().setValueFormatter(this.heartAxisFormatter);
                setupChart(this.heartChart);
                break;
            case "ghomepanel_weight":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_weight, null);
                this.weightChart = (BarChart) localView.findViewById(R.id.weightChart);
                this.pageViews.add(localView);
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.weightValueView = localTextView;
                this.weightDateView = (TextView) localView.findViewById(R.id.date);
                this.weightDateView.setText(currentDate);
                this.fatView = (TextView) localView.findViewById(R.id.fat);
                this.muscleView = (TextView) localView.findViewById(R.id.muscle);
                this.weightValueView.setTypeface(DrariroApplication.typeface);
                this.weightDateView.setTypeface(DrariroApplication.typeface);
                this.fatView.setTypeface(DrariroApplication.typeface);
                this.muscleView.setTypeface(DrariroApplication.typeface);
                this.weightDistanceView = (TextView) localView.findViewById(R.id.distance);
                this.weightDistanceView.setTypeface(DrariroApplication.typeface);
                this.weightDistanceView.setText(getString(R.string.weight) + "/kg");
                this.bmiView = (TextView) localView.findViewById(R.id.weight_new_bmi);
                this.bmrView = (TextView) localView.findViewById(R.id.weight_new_bmr);
                this.scoreView = (TextView) localView.findViewById(R.id.weight_new_score);
                this.ageOfBodyView = (TextView) localView.findViewById(R.id.weight_new_ageOfBody);
                this.nutritionView = (TextView) localView.findViewById(R.id.weight_new_stateOfNutrition);
                this.obesityView = (TextView) localView.findViewById(R.id.weight_new_obesityLevel);
                this.ratioFatView = (TextView) localView.findViewById(R.id.weight_new_ratioOfFat);
                this.ratioWaterView = (TextView) localView.findViewById(R.id.weight_new_ratioOfWater);
                this.ratioMuscleView = (TextView) localView.findViewById(R.id.weight_new_ratioOfMuscle);
                this.ratioSkeletalView = (TextView) localView.findViewById(R.id.weight_new_ratioOfSkeletalMuscle);
                // Eight placeholder cards, keys "0" to "7", each with status 0 so CardAdapter
                // shows icon0.
                this.cardList.clear();
                for (int i = 0; i < 8; i++) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("name", "\u5361\u7247" + i);
                    hashMap.put("key", "" + i);
                    hashMap.put("icon1", Integer.valueOf(R.drawable.home_card));
                    hashMap.put("needconnect", "1");
                    hashMap.put("icon0", Integer.valueOf(R.drawable.home_card));
                    hashMap.put("status", Integer.valueOf(0));
                    this.cardList.add(hashMap);
                }
                break;
            case "ehomepanel_c":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_tempe, null);
                this.tempChart = (LineChart) localView.findViewById(R.id.cChart);
                this.pageViews.add(localView);
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.tempValueView = localTextView;
                this.tempDateView = (TextView) localView.findViewById(R.id.date);
                this.batteryView = (TextView) localView.findViewById(R.id.batt);
                this.tempValueView.setTypeface(DrariroApplication.typeface);
                this.tempDateView.setTypeface(DrariroApplication.typeface);
                this.batteryView.setTypeface(DrariroApplication.typeface);
                break;
            case "chomepanel_bp":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_bp, null);
                this.bpChart = (BarChart) localView.findViewById(R.id.bpChart);
                this.bpChart.setNoDataText("");
                this.pageViews.add(localView);
                this.bpSzsView = (TextView) localView.findViewById(R.id.mainBpSZS);
                localTextView = (TextView) localView.findViewById(R.id.mainBpSS);
                this.bpSsView = localTextView;
                this.dateText = (TextView) localView.findViewById(R.id.date);
                this.bpHrView = (TextView) localView.findViewById(R.id.mainBpHR);
                this.bpSzsView.setTypeface(DrariroApplication.typeface);
                this.bpSsView.setTypeface(DrariroApplication.typeface);
                this.bpHrView.setTypeface(DrariroApplication.typeface);
                break;
            case "dhomepanel_ecg": {
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_ecg_panel, null);
                TextView btnStart = (TextView) localView.findViewById(R.id.btnStart);
                // The label reflects whether recording already runs, so a page recreated during
                // recording offers to stop it.
                if (this.ecgDevice == null) {
                    btnStart.setText("\u5f00\u59cb\u6d4b\u91cf");
                } else {
                    btnStart.setText("\u505c\u6b62\u6d4b\u91cf");
                }
                this.ecgScrollView = (ScrollView) localView.findViewById(R.id.scrollView);
                if (this.ecgVisible) {
                    this.ecgScrollView.setVisibility(0);
                } else {
                    this.ecgScrollView.setVisibility(8);
                }
                localView.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                localView.findViewById(R.id.btnTimesync).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Alternates enabling and disabling the Bluetooth adapter on each press,
                        // then broadcasts the current time as separate fields; month comes from
                        // Calendar and is zero-based, so January is sent as 0.
                        if (ecgFlag) {
                            ecgBattView.setText("to disable");
                            bluetoothAdapter.disable();
                        } else {
                            ecgBattView.setText("to enable");
                            bluetoothAdapter.enable();
                        }
                        ecgFlag ^= true;
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(1);
                        int month = calendar.get(2);
                        int day = calendar.get(5);
                        int hour = calendar.get(11);
                        int minute = calendar.get(12);
                        int second = calendar.get(13);
                        getActivity().sendOrderedBroadcast(new Intent("com.drariro.android.air.ecg_timesync")
                                .putExtra("year", year).putExtra("month", month).putExtra("day", day)
                                .putExtra("hour", hour).putExtra("minute", minute).putExtra("second", second), null);
                    }
                });
                localView.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts recording only with Bluetooth on (otherwise a tip is shown and
                        // nothing starts), passing the save-switch state to the receiver; a second
                        // press stops recording and clears ecgDevice.
                        if (ecgDevice == null) {
                            if (bluetoothManager != null) {
                                bluetoothAdapter = bluetoothManager.getAdapter();
                            } else {
                                bluetoothManager = (BluetoothManager) getActivity().getSystemService("bluetooth");
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }
                            }
                            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                Snackbar.make(getView(), getString(R.string.enable_bt), -1).show();
                                return;
                            }
                            ServerApi.startEcgService(getActivity());
                            ecgDevice = EcgDataReceiver.getInstance();
                            ecgDevice.setDumpEnabled(ecgSaveSwitch.isChecked());
                            ecgDevice.setListener(deviceCallback);
                            ecgDevice.startRecording();
                            ((TextView) view).setText("\u505c\u6b62\u6d4b\u91cf");
                        } else {
                            ServerApi.stopEcgService(getActivity());
                            ecgDevice.stopRecording();
                            ecgDevice = null;
                            ((TextView) view).setText("\u5f00\u59cb\u6d4b\u91cf");
                        }
                    }
                });
                this.ecgInfoText = (TextView) localView.findViewById(R.id.tvEcgInfo);
                this.ecgStepView = (TextView) localView.findViewById(R.id.tvEcgStep);
                this.ecgBattView = (TextView) localView.findViewById(R.id.tvEcgBatt);
                this.ecgTempView = (TextView) localView.findViewById(R.id.tvEcgTemp);
                this.ecgGestView = (TextView) localView.findViewById(R.id.tvEcgGest);
                this.ecgLeadView = (TextView) localView.findViewById(R.id.tvEcgLead);
                this.ecgTimestampView = (TextView) localView.findViewById(R.id.tvTimestamp);
                this.ecgTimestampRtView = (TextView) localView.findViewById(R.id.tvTimestamp_rt);
                this.ecgShowInfoView = (TextView) localView.findViewById(R.id.tvShowInfo);
                this.ecgRRView = (TextView) localView.findViewById(R.id.tvEcgRR);
                this.ecgSaveView = (TextView) localView.findViewById(R.id.tvEcgSave);
                this.ecgSaveSwitch = (Switch) localView.findViewById(R.id.swEcgSave);
                // Restores the remembered switch state before the listener is attached, so the
                // restore itself does not trigger refreshEcgSaveStatus.
                this.ecgSaveSwitch.setChecked(this.ecgSaveEnabled);
                this.ecgSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        refreshEcgSaveStatus();
                    }
                });
                this.ecgChart = (EcgViewer) localView.findViewById(R.id.chartEcg);
                this.ecgChart.setYScale(1.2f);
                this.ecgRealtimeChart = (EcgViewer) localView.findViewById(R.id.chartEcg_rt);
                this.ecgRealtimeChart.setYScale(1.2f);
                this.ecgRRChart = (ChartView) localView.findViewById(R.id.chartEcgRR);
                // Both small ECG charts show black 20-unit vertical-axis labels; their first
                // series' point collections become the RR and temperature rings filled by MSG_8
                // and MSG_2.
                ChartArea chartArea2 = (ChartArea) this.ecgRRChart.getAreas().get(0);
                chartArea2.getVerticalAxis().getLabelPaint().setTextSize(20.0f);
                chartArea2.getVerticalAxis().getLabelPaint().setColor(-16777216);
                chartArea2.getVerticalAxis().setLabelsVisible(true);
                ChartSeries series = (ChartSeries) this.ecgRRChart.getSeries().get(0);
                series.setColorIndex(Integer.valueOf(4));
                this.rrSeries = series.getPoints();
                this.ecgTempChart = (ChartView) localView.findViewById(R.id.chartEcgTemp);
                ChartArea chartArea3 = (ChartArea) this.ecgTempChart.getAreas().get(0);
                chartArea3.getVerticalAxis().getLabelPaint().setTextSize(20.0f);
                chartArea3.getVerticalAxis().getLabelPaint().setColor(-16777216);
                chartArea3.getVerticalAxis().setLabelsVisible(true);
                ChartSeries series2 = (ChartSeries) this.ecgTempChart.getSeries().get(0);
                series2.setColorIndex(Integer.valueOf(4));
                this.tempSeries = series2.getPoints();
                this.ecgXyzChart = (ChartView) localView.findViewById(R.id.chartEcgXyz);
                // The acceleration chart has three series, one per axis, filled together by MSG_3.
                ChartSeries series3 = (ChartSeries) this.ecgXyzChart.getSeries().get(0);
                series3.setColorIndex(Integer.valueOf(4));
                this.xyzSeriesA = series3.getPoints();
                ChartSeries series4 = (ChartSeries) this.ecgXyzChart.getSeries().get(1);
                series4.setColorIndex(Integer.valueOf(4));
                this.xyzSeriesB = series4.getPoints();
                ChartSeries series5 = (ChartSeries) this.ecgXyzChart.getSeries().get(2);
                series5.setColorIndex(Integer.valueOf(4));
                this.xyzSeriesC = series5.getPoints();
                this.pageViews.add(localView);
                break;
            }
            case "bhomepanel_spo2": {
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_spo2, null);
                this.spo2Chart = (BarChart) localView.findViewById(R.id.spo2Chart);
                this.progressBar = (VerticalProgressBar) localView.findViewById(R.id.progress);
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.spo2ValueView = localTextView;
                this.spo2ValueHr = (TextView) localView.findViewById(R.id.mainValueHr);
                this.spo2DateView = (TextView) localView.findViewById(R.id.date);
                this.spo2DateView.setText(DateUtil.getCurrentDate());
                ((TextView) localView.findViewById(R.id.kcal)).setTypeface(DrariroApplication.typeface);
                this.spo2ValueView.setTypeface(DrariroApplication.typeface);
                this.spo2DateView.setTypeface(DrariroApplication.typeface);
                this.spo2ValueHr.setTypeface(DrariroApplication.typeface);
                this.spo2ChartView = (ChartView) localView.findViewById(R.id.chartView4);
                ChartArea chartArea = (ChartArea) this.spo2ChartView.getAreas().get(0);
                chartArea.getHorizontalAxis().getLinePaint().setColor(-12303292);
                chartArea.getVerticalAxis().getLinePaint().setColor(-12303292);
                ((ChartSeries) this.spo2ChartView.getSeries().get(0)).setColorIndex(Integer.valueOf(4));
                this.pageViews.add(localView);
                break;
            }
            case "ahomepanel_bs":
                localView = LayoutInflater.from(getContext()).inflate(R.layout.pager_bs, null);
                this.bsChart = (BarChart) localView.findViewById(R.id.bsChart);
                this.pageViews.add(localView);
                localTextView = (TextView) localView.findViewById(R.id.mainValue);
                this.bsValueView = localTextView;
                this.bsDateView = (TextView) localView.findViewById(R.id.date);
                this.battBsView = (TextView) localView.findViewById(R.id.batt);
                this.bsValueView.setTypeface(DrariroApplication.typeface);
                this.bsDateView.setTypeface(DrariroApplication.typeface);
                this.battBsView.setTypeface(DrariroApplication.typeface);
                break;
            default:
                break;
        }
        // The main value of each page opens its detail chart; the ECG page sets no main value, so
        // it has no such link.
        if (localTextView != null) {
            localTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChartActivity(paramString);
                }
            });
        }
    }

    @Override
    public void onDeviceDiscovered(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceDiscovered: ");
    }

    @Override
    public void onInited() {
        Log.d(TAG, "onInited: ");
    }

    /**
     * Shows a scale result from an int array in tenths. The full layout needs at least eight
     * values; with thirteen or more it also shows score, body age, nutrition and obesity text and
     * the desirable weight, and completes the refresh.
     */
    private void updateBodyComposition(boolean paramBoolean, int[] paramArrayOfInt) {
        if (paramBoolean) {
            this.weightDateView.setText(DialogUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            showTips("\u6d4b\u8bd5\u5b8c\u6210", 0);
            this.weightValueView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[1] / 10.0F)));
            // Array layout: [0] BMI, [1] weight, [2] skeletal muscle ratio (the "bone" extra), [3] BMR,
            // [4] fat, [6] muscle and [7] water, all in tenths; [5] is not read. For example, [1] = 653 shows "65.3".
            this.bmiView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[0] / 10.0F)));
            // BMR arrives scaled by 10 and is shown without decimals: 15000 shows "1500".
            this.bmrView.setText(String.format("%.0f", Float.valueOf(paramArrayOfInt[3] / 10.0F)));
            this.ratioFatView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[4] / 10.0F)));
            this.ratioMuscleView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[6] / 10.0F)));
            this.ratioWaterView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[7] / 10.0F)));
            this.ratioSkeletalView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[2] / 10.0F)));
            // [10] and [11] each index a six-entry text table, so they must lie in 0 to 5; [12] is
            // the desirable weight in tenths, 655 showing 65.5 kg.
            if (paramArrayOfInt.length >= 13) {
                String[] arrayOfString1 = {"\u4e25\u91cd\u8425\u517b\u4e0d\u826f", "\u4e2d\u5ea6\u8425\u517b\u4e0d\u826f",
                        "\u8425\u517b\u4e0d\u826f", "\u6807\u51c6", "\u8425\u517b\u8fc7\u5269",
                        "\u8425\u517b\u4e25\u91cd\u8fc7\u5269"};
                String[] arrayOfString2 = {"\u6b63\u5e38", "\u8d85\u91cd", "\u8f7b\u5fae\u80a5\u80d6", "\u4e2d\u5ea6\u80a5\u80d6",
                        "\u4e25\u91cd\u80a5\u80d6", "\u75c5\u6001\u80a5\u80d6"};
                this.scoreView.setText(String.format("%d", Integer.valueOf(paramArrayOfInt[8])));
                this.ageOfBodyView.setText(String.format("%d\u5c81", Integer.valueOf(paramArrayOfInt[9])));
                this.nutritionView.setText(String.format("%s", arrayOfString1[paramArrayOfInt[10]]));
                this.obesityView.setText(String.format("%s", arrayOfString2[paramArrayOfInt[11]]));
                this.weightDistanceView.setText(String.format("\u7406\u60f3\u4f53\u91cd\uff1a%.1fkg", Float.valueOf(paramArrayOfInt[12] / 10.0F)));
            }
            this.refreshLayout.refreshComplete();
        } else {
            this.weightValueView.setText(String.format("%.1f", Float.valueOf(paramArrayOfInt[1] / 10.0F)));
        }
    }

    @Override
    public void onDevicePaired(VTDevice paramVTDevice) {
        Log.d(TAG, "onDevicePaired: ");
    }

    /**
     * Opens the detail screen for a panel: MPDataActivity with a chartType constant, currentDate
     * and a chart name, or the sleep screen for the day before currentDate. An unknown key starts
     * nothing.
     */
    private void openChartActivity(String paramString) {
        Intent intent = new Intent();
        intent.putExtra("nowtime", this.currentDate);
        switch (paramString) {
            case "ahomepanel_bs":
                intent.putExtra("chartType", 544);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", "\u8840\u7cd6");
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "bhomepanel_spo2":
                intent.putExtra("chartType", 534);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", "\u8840\u6c27");
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "chomepanel_bp":
                intent.putExtra("chartType", 524);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", "\u8840\u538b");
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "ehomepanel_c":
                intent.putExtra("chartType", 512);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", getString(R.string.temperature));
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "fhomepanel_hr":
                intent.putExtra("chartType", 511);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", getString(R.string.heart));
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "homepanel_sleep":
                intent.putExtra("nowtime", DialogUtils.offsetDate(this.currentDate, -1).toString());
                intent.setClass(getActivity(), SleepActivity.class);
                break;
            case "homepanel_step":
                intent.putExtra("chartType", 561);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", getString(R.string.target_data));
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "ghomepanel_weight":
                intent.putExtra("chartType", 248);
                intent.putExtra("chartDate", this.currentDate);
                intent.putExtra("chartName", getString(R.string.target_weight));
                intent.setClass(getActivity(), MPDataActivity.class);
                break;
            case "dhomepanel_ecg":
                break;
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Snackbar tips go through the host and are shown only while resumed; time is passed on as the
     * duration.
     */
    void showTips(String content, int time) {
        if (!this.paused) {
            ((HomeTabActivity) getActivity()).showSnackbar(content, time);
        }
    }

    /**
     * The scale scan ended, with or without a result, so the weight refresh is closed here.
     */
    @Override
    public void onScanStop() {
        Log.d(TAG, "onScanStop: ");
        this.refreshLayout.refreshComplete();
    }

    @Override
    public void onDeviceAdvDisappeared(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceAdvDisappeared: ");
    }

    /**
     * Parses pairs of hex digits, case-insensitive: "0a1B" gives {0x0A, 0x1B}. An odd trailing
     * digit is ignored because the length is halved; null or empty input returns null.
     */
    public byte[] hexToBytes(String paramString) {
        if (paramString != null && !paramString.equals("")) {
            String str = paramString.toUpperCase();
            int i = str.length() / 2;
            char[] arrayOfChar = str.toCharArray();
            byte[] arrayOfByte = new byte[i];
            for (int j = 0; j < i; j++) {
                int k = j * 2;
                int high = hexCharToNibble(arrayOfChar[k]) << 4;
                arrayOfByte[j] = (byte) (hexCharToNibble(arrayOfChar[k + 1]) | high);
            }
            return arrayOfByte;
        }
        return null;
    }

    /**
     * Value of one uppercase hex digit, its position in the digit string.
     */
    private byte hexCharToNibble(char paramChar) {
        return (byte) "0123456789ABCDEF".indexOf(paramChar);
    }

    /**
     * Formats bytes as lowercase two-digit hex, each followed by '-': {0x0A, 0xFF} gives "0a-ff-".
     * Null or empty input returns null rather than an empty string.
     */
    public String bytesToHex(byte[] paramArrayOfByte) {
        StringBuilder localStringBuilder = new StringBuilder("");
        if (paramArrayOfByte != null && paramArrayOfByte.length > 0) {
            for (int i = 0; i < paramArrayOfByte.length; i++) {
                String str = Integer.toHexString(paramArrayOfByte[i] & 0xff);
                if (str.length() < 2) {
                    localStringBuilder.append(0);
                }
                localStringBuilder.append(str);
                localStringBuilder.append("-");
            }
            return localStringBuilder.toString();
        }
        return null;
    }

    /**
     * Makes the view visible and grows it from nothing while sliding it paramInt1 × 160 px to the
     * right: slot 2 ends 320 px from its start.
     */
    private void showPageAnim(View paramView, int paramInt1, int paramInt2, int paramInt3) {
        if (paramView != null) {
            paramView.setVisibility(0);
        }
        int i = paramInt1 * 160;
        AnimatorSet localAnimatorSet = new AnimatorSet();
        localAnimatorSet.playTogether(ObjectAnimator.ofFloat(paramView, "translationX", new float[]{0.0F, i}),
                ObjectAnimator.ofFloat(paramView, "translationY", new float[]{0.0F, 0.0F}),
                ObjectAnimator.ofFloat(paramView, "scaleX", new float[]{0.0F, 1.0F}),
                ObjectAnimator.ofFloat(paramView, "scaleY", new float[]{0.0F, 1.0F}),
                ObjectAnimator.ofFloat(paramView, "alpha", new float[]{0.0F, 1.0F}));
        localAnimatorSet.start();
    }

    /**
     * Shared line-chart style: left axis only, starting at 0, five forced labels on both axes
     * (which fixes the x values the formatters above receive), no zoom, no description and no
     * placeholder text.
     */
    public static void setupChart(LineChart paramLineChart) {
        paramLineChart.getAxisRight().setEnabled(false);
        paramLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        paramLineChart.setDrawBorders(false);
        paramLineChart.setDrawGridBackground(false);
        paramLineChart.getAxisLeft().setDrawLabels(true);
        paramLineChart.getAxisLeft().setLabelCount(5, true);
        paramLineChart.getXAxis().setLabelCount(5, true);
        paramLineChart.getAxisLeft().setDrawAxisLine(true);
        paramLineChart.setDescription(null);
        paramLineChart.setContentDescription(null);
        paramLineChart.setScaleEnabled(false);
        paramLineChart.getXAxis().setDrawGridLines(false);
        paramLineChart.getAxisLeft().setGridLineWidth(1.0F);
        paramLineChart.getAxisLeft().setGridColor(Color.parseColor("#e7e7e7"));
        paramLineChart.getAxisLeft().setDrawGridLines(true);
        paramLineChart.getAxisLeft().setAxisMinimum(0.0F);
        paramLineChart.setNoDataText("");
    }

    @Override
    public void onDeviceDisconnected(VTDevice paramVTDevice) {
        Log.d(TAG, "onDeviceDisconnected: ");
    }

    /**
     * Moves the enabled dot to the given page; out-of-range or unchanged indexes are ignored,
     * which keeps pageDots and currentPage in step.
     */
    private void setSelectedDot(int paramInt) {
        if (paramInt >= 0 && paramInt <= this.pageViews.size() - 1 && this.currentPage != paramInt) {
            this.pageDots[paramInt].setEnabled(true);
            this.pageDots[this.currentPage].setEnabled(false);
            this.currentPage = paramInt;
        }
    }

    /**
     * Fills one page from the database and sets the title; out-of-range indexes are ignored. Chart
     * loads for the bar-chart pages happen here too, while the step chart reloads only when its
     * page is the current one.
     */
    private void refreshPageData(int paramInt, int... paramVarArgs) {
        if (this.pageKeys == null || this.pageKeys.size() <= paramInt || paramInt < 0) {
            return;
        }
        this.titleBar.setTitle(pageTitles.get(this.pageKeys.get(paramInt)));
        switch (this.pageKeys.get(paramInt)) {
            case "chomepanel_bp": {
                DeviceStore.BloodPressureRecord bpRecord = this.healthDatabase.getLatestBloodPressure();
                if (bpRecord != null) {
                    this.bpSsView.setText("" + bpRecord.systolic);
                    this.bpSzsView.setText("" + bpRecord.diastolic);
                    this.bpHrView.setText("" + bpRecord.heartRate);
                    String date = bpRecord.date;
                    // Dates longer than 10 characters are cut to the day part; the chart loads
                    // only when a record exists.
                    this.dateText.setText(date.length() > 10 ? date.substring(0, 10) : date);
                    loadBarChart("chomepanel_bp", this.bpChart);
                }
                break;
            }
            case "homepanel_step":
                if (this.stepValueView != null) {
                    if (this.currentPage == paramInt) {
                        this.healthDatabase.getPanel("homepanel_step");
                        String deviceId = this.healthDatabase.getDeviceAddress("homepanel_step");
                        // A 17-character device address means a bound tracker and loads today's
                        // hourly curve; otherwise the 31-day curve is loaded.
                        if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 17) {
                            loadChart("homepanel_step", false);
                        } else {
                            loadChart("homepanel_step", true);
                        }
                    }
                    int steps;
                    int distance;
                    int calories;
                    // Caller values are used only when there are exactly three with a non-zero
                    // step count; {6500, 4200, 2500} shows "6500", "4.2" km and "03". Otherwise
                    // today's totals come from the database, and with no row the method returns
                    // without changing the page.
                    if (paramVarArgs != null && paramVarArgs.length == 3 && paramVarArgs[0] != 0) {
                        steps = paramVarArgs[0];
                        distance = paramVarArgs[1];
                        calories = paramVarArgs[2];
                    } else {
                        Object[] daySteps = this.healthDatabase.getDaySteps(this.currentDate);
                        if (daySteps == null || daySteps.length <= 0 || daySteps[0] == null) {
                            return;
                        }
                        steps = Integer.parseInt(daySteps[0].toString());
                        distance = Integer.parseInt(daySteps[1].toString());
                        calories = Integer.parseInt(daySteps[2].toString());
                    }
                    this.stepValueView.setText("" + steps);
                    this.stepKmView.setText(String.format("%.1f", Float.valueOf(distance / 1000.0F)));
                    this.stepKcalView.setText(String.format("%02d", Integer.valueOf(Math.round(calories / 1000.0F))));
                    HashMap<String, String> profile = this.healthDatabase.getProfile();
                    // "stepgoal" holds the step target. Progress is steps / target * 100, so 6500
                    // of 10000 gives 65.
                    if (profile != null && profile.get("stepgoal") != null) {
                        this.distanceView.setText(profile.get("stepgoal"));
                        if (TextUtils.isDigitsOnly(profile.get("stepgoal"))) {
                            this.targetCircle.setProgress((int) ((float) steps / Integer.parseInt(profile.get("stepgoal")) * 100.0F));
                        }
                        break;
                    }
                    // With no step goal in the profile, the goal text and progress circle are left
                    // unchanged.
                    return;
                }
                break;
            case "bhomepanel_spo2": {
                DeviceStore.SessionRecord spo2Record = this.healthDatabase.getLatestSpo2();
                if (spo2Record != null) {
                    this.spo2ValueView.setText("" + spo2Record.spo2);
                    this.spo2ValueHr.setText("" + spo2Record.hr);
                    this.spo2DateView.setText(DateUtil.format(spo2Record.time));
                }
                loadBarChart("bhomepanel_spo2", this.spo2Chart);
                break;
            }
            case "ahomepanel_bs": {
                DeviceStore.GlucoseRecord glucoseRecord = this.healthDatabase.getLatestGlucose();
                if (glucoseRecord != null) {
                    loadBarChart("ahomepanel_bs", this.bsChart);
                    this.bsValueView.setText(String.format("%.1f", Float.valueOf(glucoseRecord.value)));
                    this.bsDateView.setText(DateUtil.format(glucoseRecord.time));
                    break;
                }
                // No local blood-sugar reading: the history is requested from the server, and
                // result 7 stores it and reloads the chart.
                ServerApi.getDeviceBsData(getActivity(), (HomeTabActivity) getActivity());
                break;
            }
            case "ehomepanel_c": {
                DeviceStore.TemperatureRecord temperatureRecord = this.healthDatabase.getLatestTemperature();
                if (temperatureRecord != null) {
                    // Stored temperatures are hundredths of a degree (3650 shows "36.5"); the
                    // battery text is shown as stored.
                    this.tempValueView.setText(String.format("%.1f", Float.valueOf(temperatureRecord.value / 100.0F)));
                    this.batteryView.setText(temperatureRecord.battery);
                    loadChart("ehomepanel_c", false);
                }
                break;
            }
            case "ghomepanel_weight": {
                HashMap weightMap = this.healthDatabase.getLatestWeight();
                if (weightMap != null && weightMap.size() > 0) {
                    // Weight is stored in tenths; the date label changes only when the stored date
                    // is longer than 10 characters.
                    this.weightValueView.setText(String.format("%.1f",
                            Float.valueOf(Integer.parseInt(weightMap.get("weight").toString()) / 10.0F)));
                    String date = "" + weightMap.get("date");
                    if (date.length() > 10) {
                        this.weightDateView.setText("" + date.substring(0, 10));
                    }
                    loadBarChart("ghomepanel_weight", this.weightChart);
                }
                break;
            }
            case "fhomepanel_hr": {
                DeviceStore.HeartRateRecord heartRecord = this.healthDatabase.getLatestHeartRate();
                if (heartRecord != null && heartRecord.value > 0.0F) {
                    this.heartValueView.setText("" + (int) heartRecord.value);
                    // round down to the 3-minute slot
                    heartRecord.time = heartRecord.time / 1000L / 180L * 1000L * 180L;
                    this.heartDateView.setText(this.fullDateFormat.format(new Date(heartRecord.time)));
                }
                loadChart("fhomepanel_hr", false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reverses showPageAnim: slides from paramInt1 × 160 px back to 0 while shrinking and fading
     * out. The view is set VISIBLE and stays so, ending at scale 0 and alpha 0.
     */
    private void hidePageAnim(View paramView, int paramInt1, int paramInt2, int paramInt3) {
        if (paramView != null) {
            paramView.setVisibility(0);
        }
        int i = paramInt1 * 160;
        AnimatorSet localAnimatorSet = new AnimatorSet();
        localAnimatorSet.playTogether(ObjectAnimator.ofFloat(paramView, "translationX", new float[]{i, 0.0F}),
                ObjectAnimator.ofFloat(paramView, "translationY", new float[]{0.0F, 0.0F}),
                ObjectAnimator.ofFloat(paramView, "scaleX", new float[]{1.0F, 0.0F}),
                ObjectAnimator.ofFloat(paramView, "scaleY", new float[]{1.0F, 0.0F}),
                ObjectAnimator.ofFloat(paramView, "alpha", new float[]{1.0F, 0.0F}));
        localAnimatorSet.start();
    }

    /**
     * Loads one line chart: the day's heart-rate slots, the last temperature readings, or the step
     * chart with the optional heart-rate detail. For steps, the boolean picks the 31-day curve
     * (true) or today's hourly curve (false).
     */
    private void loadChart(String paramString, boolean paramBoolean) {
        System.out.println(paramString);
        if (paramString.equals("fhomepanel_hr")) {
            Chart chart = this.heartChart;
            if (chart == null) {
                return;
            }
            chart.clear();
            this.seriesNames.clear();
            this.seriesNames.add(getString(R.string.heart));
            HashMap heartMap = this.healthDatabase.getHeartRateMap(this.currentDate);
            System.out.println("***" + heartMap);
            this.chartLabels.clear();
            LineDataSet heartSet = new LineDataSet(null, getString(R.string.heart));
            heartSet.setDrawCircleHole(false);
            heartSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            heartSet.setColor(getResources().getColor(R.color.title_bar));
            heartSet.setDrawCircles(false);
            heartSet.setDrawFilled(true);
            heartSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_fill_titlecolor));
            this.heartChart.clear();
            this.heartChart.getXAxis().setLabelCount(5, true);
            // invisible set spanning the full day so the x range stays fixed
            LineDataSet rangeSet = new LineDataSet(null, "");
            rangeSet.addEntry(new Entry(0.0F, 0.0F));
            rangeSet.setColor(getResources().getColor(R.color.title_bar));
            rangeSet.addEntry(new Entry(479.0F, 0.0F));
            rangeSet.setDrawCircles(false);
            rangeSet.setDrawCircleHole(false);
            rangeSet.setLineWidth(0.0F);
            if (heartMap != null && heartMap.size() > 0) {
                // 480 slots of three minutes cover the day. Slot 290 gets the label (290 / 20 =
                // 14, 290 × 3 % 60 = 30) "14:30", and its point is the slot's summed value divided
                // by its count. Labels are written only when the day has data, so an empty day
                // leaves chartLabels empty and the axis blank.
                for (int i = 0; i < 480; i++) {
                    DeviceStore.HeartRateRecord heartDataEntry = (DeviceStore.HeartRateRecord) heartMap.get(i);
                    this.chartLabels.add(String.format("%02d:%02d", Integer.valueOf(i / 20), Integer.valueOf(i * 3 % 60)));
                    if (heartDataEntry != null) {
                        Log.e("#", "" + heartDataEntry.value / heartDataEntry.count);
                        heartSet.addEntry(new Entry(i, heartDataEntry.value / heartDataEntry.count));
                    }
                }
            }
            heartSet.notifyDataSetChanged();
            LineData heartData = new LineData(heartSet);
            heartData.addDataSet(rangeSet);
            heartData.setDrawValues(false);
            this.heartChart.setData(heartData);
            heartData.notifyDataChanged();
            this.heartChart.notifyDataSetChanged();
        } else if (paramString.equals("ehomepanel_c")) {
            // Temperature points are numbered by row order of the query result, not by time, and
            // stored hundredths are divided by 100.
            Cursor cursor = this.healthDatabase.queryTemperature(this.currentDate, 30);
            ArrayList<Entry> tempEntries = new ArrayList<>();
            int i = 0;
            while (cursor.moveToNext()) {
                tempEntries.add(new BarEntry(i, cursor.getInt(cursor.getColumnIndex("data")) / 100.0F));
                i++;
            }
            cursor.close();
            LineDataSet tempSet = new LineDataSet(tempEntries, getString(R.string.temperature));
            tempSet.setDrawCircles(false);
            tempSet.setDrawCircleHole(false);
            this.tempChart.clear();
            LineData tempData = new LineData(tempSet);
            tempData.setDrawValues(false);
            this.tempChart.setData(tempData);
            MPDataActivity.styleLineChart(this.tempChart, tempData);
            this.tempChart.postInvalidate();
        } else {
            ArrayList<Entry> stepEntries = new ArrayList<>();
            this.seriesNames.clear();
            this.seriesNames.add(getString(R.string.step));
            if (paramBoolean) {
                this.stepChart.getXAxis().setValueFormatter(this.stepDateAxisFormatter);
                this.stepChart.setMarker(new ChartMarkerView(getActivity(), getString(R.string.step) + ":%.0f", this.stepDateFormatter));
                HashMap<String, Integer> stepMap = new HashMap<>();
                Cursor cursor = this.healthDatabase.queryStepRange(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate);
                // Every day of the 31-day window starts at 0 steps, so days without a row still
                // plot as 0; rows then overwrite their own day.
                for (int i = 0; i < 31; i++) {
                    stepMap.put(DialogUtils.offsetDate(this.currentDate, 0 - i).toString(), 0);
                }
                while (cursor.moveToNext()) {
                    int step = cursor.getInt(cursor.getColumnIndex("step"));
                    stepMap.put(cursor.getString(cursor.getColumnIndex("date")), step);
                }
                for (int i = 0; i < 31; i++) {
                    try {
                        int steps = stepMap.get(DialogUtils.offsetDate(this.currentDate, 0 - i).toString());
                        // Day offset i is placed at x = 30 − i, so today is x = 30 and 30 days
                        // back is x = 0, the range the date formatters expect.
                        stepEntries.add(new BarEntry(30 - i, steps));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The list was built from today backwards; reversing it puts the entries in
                // ascending x, the order a line data set expects.
                Collections.reverse(stepEntries);
                cursor.close();
            } else {
                this.stepChart.getXAxis().setValueFormatter(this.stepAxisFormatter);
                this.stepChart.setMarker(new ChartMarkerView(getActivity(), getString(R.string.step) + ":%.0f", this.stepMarkerFormatter));
                int[] stepDetail = this.healthDatabase.getDayStepSegments(this.currentDate);
                // three detail slots are summed into one hourly point
                for (int i = 0; i < stepDetail.length; i += 3) {
                    stepEntries.add(new BarEntry(i / 3, stepDetail[i] + stepDetail[i + 1] + stepDetail[i + 2]));
                }
            }
            LineDataSet stepSet = new LineDataSet(stepEntries, getString(R.string.step));
            stepSet.setDrawFilled(true);
            stepSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_fill_titlecolor));
            stepSet.setColor(getResources().getColor(R.color.title_bar_press));
            stepSet.setDrawCircleHole(false);
            stepSet.setDrawCircles(false);
            stepSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            stepSet.setColor(getResources().getColor(R.color.title_bar));
            stepSet.setDrawFilled(true);
            stepSet.setDrawValues(false);
            this.stepChart.clear();
            LineData stepData = new LineData(stepSet);
            stepData.setDrawValues(false);
            this.stepChart.setData(stepData);
            this.stepChart.postInvalidate();
            if (this.hrChart != null && this.hrChartEnabled && this.userSettings.isHeartOpen()) {
                ArrayList<Entry> hrEntries = new ArrayList<>();
                this.hrChart.getXAxis().setValueFormatter(this.hrAxisFormatter);
                this.hrChart.setMarker(new ChartMarkerView(getActivity(), getString(R.string.detailhr) + ":%.0f", this.hrMarkerFormatter));
                int[] hrDetail = this.healthDatabase.getHeartRateDetail(this.currentDate);
                String now = new SimpleDateFormat("HHmm", Locale.getDefault()).format(new Date());
                // Minutes since midnight pick the current five-minute slot: 10:15 is 615 minutes,
                // slot 123. hrDetail must hold at least 288 slots for the last slot of the day.
                int minutes = Integer.parseInt(now.substring(0, 2)) * 60 + Integer.parseInt(now.substring(2, 4));
                this.hrTipsView.setText(hrDetail[minutes / 5] + "\u6b21/\u5206");
                this.hrTipsView.setVisibility(0);
                this.stepPageView.findViewById(R.id.hrAera).setVisibility(8);
                for (int i = 0; i < hrDetail.length; i++) {
                    hrEntries.add(new BarEntry(i, hrDetail[i]));
                }
                LineDataSet hrSet = new LineDataSet(hrEntries, getString(R.string.detailhr));
                hrSet.setDrawFilled(true);
                hrSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_fill_titlecolor));
                hrSet.setColor(getResources().getColor(R.color.title_bar_press));
                hrSet.setDrawCircleHole(false);
                hrSet.setDrawCircles(false);
                hrSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                hrSet.setColor(getResources().getColor(R.color.title_bar));
                hrSet.setDrawFilled(true);
                hrSet.setDrawValues(false);
                this.hrChart.clear();
                LineData hrData = new LineData(hrSet);
                hrData.setDrawValues(false);
                this.hrChart.setData(hrData);
                this.hrChart.postInvalidate();
            } else if (this.hrTipsView != null) {
                this.hrTipsView.setVisibility(4);
            }
        }
    }

    /**
     * Builds a grouped bar chart from the last readings of one panel: one data set per column, one
     * group per row, with labels taken from each row's "date". Up to three columns are supported,
     * one per color in arrayOfInt.
     */
    private void loadBarChart(String paramString, BarChart paramBarChart) {
        int[] arrayOfInt = {getResources().getColor(R.color.title_bar), getResources().getColor(R.color.yellow),
                getResources().getColor(R.color.warning)};
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<String> columns = new ArrayList<>();
        columns.clear();
        columns.add("step");
        this.seriesNames.clear();
        this.seriesNames.add(getString(R.string.step));
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("MM-dd");
        int type;
        switch (paramString) {
            case "chomepanel_bp":
                type = 1;
                break;
            case "ahomepanel_bs":
                type = 3;
                break;
            case "ghomepanel_weight":
                type = 5;
                break;
            case "bhomepanel_spo2":
                type = 2;
                break;
            case "ehomepanel_c":
                type = 4;
                break;
            case "homepanel_step":
                type = 0;
                break;
            default:
                type = -1;
                break;
        }
        Cursor localCursor;
        int divisor;
        switch (type) {
            case 0:
                columns.clear();
                columns.add("step");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.step));
                localCursor = this.healthDatabase.queryStepRange(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate);
                // divisor converts stored units to display units: 1 for counts, 100 for
                // temperature hundredths and 10 for weight tenths.
                divisor = 1;
                break;
            case 1:
                columns.clear();
                columns.add("sp");
                columns.add("dp");
                columns.add("hr");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.bp_sp));
                this.seriesNames.add(getString(R.string.bp_dp));
                this.seriesNames.add(getString(R.string.bp_hr));
                localCursor = this.healthDatabase.queryBloodPressure(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate, 7);
                divisor = 1;
                break;
            case 2:
                columns.clear();
                columns.add("hr");
                columns.add("sp02");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.bp_hr));
                this.seriesNames.add(getString(R.string.spo2FormatValue));
                localCursor = this.healthDatabase.queryBloodOxygen(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate, 10);
                divisor = 1;
                break;
            case 3:
                columns.clear();
                columns.add("bs");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.bs));
                localCursor = this.healthDatabase.queryBloodSugar(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate, 15);
                divisor = 1;
                break;
            case 4:
                columns.clear();
                columns.add("data");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.temperature));
                localCursor = this.healthDatabase.queryTemperature(this.currentDate, 30);
                divisor = 100;
                break;
            case 5:
                columns.clear();
                columns.add("weight");
                columns.add("fat");
                columns.add("muscle");
                this.seriesNames.clear();
                this.seriesNames.add(getString(R.string.weight));
                this.seriesNames.add(getString(R.string.weight_fat));
                this.seriesNames.add(getString(R.string.weight_muscle));
                localCursor = this.healthDatabase.queryWeight(DialogUtils.offsetDate(this.currentDate, -30).toString(), this.currentDate, 7);
                divisor = 10;
                break;
            default:
                localCursor = null;
                divisor = 1;
                break;
        }

        BarData barData = new BarData();
        for (int k = 0; k < columns.size(); k++) {
            BarDataSet dataSet = new BarDataSet(new ArrayList<BarEntry>(), this.seriesNames.get(k));
            dataSet.setColor(arrayOfInt[k]);
            dataSet.setDrawValues(false);
            dataSet.setValueTextColor(-1);
            barData.addDataSet(dataSet);
        }
        if (localCursor != null && localCursor.getCount() > 0) {
            int x = 0;
            while (localCursor.moveToNext()) {
                // bars of one row are placed next to each other, one x slot per column
                for (int m = 0; m < columns.size(); m++) {
                    barData.addEntry(new BarEntry(x + m,
                            (float) localCursor.getDouble(localCursor.getColumnIndex(columns.get(m))) / divisor), m);
                }
                String date = localCursor.getString(localCursor.getColumnIndex("date"));
                // An all-digit date is taken as epoch milliseconds and shown as MM-dd; that is
                // only five characters, so the trimming below leaves it as it is.
                if (TextUtils.isDigitsOnly(date)) {
                    date = localSimpleDateFormat.format(new Date(Long.valueOf(date).longValue()));
                }
                if (!TextUtils.isEmpty(date) && date.contains("-") && date.length() >= 10) {
                    // A day part of "01" is replaced by the month number with a month suffix;
                    // other dates keep their first 10 characters.
                    if ("01".equals(date.substring(8, 10))) {
                        date = Integer.valueOf(date.substring(5, 7)) + "\u6708";
                    } else {
                        date = date.substring(0, 10);
                    }
                }
                x += columns.size();
                labels.add(date);
            }
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }
        paramBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float paramAnonymousFloat, AxisBase axis) {
                // x divided by the column count gives the row index, so all bars of one row share
                // its label: with three columns, x = 4 reads labels[1].
                return labels.get((int) (paramAnonymousFloat / columns.size()));
            }
        });
        paramBarChart.setData(barData);
        GPSHistoryDetailActivity.styleBarChart(paramBarChart, 1, null);
        paramBarChart.postInvalidate();
    }

    /**
     * Scroll state and offsets are not used; only page selection drives updates.
     */
    @Override
    public void onPageScrollStateChanged(int paramInt) {
    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    }

    /**
     * Adds nothing to the bundle; onViewCreated and onResume rebuild the pages from the database
     * instead.
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
    }

    /**
     * Binds the card maps (name, key, icon0/icon1 resource ids, status) to item views and forwards
     * taps and long presses to handleCardClick.
     */
    class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
        private ArrayList<HashMap<String, Object>> items;

        public CardAdapter(ArrayList<HashMap<String, Object>> arrayList) {
            this.items = arrayList;
        }

        @Override
        public int getItemCount() {
            ArrayList<HashMap<String, Object>> list = this.items;
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(CardHolder paramCardHolder, final int position) {
            final HashMap<String, Object> item = this.items.get(position);
            String key = "icon0";
            // Status "1" selects icon1, any other status icon0; the icon value is a resource id
            // stored as an Integer and read back through its string form.
            if (item.containsKey("icon0") && item.containsKey("status")) {
                paramCardHolder.iconView.setImageResource(Integer.valueOf(
                        item.get("1".equals(item.get("status").toString()) ? "icon1" : key).toString()));
            }
            if (item.containsKey("name")) {
                paramCardHolder.titleView.setText(item.get("name").toString());
            }
            if (item.containsKey("status")) {
                "1".equals(item.get("status").toString());
            }
            paramCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCardClick(item, false, position);
                }
            });
            // Long presses are consumed (return true) so they do not also fire the click listener.
            paramCardHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handleCardClick(item, true, position);
                    return true;
                }
            });
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup params, int paramInt) {
            View view = LayoutInflater.from(params.getContext()).inflate(R.layout.newui_airtab_item, params, false);
            return new CardHolder(view);
        }

        /**
         * Looks up the card's key and then refreshes the whole list through the fragment's
         * cardAdapter field.
         */
        void handleCardClick(HashMap<String, Object> paramHashMap, boolean paramBoolean, int paramInt) {
            if (paramHashMap.containsKey("key") && paramHashMap.get("key") != null) {
                String key = paramHashMap.get("key").toString();
                switch (key) {
                    case "1":
                    default:
                        break;
                }
            }
            cardAdapter.notifyDataSetChanged();
        }

        class CardHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;

            public CardHolder(View paramView) {
                super(paramView);
                this.iconView = (ImageView) paramView.findViewById(R.id.icon);
                this.titleView = (TextView) paramView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Applies mainHandler messages to the ECG and SpO2 views on the main thread. The fragment is
     * held by a weak reference, so a message that arrives after it is collected is dropped;
     * connectTimeText keeps the time of the last connection ack across messages.
     */
    private static class MainHandler extends Handler {
        private String connectTimeText = "";
        private WeakReference<HomeSportFragment> fragment;

        public MainHandler(HomeSportFragment paramBaseFragment) {
            this.fragment = new WeakReference<>(paramBaseFragment);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            HomeSportFragment paramBaseFragment = this.fragment.get();
            if (paramBaseFragment == null) {
                return;
            }
            switch (paramMessage.what) {
                // Watchdog expiry: only closes the refresh header; any reply that arrives later
                // still updates the data.
                case MSG_TIMEOUT:
                    paramBaseFragment.refreshLayout.refreshComplete();
                    break;
                case MSG_1:
                    // ECG batches carry an int[]; an SpO2 wave value (arg1) from the bytes path
                    // goes to the SpO2 page's bar.
                    if (paramMessage.obj instanceof int[]) {
                        paramBaseFragment.ecgChart.enqueueSamples((int[]) paramMessage.obj);
                    } else if (paramBaseFragment.progressBar != null) {
                        paramBaseFragment.progressBar.setProgress(paramMessage.arg1);
                    }
                    break;
                // Shows the temperature and writes it into the 30-slot ring: while the series has
                // fewer than 30 points a point is added at tempIndex, after that the point at
                // tempIndex is overwritten.
                case MSG_2: {
                    float value = (Float) paramMessage.obj;
                    TextView view = paramBaseFragment.ecgTempView;
                    DecimalFormat format = new DecimalFormat(".00 \u2103");
                    double temperature = value;
                    view.setText("\u4f53\u6e29\uff1a" + format.format(temperature));
                    paramBaseFragment.tempSampleCount++;
                    // ring buffer of 30 points
                    if (paramBaseFragment.tempSeries.size() == 30) {
                        paramBaseFragment.tempSeries.beginUpdate();
                        paramBaseFragment.tempSeries.get(paramBaseFragment.tempIndex).setSingleValue(temperature);
                        paramBaseFragment.tempSeries.endUpdate();
                    } else {
                        paramBaseFragment.tempSeries.beginUpdate();
                        paramBaseFragment.tempSeries.add((double) paramBaseFragment.tempIndex, new double[]{temperature});
                        paramBaseFragment.tempSeries.endUpdate();
                    }
                    // Each pass over the ring opens one extra update after slot 0 and closes it
                    // after slot 29; tempIndex is set to −1 so the increment below wraps it to 0.
                    if (paramBaseFragment.tempIndex == 29) {
                        paramBaseFragment.tempSampleCount = 0;
                        paramBaseFragment.tempSeries.endUpdate();
                        paramBaseFragment.tempIndex = -1;
                    }
                    if (paramBaseFragment.tempIndex == 0) {
                        paramBaseFragment.tempSeries.beginUpdate();
                    }
                    paramBaseFragment.tempIndex++;
                    break;
                }
                // Writes one acceleration sample per axis into three 64-slot rings that share
                // hrIndex, adding points until they hold 64 and then overwriting slot hrIndex.
                case MSG_3: {
                    paramBaseFragment.hrSampleCount++;
                    int x = paramMessage.arg1;
                    int y = paramMessage.arg2;
                    int z = (Integer) paramMessage.obj;
                    // ring buffer of 64 points per axis
                    if (paramBaseFragment.xyzSeriesA.size() == 64) {
                        paramBaseFragment.xyzSeriesA.beginUpdate();
                        paramBaseFragment.xyzSeriesB.beginUpdate();
                        paramBaseFragment.xyzSeriesC.beginUpdate();
                        paramBaseFragment.xyzSeriesA.get(paramBaseFragment.hrIndex).setSingleValue(x);
                        paramBaseFragment.xyzSeriesB.get(paramBaseFragment.hrIndex).setSingleValue(y);
                        paramBaseFragment.xyzSeriesC.get(paramBaseFragment.hrIndex).setSingleValue(z);
                        paramBaseFragment.xyzSeriesA.endUpdate();
                        paramBaseFragment.xyzSeriesB.endUpdate();
                        paramBaseFragment.xyzSeriesC.endUpdate();
                    } else {
                        paramBaseFragment.xyzSeriesA.beginUpdate();
                        paramBaseFragment.xyzSeriesB.beginUpdate();
                        paramBaseFragment.xyzSeriesC.beginUpdate();
                        paramBaseFragment.xyzSeriesA.add((double) paramBaseFragment.hrIndex, new double[]{x});
                        paramBaseFragment.xyzSeriesB.add((double) paramBaseFragment.hrIndex, new double[]{y});
                        paramBaseFragment.xyzSeriesC.add((double) paramBaseFragment.hrIndex, new double[]{z});
                        paramBaseFragment.xyzSeriesA.endUpdate();
                        paramBaseFragment.xyzSeriesB.endUpdate();
                        paramBaseFragment.xyzSeriesC.endUpdate();
                    }
                    // Closes the per-pass update opened at slot 0 and wraps hrIndex to 0 through
                    // −1.
                    if (paramBaseFragment.hrIndex == 63) {
                        paramBaseFragment.hrSampleCount = 0;
                        paramBaseFragment.xyzSeriesA.endUpdate();
                        paramBaseFragment.xyzSeriesB.endUpdate();
                        paramBaseFragment.xyzSeriesC.endUpdate();
                        paramBaseFragment.hrIndex = -1;
                    }
                    if (paramBaseFragment.hrIndex == 0) {
                        paramBaseFragment.xyzSeriesA.beginUpdate();
                        paramBaseFragment.xyzSeriesB.beginUpdate();
                        paramBaseFragment.xyzSeriesC.beginUpdate();
                    }
                    paramBaseFragment.hrIndex++;
                    break;
                }
                case MSG_4: {
                    int stepTotal = (Integer) paramMessage.obj;
                    paramBaseFragment.ecgStepView.setText("\u8fd0\u52a8\u6b65\u6570\uff1a" + stepTotal
                            + "\uff0c\u66f4\u65b0\u65f6\u95f4\uff1a "
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    break;
                }
                case MSG_5: {
                    int gest = (Integer) paramMessage.obj;
                    paramBaseFragment.ecgGestView.setText("\u59ff\u6001\uff1a" + gest);
                    break;
                }
                // Shows the battery value and a voltage from 3.45 V (0) up to 4.20 V (100): 100 /
                // 100 × 0.75 + 3.45 = 4.20, and 60 gives 3.90.
                case MSG_6: {
                    int batt = (Integer) paramMessage.obj;
                    double level = batt;
                    paramBaseFragment.ecgBattView.setText("\u7535\u91cf\uff1a" + batt + "\uff0c \u7535\u538b\uff1a "
                            + new DecimalFormat(".00 v").format((float) (level / 100.0 * 0.75 + 3.45)));
                    break;
                }
                case MSG_7: {
                    int lead = (Integer) paramMessage.obj;
                    paramBaseFragment.ecgLeadView.setText("\u5bfc\u8054\u72b6\u6001\uff1a" + lead);
                    break;
                }
                // Shows the RR value, mode and length, and writes the RR value into a 30-slot ring
                // handled like the temperature ring.
                case MSG_8: {
                    int rr = paramMessage.arg1;
                    int mode = paramMessage.arg2;
                    int len = (Integer) paramMessage.obj;
                    paramBaseFragment.ecgRRView.setText("RR\uff1a" + rr + ", mode: " + mode + ", len\uff1a" + len);
                    paramBaseFragment.heartSampleCount++;
                    // ring buffer of 30 points
                    if (paramBaseFragment.rrSeries.size() == 30) {
                        paramBaseFragment.rrSeries.beginUpdate();
                        paramBaseFragment.rrSeries.get(paramBaseFragment.rrIndex).setSingleValue(rr);
                        paramBaseFragment.rrSeries.endUpdate();
                    } else {
                        paramBaseFragment.rrSeries.beginUpdate();
                        paramBaseFragment.rrSeries.add((double) paramBaseFragment.rrIndex, new double[]{rr});
                        paramBaseFragment.rrSeries.endUpdate();
                    }
                    if (paramBaseFragment.rrIndex == 29) {
                        paramBaseFragment.heartSampleCount = 0;
                        paramBaseFragment.rrSeries.endUpdate();
                        paramBaseFragment.rrIndex = -1;
                    }
                    if (paramBaseFragment.rrIndex == 0) {
                        paramBaseFragment.rrSeries.beginUpdate();
                    }
                    paramBaseFragment.rrIndex++;
                    break;
                }
                // arg1 and arg2 are the two counters shown as "x/y" after the info text. The
                // connection time is captured when the ack text arrives and appended to every
                // later info line; the save status text is refreshed too.
                case MSG_10: {
                    int crcErrorCount = paramMessage.arg1;
                    int byteCount = paramMessage.arg2;
                    String logMessage = (String) paramMessage.obj;
                    if (logMessage.compareTo("\u8bbe\u5907\u901a\u77e5\u4f7f\u80fdack") == 0) {
                        this.connectTimeText = "\uff0c\u8fde\u63a5\u6210\u529f\u65f6\u95f4\uff1a "
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    }
                    paramBaseFragment.ecgInfoText.setText("\u4fe1\u606f\uff1a" + logMessage + "\uff0cCRC\u9519\u8bef\u6570: "
                            + crcErrorCount + "/" + byteCount + "\uff0c\u66f4\u65b0\u65f6\u95f4\uff1a "
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + this.connectTimeText);
                    paramBaseFragment.ecgShowInfoView.setText("\u4fe1\u606f\uff1a" + logMessage + ", "
                            + new SimpleDateFormat("HH:mm:ss").format(new Date()));
                    paramBaseFragment.refreshEcgSaveStatus();
                    break;
                }
                case MSG_11:
                    paramBaseFragment.ecgRealtimeChart.enqueueSamples((int[]) paramMessage.obj);
                    break;
                // arg1 is seconds since the epoch, so it is multiplied by 1000 for Date;
                // sampleData must hold at least six values, all shown before the formatted time.
                case MSG_12: {
                    long sampleTimeStamp = paramMessage.arg1;
                    int[] sampleData = (int[]) paramMessage.obj;
                    String sampleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            .format(new Date(1000L * sampleTimeStamp));
                    paramBaseFragment.ecgTimestampView.setText(sampleTimeStamp + "\uff0c" + sampleData[0] + "\uff0c"
                            + sampleData[1] + "\uff0c" + sampleData[2] + "\uff0c" + sampleData[3] + "\uff0c"
                            + sampleData[4] + "\uff0c" + sampleData[5] + "\uff0c" + sampleTime);
                    break;
                }
                // Same layout as the stored-timestamp line, for the realtime stream.
                case MSG_13: {
                    long rtTimestamp = paramMessage.arg1;
                    int[] rtData = (int[]) paramMessage.obj;
                    String rtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            .format(new Date(1000L * rtTimestamp));
                    paramBaseFragment.ecgTimestampRtView.setText(rtTimestamp + "\uff0c" + rtData[0] + "\uff0c"
                            + rtData[1] + "\uff0c" + rtData[2] + "\uff0c" + rtData[3] + "\uff0c" + rtData[4]
                            + "\uff0c" + rtData[5] + "\uff0c" + rtTime);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
