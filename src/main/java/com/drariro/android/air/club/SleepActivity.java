/*
 * Shows one day's sleep summary and chart, picked from a week strip, filled from a locally stored
 * 360-byte record, from a server request, or from bytes that a BLE sync broadcast delivers.
 * Selecting a date clears the views and posts a delayed remote load to the handler. That load
 * reads the local store and, for a past date with no usable record, posts an HTTP request; the
 * response saves the record and posts a local reload. Pull-to-refresh broadcasts a sync task, and
 * the progress broadcasts that come back through syncReceiver are forwarded to the handler, which
 * parses them through SleepChart and binds the result. First-run guide and bounds popups are drawn
 * over the layout.
 */
package com.drariro.android.air.club;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.SleepDataParser;
import com.drariro.android.air.net.SleepDataParser.BoundItem;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.view.SleepChart;
import com.drariro.android.air.view.WeekSelector;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * HttpRequester calls back onResponse and onError with the tag given to post, so each request can
 * be told apart by its tag.
 */
public class SleepActivity extends Activity implements HttpRequester.ResponseListener{
    
    public static final int TASK_READ=20;
    /**
     * Sent as the "task" extra of the control broadcast in onRefreshBegin, which asks for a sleep
     * sync.
     */
    public static final int TASK_SYNC_SLEEP = 11;
    public static final int DEFAULT_TASK_4 = 4;
    
    /**
     * These codes are negative so they stay apart from the positive progress percentages that
     * handleMessage treats as read progress, and from the other negative status codes -1, -2, -3,
     * -5 and -6.
     */
    public final int MSG_LOAD_LOCAL = -1001;
    public final int MSG_LOAD_REMOTE = -1002;
    public final int MSG_SHOW_TIP = -1004;
    
    TextView countHourView;
    TextView countMinuteView;
    SharedPreferences lovewalkPrefs;
    DeviceStore dataManager;
    Context themedContext;
    TextView scoreView;
    TextView deepHourView;
    TextView deepMinuteView;
    TextView awakeTimesView;
    TextView lightHourView;
    TextView lightMinuteView;
    TextView startSleepView;
    TextView endSleepView;
    TextView touchTimeView;
    WeekSelector weekSelector;
    private TextView dateView;
    private TextView blackLayerView;
    SleepChart sleepChart;
    LinearLayout dateLayout;
    private RelativeLayout posLayout;
    private LinearLayout pos2Layout;
    TextView lineTipsView;
    boolean firstRun;
    private PtrFrameLayout refreshLayout;
    private PtrHeader refreshHeader;
    
    SharedPreferences airPrefs;
    private SleepDataParser sleepData;
    
    /**
     * Acts only on the read-progress action. A payload with KEY 0x397 and a byte array is
     * forwarded as message 100, which handleMessage treats as a finished read.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.drariro.android.air.ble_READ_PROGRESS".equals(intent.getAction())) {
                if (intent.getIntExtra("KEY", 0) == 0x397
                        && intent.getByteArrayExtra("data") != null) {
                    handler.obtainMessage(100,
                            intent.getByteArrayExtra("data"))
                            .sendToTarget();
                } else {
                    // Any other key, or a missing byte array, ends the pull-to-refresh spinner
                    // without changing the data.
                    refreshLayout.refreshComplete();
                }
            }
        }
    };
    
    /**
     * rawData keeps the last bytes received from a sync. selectedDate is the day currently shown
     * and survives onPause, so onResume reloads the same day.
     */
    int savedCount;
    byte[] rawData;
    String selectedDate;
    /**
     * Starts true and is set again in onPause. onResponse checks it so that a late server reply
     * does not reload views while the activity is in the background.
     */
    boolean paused=true;
    ProgressDialog progressDialog;
    /**
     * Last week start seen by the week listener, used to skip repeated callbacks for the same
     * week.
     */
    String lastWeekStart="";
    
    int pendingIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sleep);
        Calendar cal=Calendar.getInstance();
        int nowday = cal.get(Calendar.DAY_OF_YEAR);
