/*
 * Runs the live screen of a GPS workout: a map of the track plus distance, speed or pace, elapsed
 * time and calories. GpsLocationService does the recording and reports through "lovefit.gps"
 * broadcasts. locationReceiver converts each fix into map coordinates, updates the counters and
 * track bounds, and passes points to drawTrack, while MainHandler applies the slower UI changes on
 * the main thread. User commands go back as "lovefit.gps.ctrl" broadcasts. While the activity is
 * in the background, points are only buffered and are drawn on the next onResume. finishRun saves
 * the run, uploads it on a worker thread when the distance is at least 100, and closes the screen.
 */
package com.drariro.android.air.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingKeys;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.sport.WorkoutUploader;
import com.drariro.android.air.util.NotificationHelper;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.lovewalk.bluetooth.service.StepService;
import mapview.AmapController;
import mapview.BaiduMapController;
import mapview.MapController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class GPSRunActivity extends Activity implements View.OnClickListener, MKOfflineMapListener {
    /**
     * The two speed modes are 0 and 1 so that the speedSwitch click can toggle between them with 1
     * - speedMode.
     */
    private static final int SPEED_MODE_SPEED = 0;
    private static final int SPEED_MODE_PACE = 1;
    /**
     * Must equal the action of the IntentFilter registered in onCreate; onReceive ignores any
     * broadcast whose action differs.
     */
    public static final String ACTION_GPS_UPDATE = "lovefit.gps";
	private static final int MODE_INSLIGHT = 0;
	private static final int MODE_KEEPCENTER = 1;
	private static final int MODE_FREEDOM = 2;
    /**
     * Message codes for MainHandler. They only need to differ from each other and from the literal
     * 1 that carries live speed updates.
     */
    private static final int MSG_UPDATE_KCAL = 263;
    private static final int MSG_FINISH_RUN = 111;
    private static final int MSG_START_LOCATION_SERVICE = 806;
    private static final int MSG_REDRAW_TRACK = 455;
	private static final int MSG_UPDATE_MAP_VIEW = 835;
    /**
     * Same value as Context.RECEIVER_NOT_EXPORTED. The flagged registerReceiver overload exists
     * only from API 33, so older versions require the app's own signature permission instead.
     */
    private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
    private static final int SDK_RECEIVER_FLAGS_REQUIRED = 33;
    private TextView  distanceView;
    private TextView  speedView;
    private TextView  timeView;
    private TextView  kcalView;

    private ImageView     gpsSignalImage;
    /**
     * Step timestamps taken from the latest "steps" extra. They stay null until one arrives and
     * are passed to saveRun as they stand.
     */
    ArrayList<GpsTimestamp> steps = null;
    /**
     * Buffer of points in map coordinates that drawTrack has not yet turned into a polyline. After
     * each draw it keeps only the last point, so the next segment joins the previous one.
     */
    LinkedList<Location> trackPoints = new LinkedList<Location>();
    /**
     * Every recorded point in time order. Its size becomes the point count of the saved run.
     */
    ArrayList<Location> allPoints = new ArrayList<Location>();
    /**
     * Last signal icon level shown. The icon is only set again when the level changes. Level 4 (no
     * accuracy) shows the same image as level 0 but is a separate value.
     */
    int signalLevel = 0;
    private RelativeLayout     dataPanel;
    private View startButton;
    private View pauseButton;
    private View stopButton;
	MapController mapController;
    private SettingsStore runSettings;
    private TextView leftUnitView;
	Location lastLocation;
    private DeviceStore database;
    int elapsedSeconds = 0;
    boolean startMarked =false;
    /**
     * The bounds start at the opposite extremes, so the first point's max/min replaces them.
     * updateMapView treats north still at -90 or south still at 90 as "no point seen yet".
     */
    double northBound = -90;
    double westBound = 180;
    double southBound = 90;
    double eastBound = -180;
	private int speedMode = SPEED_MODE_SPEED;
    private int mapMode = MODE_INSLIGHT;
    /**
     * Time of the last back-press reminder, used to show the toast at most once every 3000 ms.
     */
    long lastBackPressTime = 0;

    /**
     * Shared by the voice switch and the three map-mode radio buttons. The radio buttons also
     * report being unchecked, so only the isChecked branches change the mode, and the mode is
     * persisted each time.
     */
    CompoundButton.OnCheckedChangeListener settingsChangeListener =new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            switch (view.getId()){
                case R.id.report:
                    // Tells the service to turn voice reports on or off right away, and also
                    // stores the choice.
                    sendBroadcast(new Intent("lovefit.gps.ctrl")
                            .putExtra("voice", isChecked)
                    );
                    runSettings.setReportOpen(isChecked);
                    break;
                case R.id.keepCenter:
                    if(isChecked) {
                        mapMode = MODE_KEEPCENTER;
                        runSettings.setGpsInsight(mapMode);
                    }
                    break;
                case R.id.inSlight:
                    if(isChecked) {
                        mapMode = MODE_INSLIGHT;
                        runSettings.setGpsInsight(mapMode);
                    }
                    break;
                case R.id.freedom:
                    if(isChecked) {
                        mapMode = MODE_FREEDOM;
                        runSettings.setGpsInsight(mapMode);
                    }
                    break;

            }
        }
    };

    private int stepCount =0;
    private int calorieRaw=0;
	private boolean paused=false;
	private String speedText="0.0";
	private String paceText="0′0″";
	/**
	 * Run distance as last reported by the service. It is shown divided by 1000 with two decimals,
	 * so 1234.0 shows as "1.23".
	 */
	private double distance=0;
    /**
     * Identifier of the run record in DeviceStore. It comes from the service's "runId" extra and
     * survives recreation through the saved instance state.
     */
    private int runId =0;

    private ProgressDialog savingDialog;
	/**
	 * Starts true so nothing is drawn before the first onResume. While it is true, the receiver
	 * only buffers points and skips view updates.
	 */
	private boolean inBackground=true;
    private boolean useBaiduMap =false;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start:
                // The "status" extra tells the service whether the run is paused. The "report"
                // codes sent here (2 on start, 1 on pause, 3 on stop, 5 with the saved run) select
                // which report the service makes.
                paused = false;
                sendBroadcast(new Intent("lovefit.gps.ctrl")
                        .putExtra("status", paused));
                startButton.startAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_1_to_0));
                startButton.setVisibility(View.INVISIBLE);
                stopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_1_to_0));
                stopButton.setVisibility(View.INVISIBLE);
                pauseButton.startAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_0_to_1));
                pauseButton.setVisibility(View.VISIBLE);
                sendBroadcast(new Intent("lovefit.gps.ctrl")
                                .putExtra("report",2)
                );
                break;
            case R.id.pause:
                paused = true;
                sendBroadcast(new Intent("lovefit.gps.ctrl")
                        .putExtra("status", paused));
                startButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_0_to_1));
                startButton.setVisibility(View.VISIBLE);
                stopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_0_to_1));
                stopButton.setVisibility(View.VISIBLE);
                pauseButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_1_to_0));
                pauseButton.setVisibility(View.INVISIBLE);
                sendBroadcast(new Intent("lovefit.gps.ctrl")
                                .putExtra("report",1)
                );
                break;
            case R.id.stop:
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning);
                // The positive button sends report 3 and then calls finishRun. The negative button
                // only closes the dialog, so the run continues.
                builder.setMessage(distance < 0 ?R.string.gps_less_dis : R.string.gps_finish);
                builder.setPositiveButton(distance<0?R.string.abandon:R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendBroadcast(new Intent("lovefit.gps.ctrl")
                                        .putExtra("report",3)
                        );
                        finishRun();
                    }
                });
                builder.setNegativeButton(R.string.continue_, null);
                builder.show();
                break;
            case R.id.speedSwitch:
                // Swaps the value shown in speedView using the text already formatted by the last
                // speed update, so the switch shows at once without waiting for a new fix.
                speedMode = 1 - speedMode;
                switch (speedMode){
                    case SPEED_MODE_PACE:
                        speedView.setText(paceText);
                        leftUnitView.setText("配速(分钟/公里)");
                        break;
                    case SPEED_MODE_SPEED:
                        speedView.setText(speedText);
                        leftUnitView.setText("速度(公里/小时)");
                        break;
                }
                break;
            case R.id.settings:
            	showSettingsDialog();
                break;

        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runSettings = SettingsStore.getInstance(this);
        // A map mode setting of 1 selects the Baidu map; any other value selects the AMap map.
        useBaiduMap = runSettings.getGpsMapMode() == 1;
        // The status bar icons are set dark through reflection on vendor-specific window fields,
        // chosen by the manufacturer string. On other devices neither call is made.
        if(Build.MANUFACTURER.toLowerCase().contains("meizu"))
            setMeizuStatusBarDark(this,true);
        else if(Build.MANUFACTURER.toLowerCase().contains("mi"))
            setMiuiStatusBarDark(this,true);
        setContentView(R.layout.activity_gps_run_lee);
        LinearLayout bd = (LinearLayout) findViewById(R.id.mapBorder);
        com.baidu.mapapi.map.MapView baiduMapView = null;
        if(useBaiduMap){
            baiduMapView = new com.baidu.mapapi.map.MapView(this);
            bd.removeAllViews();
            bd.addView(baiduMapView);
            MKOfflineMap mOffline = new MKOfflineMap();
            mOffline.init(this);

        } else {
            com.amap.api.maps.MapView aMapView = new com.amap.api.maps.MapView(this);
            bd.removeAllViews();
            bd.addView(aMapView);
        }
        if(baiduMapView!=null && useBaiduMap){
            mapController = new BaiduMapController(baiduMapView);
        } else {
            // The AMap branch reads the map view back as child 0 of mapBorder, which holds because
            // removeAllViews and addView just left it as the only child.
            mapController = new AmapController((com.amap.api.maps.MapView) bd.getChildAt(0));
        }
        // The map controller must get each lifecycle call (onCreate, onResume, onPause,
        // onSaveInstanceState, onDestroy) from the matching activity method.
        mapController.onCreate(savedInstanceState);
        leftUnitView = (TextView)findViewById(R.id.leftUnit);
        findViewById(R.id.settings).setOnClickListener(this);
        mapMode = runSettings.getGpsInsight();
        gpsSignalImage =(ImageView)findViewById(R.id.gps_singnal_image);
        database =new DeviceStore(GPSRunActivity.this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/DS-DIGI.TTF");
        // The handler must exist before receiver registration and startTracking, since both post
        // messages through it.
        messageHandler =new MainHandler(this);
		startButton =findViewById(R.id.start);
        pauseButton =findViewById(R.id.pause);
        stopButton=findViewById(R.id.stop);
        startButton.setOnClickListener(this);
		findViewById(R.id.speedSwitch).setOnClickListener(this);
        stopButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		speedView = (TextView) findViewById(R.id.showSpeed);
        speedView.setTypeface(tf);
		distanceView = (TextView) findViewById(R.id.distance);
        distanceView.setTypeface(tf);
        timeView =(TextView)findViewById(R.id.time);
        timeView.setTypeface(tf);
        kcalView=(TextView)findViewById(R.id.kcal);
        kcalView.setTypeface(tf);
        dataPanel=(RelativeLayout)findViewById(R.id.dataPanel);
        mapController.setMyLocationEnabled(true);
        // Centers the map on the last stored location, or on fixed default coordinates when none
        // is stored. The longitude setting is read only when a latitude is present.
        String lat = runSettings.querySettingsByName(SettingKeys.locationLatitudeKey);
        if(!TextUtils.isEmpty(lat)){
            mapController.moveCenter(Double.valueOf(lat),
                    Double.valueOf(runSettings.querySettingsByName(SettingKeys.locationLongitudeKey)), true);
        }else {
            mapController.moveCenter(39.945, 116.404, true);
        }
        IntentFilter filter = new IntentFilter("lovefit.gps");
        if (Build.VERSION.SDK_INT >= SDK_RECEIVER_FLAGS_REQUIRED) {
            registerReceiver(locationReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter, ReceiverUtil.APP_BROADCAST_PERMISSION, null);
        }
        // After recreation the service is told with "goon" to continue the current run, and
        // startTracking is skipped so the step service and the start report are not triggered
        // again.
        if(savedInstanceState!=null){
            runId =savedInstanceState.getInt("runId");
            startService(new Intent(this,GpsLocationService.class).putExtra("goon",true));
        }else {
            startService(new Intent(this,GpsLocationService.class));
            startTracking();
        }
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
		mapController.onDestroy();
		// The receiver is registered in onCreate and removed here, so it lives exactly as long as
		// the activity.
		unregisterReceiver(locationReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the screen can only be left through the stop flow. The
		// reminder toast shows at most once every 3 seconds.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis() -lastBackPressTime>=3000){
                lastBackPressTime =System.currentTimeMillis();
                Toast.makeText(this,"只有运动完成才能退出哦",Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	@Override
    protected void onPause() {
        super.onPause();
		// From here on, the receiver only buffers points in trackPoints instead of drawing them.
		inBackground =true;
		mapController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
		mapController.onResume();
		// inBackground is cleared before drawTrack(null) so that points buffered while paused are
		// drawn now as one polyline, and live updates resume.
		inBackground =false;
		drawTrack(null);
		if(trackPoints !=null &&trackPoints.size() >0) {
			mapController.setCenter(
                    trackPoints.getLast().getLatitude(),
                    trackPoints.getLast().getLongitude());
		}
		// Views are refreshed from stored values because the receiver skipped these updates while
		// in the background. calorieRaw is in tenths, so 1234 shows as "123.4".
		if(distanceView !=null&& distance >0){
			distanceView.setText(String.format("%.2f",distance/1000.0));
		}
		if(kcalView!=null&&calorieRaw >0){
			kcalView.setText(String.format("%.1f",calorieRaw/10.f));
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	mapController.onSaveInstanceState(outState);
        if(outState !=null) {
            outState.putInt("runId",runId);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory.
     * Messages that arrive after it is collected are dropped.
     */
    private static class MainHandler extends Handler{
        private WeakReference<GPSRunActivity> activityRef;

        public MainHandler(GPSRunActivity activity) {
            activityRef =new WeakReference<GPSRunActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GPSRunActivity activity =activityRef.get();
            if(activity == null)
                return;
            switch (msg.what){
                case MSG_UPDATE_KCAL:
                    if(activity.inBackground)
                        break;
                    activity.kcalView.setText(msg.obj.toString());
                    break;
                case MSG_UPDATE_MAP_VIEW:
                    activity.updateMapView();
                    break;
                case MSG_START_LOCATION_SERVICE:
                    // Posted 500 ms after startTracking. It asks the service for its opening
                    // report only when voice reports are enabled.
                    if(activity.runSettings.isReportOpen()) {
                        GpsLocationService.sendReport(activity, 0, null);
                    }
                    break;
                case MSG_FINISH_RUN:
                    try {
                        // Dismissal is wrapped in try/catch because the dialog may no longer be
                        // attached to a window when the upload thread finishes.
                        if(activity.savingDialog!=null&&activity.savingDialog.isShowing()) {
                            activity.savingDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    activity.distance = 0;
                    // The history detail screen opens only when the run was saved with at least
                    // one entity. Otherwise the activity just closes.
                    if(!activity.database.loadRunEntities(activity.runId).isEmpty()) {
                        Intent intent = new Intent(activity, GPSHistoryDetailActivity.class);
                        intent.putExtra("iid", activity.runId);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                    break;
                // Widens the bounds with every buffered point, redraws the merged track, then
                // reframes the map.
                case MSG_REDRAW_TRACK:
                    for(Location l:activity.trackPoints){
                        activity.northBound =Math.max(activity.northBound,l.getLatitude());
                        activity.westBound =Math.min(activity.westBound,l.getLongitude());

                        activity.southBound =Math.min(activity.southBound,l.getLatitude());
                        activity.eastBound =Math.max(activity.eastBound,l.getLongitude());
                    }
                    activity.drawTrack(null);
                    activity.mapController.setZoom(17);
                    activity.updateMapView();
                    break;
                // Live speed update: arg1 holds the fix speed times 1000 as an int, and obj holds
                // the distance. For example 1800 elapsed seconds and 5000 of distance give cost
                // 0.5 and distance 5, so pace is 0.5 / 5 × 60 = 6.0 and paceText is "6′0″".
                case 1:
                    double cost= activity.elapsedSeconds/3600f;
                    double distance = (double)activity.distance/1000.f;
                    activity.speedText = String.format("%.1f",msg.arg1/1000.f);
                    // 配速：整数分钟，余下的小数部分换算为秒
                    double pace = (float)( cost/ distance*60);
                    activity.paceText = String.format("%d′%d″",(int)Math.floor(pace), (int)((pace - Math.floor(pace))*60));
                    // speedText and paceText are kept up to date even in the background, but the
                    // views are set only in the foreground.
                    if(!activity.inBackground) {
                        activity.distanceView.setText(String.format("%.2f", Float.valueOf(msg.obj.toString())/1000.f));
                        switch (activity.speedMode) {
                            case SPEED_MODE_SPEED:
                                activity.speedView.setText(activity.speedText);
                                break;
                            case SPEED_MODE_PACE:
                                activity.speedView.setText(activity.paceText);
                                break;
                        }
                    }
                    break;
            }

        }
    }
    private MainHandler messageHandler;

    /**
     * The raw GPS fix is converted into the selected map SDK's own coordinate system. The Location
     * is changed in place, so every drawn point uses map coordinates; the service stores raw ones.
     */
    static void toMapCoordinates(Context context, boolean useBaiduMap, Location l) {
        double lat = l.getLatitude();
        double lng = l.getLongitude();
        if(useBaiduMap){
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(lat,lng));
            LatLng r =converter.convert();
            lat = r.latitude;
            lng =r.longitude;
        }else {
            com.amap.api.maps.CoordinateConverter converter = new com.amap.api.maps.CoordinateConverter(context);
            converter.from(com.amap.api.maps.CoordinateConverter.CoordType.GPS);
            converter.coord(new com.amap.api.maps.model.LatLng(lat,lng));
            com.amap.api.maps.model.LatLng r =converter.convert();
            lat = r.latitude;
            lng =r.longitude;
        }
        l.setLatitude(lat);
        l.setLongitude(lng);
    }

    /**
     * Handles each service broadcast. Every extra present is applied on its own, so one intent can
     * carry a fix, counters, the run id and history points together. View updates are skipped
     * while in the background.
     */
    BroadcastReceiver locationReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null||!intent.getAction().equals(ACTION_GPS_UPDATE)){
                return ;
            }
            // The "index" extra selects what to do with the fix: -1 moves the camera, and 0 or 1
            // record a track point.
            int cmd =intent.getIntExtra("index",100);
            Location l =intent.getParcelableExtra("location");
            double lat =0;
            double lng =0;
            if(l!=null) {
                // Converted in place once here, so the bounds, lastLocation, the polyline and
                // allPoints all use map coordinates.
                toMapCoordinates(context, useBaiduMap, l);
                lat=l.getLatitude();
                lng =l.getLongitude();
            }
            if(intent.hasExtra("calNow")) {
                calorieRaw = intent.getIntExtra("calNow", 0);
                stepCount = intent.getIntExtra("stepNow", 0);
                // calorieRaw is in tenths of a unit, so 1234 is posted as "123.4". The kcal view
                // is set through the handler, which skips it in the background.
                messageHandler.obtainMessage(MSG_UPDATE_KCAL, String.format("%.1f",calorieRaw / 10.f)).sendToTarget();
            }
            if(intent.hasExtra("distanceNow")) {
                distance = intent.getDoubleExtra("distanceNow", 0);
                if(!inBackground)
                    distanceView.setText(String.format("%.2f",distance /1000.0));
            }
            if(intent.hasExtra("runId")){
                runId =intent.getIntExtra("runId",0);
            }
            if(intent.hasExtra("timeCount")) {
                elapsedSeconds = intent.getIntExtra("timeCount", 0);
                if(!inBackground) {
					// Reframes the map only on every fifth second. 3725 elapsed seconds show as
					// "01:02:05".
					if(elapsedSeconds %5==0) {
						messageHandler.sendEmptyMessage(MSG_UPDATE_MAP_VIEW);
					}
                    timeView.setText(String.format("%02d:%02d:%02d",
                            elapsedSeconds / 3600, (elapsedSeconds % 3600) / 60, elapsedSeconds % 60));
                }
            }
            if(intent.hasExtra("steps")) {
                steps = intent.getParcelableArrayListExtra("steps");
            }
            // Incoming history points go first and the locally buffered points follow, so the
            // polyline keeps its time order. A local copy holds the buffered points meanwhile, and
            // the history points also go before the fixes already counted in allPoints.
            if(intent.hasExtra("points")){
                try {
                    ArrayList<Location> buffered = new ArrayList<Location>(trackPoints);
                    trackPoints.clear();
                    for(Location p:intent.<Location>getParcelableArrayListExtra("points")){
                        toMapCoordinates(context, useBaiduMap, p);
                        trackPoints.add(p);
                    }
                    allPoints.addAll(0, trackPoints);
                    trackPoints.addAll(buffered);
                    messageHandler.sendEmptyMessage(MSG_REDRAW_TRACK);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Maps the fix accuracy to a signal icon: above 100 gives level 0, above 50 gives 1,
            // above 15 gives 2, and otherwise 3. An accuracy of 30 shows gps_2. An accuracy of 0
            // or less gives level 4.
            if(!inBackground && l!=null){
                if(l.getAccuracy()>0){
                    float accurary =l.getAccuracy();
                    if(accurary>100){
                        if(signalLevel !=0) {
                            gpsSignalImage.setImageResource(R.drawable.gps_0);
                            signalLevel = 0;
                        }
                    }else if(accurary >50){
                        if(signalLevel !=1) {
                            gpsSignalImage.setImageResource(R.drawable.gps_1);
                            signalLevel =1;
                        }
                    }else if(accurary>15){
                        if(signalLevel !=2) {
                            gpsSignalImage.setImageResource(R.drawable.gps_2);
                            signalLevel =2;
                        }
                    }else{
                        if(signalLevel !=3) {
                            gpsSignalImage.setImageResource(R.drawable.gps_3);
                            signalLevel =3;
                        }
                    }
                }else {
                    if(signalLevel !=4) {
                        gpsSignalImage.setImageResource(R.drawable.gps_0);
                        signalLevel =4;
                    }
                }
            }
            // Index -1 only moves the camera, and not in free mode. Index 0 (the first) and 1 are
            // recorded track points and need a location. The default of 100 matches neither case.
            switch(cmd){
                case -1:
                    if(mapMode !=MODE_FREEDOM){
                        mapController.moveCenter(lat, lng, true);
                        mapController.setCenter(lat, lng);
                    }
                    break;
                case 0:
                case 1:
                    // Assumes a broadcast with index 0 or 1 always carries a location; l is
                    // dereferenced without a check.
                    lastLocation =l;
                    northBound =Math.max(northBound,lastLocation.getLatitude());
                    westBound =Math.min(westBound,lastLocation.getLongitude());

                    southBound =Math.min(southBound,lastLocation.getLatitude());
                    eastBound =Math.max(eastBound,lastLocation.getLongitude());
                    drawTrack(lastLocation);
                    allPoints.add(lastLocation);
                    if(!inBackground) {
                        if(mapMode !=MODE_FREEDOM)
                            mapController.setCenter(lat, lng);
                        // The speed is scaled by 1000 so it fits the int arg1 with three decimals
                        // kept. The handler divides it back for display.
                        messageHandler.obtainMessage(1, (int) (l.getSpeed() * 1000), 0,distance).sendToTarget();
                    }
                    break;
            }
        }
    };
	
    /**
     * Starts StepService in GPS mode unless the "homepanel_step" panel has subkey "2" or "3". A
     * missing panel or a null subkey also starts it. The delayed message then triggers the opening
     * report after 500 ms.
     */
    private void startTracking(){
    	 Intent intent =new Intent(this,StepService.class);
         intent.putExtra("gps",true);
         HashMap<String,String> settingsMap =database.getPanel("homepanel_step");
         if(settingsMap!=null){
             String type =settingsMap.get("subkey");
             if(type==null ||!(type.equals("2") || type.equals("3"))){
                 startService(intent);
             }
         }else{
             startService(intent);
         }
        messageHandler.sendEmptyMessageDelayed(MSG_START_LOCATION_SERVICE,500);
		
    }

    private GPSEntity runEntity;
    /**
     * Ends the run in a fixed order: it notifies the config receiver and clears the notification,
     * marks running state off, builds and saves the run record, and then uploads and closes or
     * just closes.
     */
    private void finishRun() {
        // The config broadcast and notification cancel are skipped when the home panel value is 2.
        if(database.getHomePanelValue("homepanel_step")!=2){
            Intent intent =new Intent("DrariroConfig");
            intent.putExtra("command",2);
            sendBroadcast(intent);
            NotificationManager notificationManager =(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NotificationHelper.notifyIdSecond);
        }
        SettingsStore.getInstance(this).setRunningState(false);
		//校准卡路里
    	runEntity =new GPSEntity();
    	runEntity.time = "";
    	runEntity.steps = stepCount;
    	// calorieRaw is in tenths, so it is divided by 10. When the result is below 30, it is
    	// replaced by an estimate from distance: 3000 of distance gives 3000 × 100 / 65 / 100 × 3
    	// ≈ 138.5.
    	runEntity.calorie =calorieRaw/10;
    	if(runEntity.calorie<30){
            runEntity.calorie =distance*100/65/100*3;
        }
    	runEntity.distance = distance;
    	runEntity.durance = elapsedSeconds;
    	runEntity.points =allPoints.size();
		database.saveRun(runId, runEntity, steps);
		// The run is saved before the distance check, so short runs are also stored with state 0.
		database.updateRunState(runId, 0);
		// Runs under 100 m are saved but not uploaded; the recording service is stopped here, as no
		// finish report (which stops it) is sent, and the activity closes.
		if(distance >=100){
            savingDialog =DialogUtils.showProgressDialog(this,true,
                    getString(R.string.saving),null);
			sendBroadcast(new Intent("lovefit.gps.ctrl")
							.putExtra("report", 5)
							.putExtra("value",runEntity)
			);

            // The upload runs off the main thread. Any exception is caught, so MSG_FINISH_RUN is
            // always posted afterwards and the handler dismisses the dialog and closes the screen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WorkoutUploader uploader;
                    try {
                        ArrayList<GPSEntity> runEntities =database.loadRunEntities(runId);
                        ArrayList<TrackPoint> trackPoints = database.loadTrackPoints(runId);
                        uploader = WorkoutUploader.getInstance();
                        uploader.upload(runSettings.getSessionId(),GPSRunActivity.this,
                                runEntities,trackPoints);
                        // The run is marked uploaded only if upload returned without throwing.
                        // Otherwise the catch skips this line.
                        uploader.markRunUploaded(runId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    messageHandler.sendEmptyMessage(MSG_FINISH_RUN);
                }
            }).start();
		} else {
            stopService(new Intent(this, GpsLocationService.class));
            finish();
        }

    }

    /**
     * 更改小米状态栏字体及图标为深色
     * MIUI
     */
    public static boolean setMiuiStatusBarDark(Activity window, boolean colorChange){
        // Uses reflection to read a static flag from a vendor LayoutParams class and pass it to
        // the window's setExtraFlags. With colorChange the flag is set; otherwise it is cleared
        // under the same mask. Returns false if any lookup or call throws.
        Class<? extends Window> clazz = window.getWindow().getClass();
        try {
            Class<?> layoutParams =Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlasg = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags",int.class,int.class);
            extraFlagField.invoke(window.getWindow(),colorChange ? darkModeFlasg: 0,darkModeFlasg);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更改魅族状态栏图标为深色
     * FlymeUI
     */
    public static boolean setMeizuStatusBarDark(Activity window, boolean colorChange){
        boolean result =false;
        if(window!=null){
            try{
                // Reads the static flag bit and the instance flag field from LayoutParams by
                // reflection, sets or clears that bit, and writes the attributes back. Any
                // exception is swallowed, leaving result false.
                WindowManager.LayoutParams layoutParams = window.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlag = WindowManager.LayoutParams.class.getDeclaredField(
                        "meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlag.setAccessible(true);
                int value =darkFlag.getInt(null);
                int flag = meizuFlag.getInt(layoutParams);
                if(colorChange){
                    flag |=value;
                }else{
                    flag &=~value;
                }
                meizuFlag.setInt(layoutParams,flag);
                window.getWindow().setAttributes(layoutParams);
                result =true;
            }catch (Exception e){

            }
        }
        return result;
    }
    private void showSettingsDialog() {
        android.support.design.widget.BottomSheetDialog dialog =new android.support.design.widget.BottomSheetDialog(this);
        View v =LayoutInflater.from(this).inflate(R.layout.gps_settings, null);
        Switch voiceReport =(Switch)v.findViewById(R.id.report);
        // The stored states are applied before the listeners are attached, so opening the dialog
        // does not trigger a broadcast or a settings write.
        voiceReport.setChecked(runSettings.isReportOpen());
        voiceReport.setOnCheckedChangeListener(settingsChangeListener);
        RadioGroup mapCtrl =(RadioGroup)v.findViewById(R.id.mapCtrl);
        switch (runSettings.getGpsInsight()){
            case MODE_INSLIGHT:
                mapCtrl.check(R.id.inSlight);
                break;
            case MODE_KEEPCENTER:
                mapCtrl.check(R.id.keepCenter);
                break;
            case MODE_FREEDOM:
                mapCtrl.check(R.id.freedom);
                break;
        }
        RadioButton insightBtn =(RadioButton)v.findViewById(R.id.inSlight);
        RadioButton keepCenterBtn =(RadioButton)v.findViewById(R.id.keepCenter);
        RadioButton freedomBtn =(RadioButton)v.findViewById(R.id.freedom);
        insightBtn.setOnCheckedChangeListener(settingsChangeListener);
        keepCenterBtn.setOnCheckedChangeListener(settingsChangeListener);
        freedomBtn.setOnCheckedChangeListener(settingsChangeListener);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * With null, it flushes the buffer: when more than one point is waiting, it draws them as one
     * polyline and keeps the last point as the next segment's start. With a point in the
     * foreground, it draws the segment from the buffered point to this one, grey while paused. In
     * the background, it only buffers the point.
     */
    private void drawTrack(Location l){
		if(l==null){
			if(trackPoints.size()>1){
				// startMarked keeps the start marker from being added twice, whether the first
				// segment is drawn here or by a live point.
				if(!startMarked) {
					mapController.addStartMarker(R.drawable.icon_st,
                            trackPoints.getFirst().getLatitude(),
                            trackPoints.getFirst().getLongitude());
					startMarked=true;
				}
				mapController.drawPolyline(trackPoints, 0xFF49EDF7);
				Location lastLocation = trackPoints.getLast();
	    		trackPoints.clear();
	    		trackPoints.add(lastLocation);
	    		
	    	}
			return;
		}
		if(!inBackground) {
			if (trackPoints.size() >= 1) {
				if (!startMarked) {
                    System.out.println("这是起点");
					mapController.addStartMarker(R.drawable.icon_st,
                            l.getLatitude(), l.getLongitude());
					startMarked = true;
				}
                System.out.println("绘出前点所有");
				trackPoints.add(l);
				mapController.drawPolyline(trackPoints,
                        paused ? 0xFFBEBEBE :0xFF49EDF7);
				trackPoints.clear();
				trackPoints.add(l);
	
			} else {
				System.out.println("这是起点");
				trackPoints.add(l);
				mapController.addStartMarker(R.drawable.icon_st,
                        l.getLatitude(), l.getLongitude());
                mapController.setZoom(17);
				startMarked = true;
	
			}
		} else {
            System.out.println("点数加入集合");
			trackPoints.add(l);
		}
	}
    
    /**
     * In insight mode, it frames every point seen so far, once the bounds have been set. In
     * keep-center mode, it follows the last recorded location. In free mode, it leaves the camera
     * alone.
     */
    private void updateMapView(){
    	if(mapMode == MODE_INSLIGHT){
    		if(northBound!=-90){
    			if(southBound!=90){
        			mapController.zoomToBounds(northBound, westBound, southBound, eastBound);
    			}
    		}
    	}else if(mapMode == MODE_KEEPCENTER){
            if(lastLocation!=null)
                mapController.moveCenter(lastLocation.getLatitude(),lastLocation.getLongitude(),false);
    	}
    }
    
    /**
     * Offline map events from the MKOfflineMap initialised in onCreate are ignored.
     */
    @Override
	public void onGetOfflineMapState(int arg0, int arg1) {
	}

}