//        只取到昨天
        Calendar cal_tmp=Calendar.getInstance();
        // Calendar.add carries over month and year boundaries. For example, on the first day of a
        // month the picker starts on the last day of the previous month.
        cal_tmp.add(Calendar.DATE, -1);
        
        
        weekSelector = (WeekSelector) findViewById(R.id.date_picker);
        // Rebuilds yesterday as a LocalDate from the rolled Calendar's year and day of year. On
        // January 1 that gives the last day of the previous year.
        weekSelector.setDate(LocalDate.ofYearDay(cal_tmp.get(Calendar.YEAR), cal_tmp.get(Calendar.DAY_OF_YEAR)));
        weekSelector.setOnDateSelectedListener(new WeekSelector.OnDateSelectedListener() {
            
            @Override
            public void onDateSelected(LocalDate date) {
                // Clears every summary field and the chart first, so the previous day's figures do
                // not stay on screen if the new day has no record.
                startSleepView.setText("00:00");
                endSleepView.setText("00:00");
                countHourView.setText("");
                countMinuteView.setText("");
                deepHourView.setText("");
                deepMinuteView.setText("");
                lightHourView.setText("");
                lightMinuteView.setText("");
                awakeTimesView.setText("");
                scoreView.setText("");
                sleepChart.clear();
                // LocalDate.toString gives the ISO yyyy-MM-dd form. That string is the key passed
                // to loadSleepData and DeviceStore.
                selectedDate = date.toString();
                String str = date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
                Snackbar.make(findViewById(R.id.root),
                        DialogUtils.formatDate(str, 0, "yyyy年MM月dd日").toString(), Snackbar.LENGTH_SHORT).show();
                // Removing the pending load before posting a new one 200 ms later means quick taps
                // across several days load only the last one.
                handler.removeMessages(MSG_LOAD_REMOTE);
                handler.sendEmptyMessageDelayed(MSG_LOAD_REMOTE, 200);
            }
        });
        
        weekSelector.setOnWeekChangedListener(new WeekSelector.OnWeekChangedListener() {
            
            @Override
            public void onWeekChanged(LocalDate date) {
                // The widget can report the same week more than once, and each report would
                // otherwise move the selection again.
                if(date.toString().equals(lastWeekStart)){
                    return;
                }
                lastWeekStart=date.toString();
                String wd = date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
                // Selects the seventh day counted from the reported start, for example the Sunday
                // of a week that starts on Monday.
                weekSelector.setDate(date.plusDays(6));
                weekSelector.postInvalidate();
            }
        });
        refreshLayout=(PtrFrameLayout) findViewById(R.id.refresh);
        
        refreshHeader=new PtrHeader(this);
        // Key under which the header keeps its last-update time. onRefreshBegin sets it again
        // before each refresh.
        refreshHeader.setLastUpdateTimeKey("homepanel_sleep");
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.drariro.android.air.ble_READ_PROGRESS");
        // Registered in onCreate so that progress broadcasts caused by a refresh are caught. It is
        // unregistered in onDestroy.
        ReceiverUtil.registerForApp(this, syncReceiver, intent);
        
        // The header stays visible during the refresh and closes over 1500 ms. It is added both as
        // the header view and as a UI handler so it follows the pull state.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshHeader.setLastUpdateTimeKey("homepanel_sleep");
                // The refresh reads nothing itself. It broadcasts the sync task, and progress and
                // results come back through syncReceiver and the handler, which call
                // refreshComplete.
                Intent intent = new Intent("com.drariro.android.air.ble.com.air.ctrl");
                intent.putExtra("task", TASK_SYNC_SLEEP);
                sendBroadcast(intent);
            }
        });
        
        lovewalkPrefs = getSharedPreferences("com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE);

        sleepChart=(SleepChart) findViewById(R.id.chart);
        // Holo Light is used only on API 11 and above. Older versions fall back to the activity's
        // own context.
        if (Build.VERSION.SDK_INT < 11) {
            themedContext = this;
        } else {
            themedContext = new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light);
        }
        dataManager = new DeviceStore(this);
        
        // Moves the vertical tip line to the touched x and right-aligns the time label on that x.
        // The label's left edge is therefore x minus the text width.
        sleepChart.setOnTouchDataAreaListener(new SleepChart.OnTouchDataAreaListener() {
            @Override
            public void onTouchDataArea(float x, String Tip,boolean needAnim) {
                lineTipsView.setVisibility(View.VISIBLE);
                ObjectAnimator lineAnim=ObjectAnimator.ofFloat(lineTipsView, "x", x);
                
                // keep the time label inside the left edge
                float textX = x<touchTimeView.getPaint().measureText(Tip)
                        ? touchTimeView.getPaint().measureText(Tip) + 10 : x;
                ObjectAnimator textAnim = ObjectAnimator.ofFloat(touchTimeView, "x",
                        textX - touchTimeView.getPaint().measureText(Tip));
                touchTimeView.setText(Tip);
                // With needAnim true both animators get zero duration, so the views jump to the
                // new position; otherwise they use the default duration.
                if(needAnim){
                    textAnim.setDuration(0);
                    lineAnim.setDuration(0);
                }
                textAnim.start();
                lineAnim.start();
            }
        });
        
        LinearLayout toleftpage = (LinearLayout) findViewById(R.id.left);
        LinearLayout bounds = (LinearLayout) findViewById(R.id.right);
        // Must run before any data is bound, because bindSleepData and the listeners use the view
        // fields it fills.
        initViews();
        
        toleftpage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        bounds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // sleepData is null until bindSleepData has run once, and showBounds handles that
                // case.
                showBounds(sleepData);
            }
        });
        
        dateLayout = (LinearLayout) findViewById(R.id.date);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(syncReceiver);
    }
    
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
        // Returns true for every key, so all key-up events are consumed here, not only Back.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        // Read by onResponse to decide whether to post a reload.
        paused=true;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
        airPrefs = getSharedPreferences("com.drariro.android.lovewalk.preferences",
                MODE_PRIVATE);
        dataManager = new DeviceStore(this);
        airPrefs = getSharedPreferences("air", MODE_PRIVATE);
        // The flag defaults to true, so the guide shows until onWindowFocusChanged stores false.
        firstRun=airPrefs.getBoolean("first_", true);
        
        // Order of choice: a date already selected in this instance, then the "nowtime" intent
        // extra, then DateUtil's previous date.
        if (selectedDate == null) {
            selectedDate = getIntent().getStringExtra("nowtime");
        }
        if (TextUtils.isEmpty(selectedDate)) {
            selectedDate = DateUtil.getPreviousDate();
        }
        
        
        // query is false, so resuming reads only the local store and never starts a network
        // request.
        loadSleepData(selectedDate , false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide waits for window focus because a PopupWindow needs the window to be attached
        // before showAtLocation. commit writes the flag synchronously, so the guide shows once.
        if(firstRun){
            pendingNotify=false;
            firstRun=false;
            showGuide();
            airPrefs.edit().putBoolean("first_", false).commit();
        }else{
            // pendingNotify starts true, so on a run that is not the first, an empty message is
            // posted on the first focus gain only.
            if(pendingNotify){
                pendingNotify=false;
                handler.obtainMessage().sendToTarget();
            }
        }
    }
    
    private void showBounds(SleepDataParser sleepData2) {
        // Without parsed data, or with data that failed to parse as valid, only a "no data"
        // snackbar is shown.
        if(sleepData2==null||!sleepData2.valid){
            Snackbar.make(findViewById(R.id.root),R.string.nodata, Snackbar.LENGTH_SHORT).show();
            return;
        }
        LayoutInflater inflate = getLayoutInflater();
        View sleepBounds = inflate
                .inflate(R.layout.sleepbounds, null);
        // A full-screen, focusable popup, so touches do not reach the activity beneath it.
        final PopupWindow popup = new PopupWindow(sleepBounds,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(false);
        TextView text1 = (TextView) popup.getContentView().findViewById(R.id.t1);
        TextView text2 = (TextView) popup.getContentView().findViewById(R.id.t2);
        TextView text3 = (TextView) popup.getContentView().findViewById(R.id.t3);
        TextView text4 = (TextView) popup.getContentView().findViewById(R.id.t4);
        
        // Fills up to four text views in list order, each with its resource string formatted with
        // the item's value. Items past the fourth are ignored, and with fewer items the remaining
        // views keep their layout text.
        ArrayList<BoundItem> bounds=sleepData2.bounds;
        if(bounds!=null){
            for(int i=0;i<bounds.size();i++){
                switch (i) {
                case 0:
                    text1.setText(String.format(getString(bounds.get(i).textResId),bounds.get(i).value));
                    break;
                case 1:
                    text2.setText(String.format(getString(bounds.get(i).textResId),bounds.get(i).value));
                    break;
                case 2:
                    text3.setText(String.format(getString(bounds.get(i).textResId),bounds.get(i).value));
                    break;
                case 3:
                    text4.setText(String.format(getString(bounds.get(i).textResId),bounds.get(i).value));
                    break;
                }
            }
        }
        // Each text view gets its own animation resource, so the lines enter one after another.
        text1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toright_delay0));
        text2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toleft_delay200));
        text3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toright_delay300));
        text4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toleft_delay400));
        
        popup.showAtLocation(posLayout.getRootView(), Gravity.CENTER, 0, 0);
        // A tap anywhere on the popup's content closes it.
        sleepBounds.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
    
    private void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.sleep_nodata);
        builder.setNegativeButton(R.string.isee, null);
        builder.show();
    }
    
    /**
     * Keeps the data for showBounds, then splits each duration in seconds into hours and minutes.
     * For example, 27000 s gives 27000 / 3600 = 7 hours and 27000 % 3600 / 60 = 30 minutes.
     */
    void bindSleepData(SleepDataParser data){
        sleepData=data;
        countHourView.setTypeface(DrariroApplication.typeface);
        countMinuteView.setTypeface(DrariroApplication.typeface);
        deepHourView.setTypeface(DrariroApplication.typeface);
        deepMinuteView.setTypeface(DrariroApplication.typeface);
        lightHourView.setTypeface(DrariroApplication.typeface);
        lightMinuteView.setTypeface(DrariroApplication.typeface);
        awakeTimesView.setTypeface(DrariroApplication.typeface);
        startSleepView.setTypeface(DrariroApplication.typeface);
        endSleepView.setTypeface(DrariroApplication.typeface);
        scoreView.setTypeface(DrariroApplication.typeface);
        
        countHourView.setText("" + data.totalSleepSeconds / 3600);
        countMinuteView.setText("" + data.totalSleepSeconds % 3600 / 60);
        deepHourView.setText("" + data.deepSeconds / 3600);
        deepMinuteView.setText("" + data.deepSeconds % 3600 / 60);
        lightHourView.setText("" + data.lightSeconds / 3600);
        lightMinuteView.setText("" + data.lightSeconds % 3600 / 60);
        awakeTimesView.setText("" + data.awakeTimes);
        startSleepView.setText(data.startTimeText);
        endSleepView.setText(data.endTimeText);
        // A valid but unscored night shows a text in place of the score and hides the unit.
        // Invalid data shows the calculation-error string, also without the unit.
        if(data.valid){
            if(data.unscored){
                scoreView.setText("未评分");
                findViewById(R.id.unit_score).setVisibility(View.GONE);
            }else{
                scoreView.setText(""+data.score);
                findViewById(R.id.unit_score).setVisibility(View.VISIBLE);
            }
        }else{
            findViewById(R.id.unit_score).setVisibility(View.GONE);
            scoreView.setText(R.string.calcerror);
        }
        String warning=null;
        // Maps the parser's status code to a tip text, with 2 and 7 sharing one message. Any other
        // code leaves the tip null, and MSG_SHOW_TIP skips null.
        switch (data.status) {
        case 0:
            warning="分析完成";
            break;
        case 1:
            warning="入睡时间未算出，使用默认值9:30";
            break;
        case 2:
        case 7:
            warning="数据可能会有延时请稍后再读取";
            break;
        case 3:
            warning="暂时无法分析出数据，这是您的图谱以供参考";
            break;
        case 4:
            warning="暂时无法分析出数据";
            break;
        case 5:
            warning="没有佩戴(复位/升级也会暂时丢失睡眠数据哦)";
            break;
        case 6:
            warning="起床时间未算出，使用默认值9:30";
            break;
        default:
            break;
        }
        // The tip goes through the handler one second later, so it appears after the date snackbar
        // from onDateSelected.
        Message message = new Message();
        message.what = MSG_SHOW_TIP;
        message.obj = warning;
        handler.sendMessageDelayed(message,1000);
    }

    private void initViews() {
        countHourView = (TextView) findViewById(R.id.count_hour);
        countMinuteView = (TextView) findViewById(R.id.count_min);
        scoreView = (TextView) findViewById(R.id.sleep_score);
        deepHourView = (TextView) findViewById(R.id.deep_hour);
        deepMinuteView = (TextView) findViewById(R.id.deep_min);
        awakeTimesView = (TextView) findViewById(R.id.awake_times);
        lightHourView = (TextView) findViewById(R.id.s_hour);
        lightMinuteView = (TextView) findViewById(R.id.s_min);
        startSleepView = (TextView) findViewById(R.id.startsleep);
        endSleepView = (TextView) findViewById(R.id.endsleep);
        touchTimeView = (TextView) findViewById(R.id.touchtime);
        lineTipsView = (TextView) findViewById(R.id.lineTips);
        dateView=(TextView) findViewById(R.id.date1);
        blackLayerView=(TextView) findViewById(R.id.black_layer);
        posLayout = (RelativeLayout) findViewById(R.id.pos);
        pos2Layout = (LinearLayout) findViewById(R.id.pos2);
        
        // setTransitionName exists only from API 21. The name lets the score view take part in a
        // shared-element transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scoreView.setTransitionName("homepanel_sleep");
        }
    }
    
    /**
     * Pull-to-refresh is enabled only when the date equals DateUtil's current date. Only a cached
     * record of exactly 360 bytes is parsed; otherwise today shows the no-data dialog and a past
     * date asks the server only when query is true.
     */
    private void loadSleepData(String time, boolean query) {

        boolean istoday = DateUtil.getCurrentDate().equals(time);
        if (!istoday) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
        lineTipsView.setVisibility(View.GONE);
        byte[] cachedData = dataManager.getSleepData(time);
        if(cachedData==null||cachedData.length!=360){
            if (DateUtil.getCurrentDate().equals(time)) {
                refreshLayout.setEnabled(true);
                showNoDataDialog();
            } else {
                // Reloads posted after a server save pass query false, so a saved record that is
                // still unusable does not start another request.
                if(query){
                    requestSleepData(time);
                }
            }
            return;
        }
        // Today is flagged to the chart. A null result leaves the views as onDateSelected cleared
        // them.
        SleepDataParser data = sleepChart.setData(cachedData, istoday);
        if(data==null){
            return;
        }
        bindSleepData(data);
        // Invalid parsed data re-enables pull-to-refresh even for a past day, so a new sync can be
        // started.
        if (!data.valid) {
            refreshLayout.setEnabled(true);
            return;
        }
    }
    
    /**
     * Posts the session id and date with tag 1, which onResponse matches.
     */
    private void requestSleepData(String time) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session",
                SettingsStore.getInstance(this).getSessionId());
        params.put("time", time);

        HttpRequester.getInstance(this).post("http://sleep.example/index.php/home/data/getsleep",
                params, SleepActivity.this, 1);
    }
    

    /**
     * The server's "blob" string is split on underscores into hex pieces and saved with the other
     * fields under the returned time. When the activity is resumed, MSG_LOAD_LOCAL then reads the
     * saved record back through loadSleepData. Other tags are ignored.
     */
    @Override
    public void onResponse(int tag, JSONObject data) {
        if(tag==1){
            if (data != null && data.has("content") 
                    && data.optJSONObject("content")!=null) {
                JSONObject sleepContent = data.optJSONObject("content");
                String rawdata = sleepContent.optString("blob");
                String hexData[] = rawdata.split("_");
                dataManager.saveSleepData(
                        sleepContent.optString("time"), 
                        sleepContent.optString("stime"),
                        sleepContent.optString("etime"), 
                        sleepContent.optString("wake"),
                        sleepContent.optString("light"),
                        sleepContent.optString("deep"), 
                        sleepContent.optString("score"), 
                        sleepContent.optString("total"), hexData);
                if(!paused&&handler!=null){
                    handler.obtainMessage(MSG_LOAD_LOCAL).sendToTarget();
                }
            }else{
                // A reply without a content object leaves only an empty chart.
                sleepChart.clear();
            }
        
        
        }
    }

    /**
     * Errors change nothing on screen.
     */
    @Override
    public void onError(int state, int code) {
    }
    
    /**
     * Three layers fade in one per tap while a red border moves from posLayout to pos2Layout to
     * l3. The third tap closes the popup.
     */
    @SuppressLint("NewApi")
    void showGuide() {
        LayoutInflater inflate = getLayoutInflater();
        View sleepBounds = inflate
                .inflate(R.layout.sleep_guide, null);
        final PopupWindow popup = new PopupWindow(sleepBounds,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(false);
        popup.showAtLocation(posLayout.getRootView(), Gravity.CENTER, 0, 0);
        
        final RelativeLayout l1=(RelativeLayout) popup.getContentView().findViewById(R.id.l1);
        final RelativeLayout l2=(RelativeLayout) popup.getContentView().findViewById(R.id.l2);
        final RelativeLayout l3=(RelativeLayout) popup.getContentView().findViewById(R.id.l3);
        
        final ObjectAnimator anim1=ObjectAnimator.ofFloat(l1, "alpha", 1);
        final ObjectAnimator anim2=ObjectAnimator.ofFloat(l2, "alpha", 1);
        final ObjectAnimator anim3=ObjectAnimator.ofFloat(l3, "alpha", 1);
        
        
        posLayout.setBackgroundResource(R.drawable.corner_border_red);
        anim1.start();
        
        sleepBounds.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // guideStep starts at 1 and is never reset, so within one activity instance the
                // steps run only once.
                switch (guideStep) {
                case 1:
                    anim2.start();
                    l1.setAlpha(0);
                    l1.setVisibility(View.GONE);
                    // An empty BitmapDrawable removes the red border from the step just left.
                    posLayout.setBackground(new BitmapDrawable());
                    pos2Layout.setBackgroundResource(R.drawable.corner_border_red);
                    guideStep++;
                    break;
                case 2:
                    anim3.start();
                    l2.setAlpha(0);
                    guideStep++;
                    pos2Layout.setBackground(new BitmapDrawable());
                    l3.setBackgroundResource(R.drawable.corner_border_red);
                    break;
                case 3:
                    popup.dismiss();
                    handler.obtainMessage().sendToTarget();
                    break;
                }
            }
        });
    }

    /**
     * Runs a blocking HTTP POST with the bytes as an octet-stream body, so it must not be called
     * on the main thread. Any status other than 200 returns null, and exceptions are rethrown to
     * the caller.
     */
    public String postBytes(byte[] param,String url) throws Exception { 
        try {  

            ByteArrayEntity re =new ByteArrayEntity(param);
            re.setContentType("application/octet-stream");
            HttpPost httppost = new HttpPost(url);  
            httppost.setEntity(re);  

            // 请求客户端  
            DefaultHttpClient httpclient = new DefaultHttpClient();  
            // 请求  
            HttpResponse response = httpclient.execute(httppost);  

            // 请求结果  
            if (response.getStatusLine().getStatusCode() == 200) {  

                StringBuilder builder = new StringBuilder();  
                BufferedReader reader = new BufferedReader(new InputStreamReader(  
                        response.getEntity().getContent()));  

                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line.
                for (String s = reader.readLine(); s != null; s = reader  
                        .readLine()) {  
                    builder.append(s);  
                }  
                return  builder.toString();  
            } else {  
                return null;  
            }  
        } catch (Exception e) {  

            throw e;  
        }  
    }
    
    /**
     * Current step of the guide popup.
     */
    int guideStep=1;
    
    /**
     * Positive what values are read progress in percent, for example 45 shows the reading string
     * followed by ": 45%". 33 also clears the chart, and 100 carries the finished bytes. Negative
     * values are status codes and local commands.
     */
    Handler handler = new Handler(){
        
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what>0){
                refreshHeader.setCurrentTips(getString(R.string.reading)+": "+msg.what+"%");
                switch (msg.what) {
                case 33:
                    sleepChart.clear();
                    break;
                case 100:
                    if(msg.obj!=null){
                      rawData=(byte[]) msg.obj;
                      // Bytes from a sync are parsed as today's data and bound only when the chart
                      // returns a result. refreshComplete runs in both branches.
                      SleepDataParser data=sleepChart.setData(rawData,true);
                      if (data != null) {
                          bindSleepData(data);
                      }
                    }else{
                        Toast.makeText(SleepActivity.this, "数据校验错误", Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.refreshComplete();
                    break;
                }
            }else if(msg.what == -1){ //设备卸载
                refreshHeader.showResult(false, getString(R.string.device_off));
                refreshLayout.refreshComplete();
                Toast.makeText(SleepActivity.this, getString(R.string.device_off), Toast.LENGTH_SHORT).show();
            }else if(msg.what==-6){ //数据发送中，不允许同步
                refreshHeader.showResult(false, getString(R.string.nosync));
                refreshLayout.refreshComplete();
                Toast.makeText(SleepActivity.this, getString(R.string.trans_busy), Toast.LENGTH_SHORT).show();
            }else if(msg.what == -5){ //获取数据失败
                refreshHeader.showResult(false, getString(R.string.getdata_erro));
                refreshLayout.refreshComplete();
                Toast.makeText(SleepActivity.this, getString(R.string.getdata_erro), Toast.LENGTH_SHORT).show();
            }else if(msg.what == -3){
                // obj must be a JSON string whose content.blob holds hex with underscores. The hex
                // is decoded into bytes for the chart without binding the summary views.
                String msgContent = (String) msg.obj;
                try {
                    JSONObject loveObject = new JSONObject(msgContent);
                    JSONObject appObject = loveObject.getJSONObject("content");
                    String blobdata = appObject.optString("blob", "");
                    blobdata = blobdata.replace("_", "");
                    byte[] resByte = HexUtil.hexToBytes(blobdata);
                    sleepChart.setData(resByte, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what == -2){ //上传成功后返回
                // The dialog is dismissed only if it exists and is showing.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(SleepActivity.this, getString(R.string.thanks_for_upload), Toast.LENGTH_SHORT).show();
            }else if(msg.what==MSG_LOAD_LOCAL){
                System.out.println("###load "+msg.obj);
                loadSleepData(selectedDate,false);
            }else if(msg.what==MSG_LOAD_REMOTE){
                System.out.println("###load "+msg.obj);
                loadSleepData(selectedDate,true);
            }else if(msg.what==MSG_SHOW_TIP){
                // A null tip, from a status code with no message, shows nothing.
                if(msg.obj!=null){
                    String tip=msg.obj.toString();
                    Snackbar.make(findViewById(R.id.root),tip, Snackbar.LENGTH_LONG).show();
                }
            }
            super.handleMessage(msg);
        }
        
    };
    /**
     * Read and cleared in onWindowFocusChanged.
     */
    boolean pendingNotify=true;
}
