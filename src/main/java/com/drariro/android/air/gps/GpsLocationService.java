/*
 * Runs a foreground service that tracks one outdoor workout. It takes fixes from the first enabled
 * location provider and waits for a run of accurate fixes. It then filters jumps, adds up distance
 * and saves each accepted point through DeviceStore. A one-second handler tick counts active
 * seconds, and a broadcast receiver takes pause, voice and report commands plus cumulative step
 * and calorie readings from a device. Progress goes out as "lovefit.gps" broadcasts whose "index"
 * extra marks the fix stage, and onStartCommand must run before any point is saved because it
 * creates the store.
 */
package com.drariro.android.air.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.baidu.mapapi.model.LatLng;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.sport.ClimbTask;
import com.drariro.android.air.sport.IdleTask;
import com.drariro.android.air.sport.RunSession;
import com.drariro.android.air.sport.RunSummary;
import com.drariro.android.air.sport.RunTask;
import com.drariro.android.air.sport.SportTask;
import com.drariro.android.air.sport.WalkTask;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.NotificationHelper;
import com.drariro.android.air.util.ReceiverUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GpsLocationService extends Service {

    /**
     * Report kinds for sendReport: 0 to 3 pick the idle, walk, run or climb task, 4 the
     * per-kilometre announcement and 5 the end-of-run summary; any other value plays nothing.
     */
    public static final int SPORT_TYPE_0 = 0, SPORT_TYPE_1 = 1,
            SPORT_TYPE_2 = 2, SPORT_TYPE_3 = 3, SPORT_TYPE_4 = 4,
            SPORT_TYPE_5 = 5;
    private LocationManager locationManager;
    /**
     * Accuracy in metres that a fix must meet to count toward the warm-up or to be tracked.
     */
    public static int goodAccuracy = 32;
    /**
     * Static so the static sendReport and the call-state listener can both stop whichever report
     * is playing; each holds the latest one started.
     */
    static RunSession runSession;
    static RunSummary runSummary;
    static SportTask sportTask;
    private LatLng lastPoint;
    private Date lastTime;
    /**
     * Looser limit in metres: a fix worse than this is rejected before any stage logic runs.
     */
    public static int maxAccuracy = 1000;
    public static final String ACTION_CONTROL = "lovefit.gps.ctrl";
    /**
     * Active seconds of the current run, static so sendReport can derive pace from it; onDestroy
     * and a new run reset it to zero.
     */
    private static int timeCount;// 总时间
    private DeviceStore db;
    private int runId;
    private static final int MSG_TICK = 585;
    /**
     * busy is true while a report thread plays and makes the next report stop the running ones
     * first; voiceOn is loaded from settings on each start and can be switched by the control
     * broadcast.
     */
    private static volatile boolean busy,
            voiceOn = true;
    /**
     * Whole kilometres covered so far; a change in distance / 1000 triggers a per-kilometre
     * report.
     */
    private static int lastKm;
    /**
     * Set by CallStateListener while a call rings or is off hook; while it is true, sendReport
     * plays nothing.
     */
    private static boolean inCall;

    /**
     * Holds the service weakly so a pending tick does not keep a destroyed service alive; once the
     * service is gone, ticks are ignored and the chain ends.
     */
    private static class TickHandler extends Handler {
        private WeakReference<GpsLocationService> serviceRef;

        public TickHandler(GpsLocationService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GpsLocationService service = serviceRef.get();
            if (service == null)
                return;
            switch (msg.what) {
            case MSG_TICK:
                // Rescheduled first so the tick keeps firing every second whatever happens below;
                // onDestroy removes it.
                sendEmptyMessageDelayed(MSG_TICK, 1000);
                long now = System.currentTimeMillis();
                if (!service.pausedFlag) {
                    // Adds the elapsed wall time rounded to whole seconds, so a tick that is 400
                    // ms late still adds 1 and a 1600 ms gap adds 2.
                    timeCount += Math.round(((float) (now - service.lastTickMillis))
                            / 1000.0f);// 通过系统时间计算，精度高
                    // At each multiple of 60 counted seconds, the steps since the previous segment
                    // are stored as a new record.
                    if (timeCount % 60 == 0) {
                        service.recordStepSegment();
                    }
                    service.sendBroadcast(new Intent("lovefit.gps").putExtra(
                            "timeCount", timeCount));// 发送时间数据
                }
                // Advanced even while paused, so time spent paused is never added once the run
                // resumes.
                service.lastTickMillis = now;
                break;
            }
        }
    }

    boolean stopFlag = false;
    int mode = 0;
    /**
     * Fix stage: 0 before any usable fix, 1 while waiting for accurate fixes, 2 once tracking; it
     * is never set back, so a new run started in the same instance skips the warm-up.
     */
    private int fixState = 0;
    private int savedCount = 0;
    /**
     * Stage 1 needs this count to reach 4; stage 2 skips the first accurate fix after it drops to
     * 0.
     */
    private int stableCount = 0;// 信号稳定计数器
    /**
     * stepCount and calCount are run totals built from device readings; stepRecords holds
     * per-segment step counts that add up to stepCount as of the last segment.
     */
    private int stepCount = 0;
    private int calCount = 0;// 总卡路里
    private ArrayList<GpsTimestamp> stepRecords = new ArrayList<GpsTimestamp>();
    /**
     * lastStep and lastCal are the previous raw device readings; baseStep and baseCal are the
     * readings the run counts from, set by the init broadcast or by the first reading.
     */
    private int lastStep, lastCal, baseStep, baseCal;
    private long lastTickMillis = 0;
    private boolean pausedFlag = false;
    private TickHandler tickHandler;

    @Override
    public void onCreate() {
        // Logs the file and method name taken from a fresh stack trace.
        Log.i("mm1",
                new Exception().getStackTrace()[0].getFileName()
                        + ", "
                        + new Exception().getStackTrace()[0]
                                .getMethodName());

        super.onCreate();
        listenPhoneState();
        // Must exist before onStartCommand, which schedules ticks on it.
        tickHandler = new TickHandler(this);
        // Location updates start here, so fixes already move through the warm-up stages before
        // onStartCommand sets up the run.
        startLocationUpdates();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DrariroStep");
        filter.addAction(ACTION_CONTROL);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("DrariroStepInit");
        // Covers control commands, raw step readings, the step baseline and volume changes;
        // onDestroy unregisters it.
        ReceiverUtil.registerForApp(this, ctrlReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Log.i("mm1",
                new Exception().getStackTrace()[0].getFileName()
                        + ", "
                        + new Exception().getStackTrace()[0]
                                .getMethodName());

        super.onDestroy();
        // Removes the foreground notification that showNotification posted under the same id.
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manger.cancel(NotificationHelper.notifyIdSecond);
        // Stores the steps since the last minute boundary as a final segment before the counters
        // are cleared.
        recordStepSegment();
        // These are static and outlive this instance, so they are cleared here for the next run.
        lastKm = 0;
        timeCount = 0;
        tickHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(ctrlReceiver);
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Each record holds only the steps since the previous one: the new value is stepCount minus
     * the sum already recorded. For example, stepCount 250 with records 100 and 80 adds 70. The
     * whole list is broadcast each time.
     */
    private void recordStepSegment() {
        int allSteps = 0;
        if (stepRecords.size() != 0) {
            for (GpsTimestamp record : stepRecords) {
                allSteps += record.value;
            }
        }
        stepRecords.add(new GpsTimestamp(stepCount - allSteps, new Date()));
        sendBroadcast(new Intent("lovefit.gps")
                .putParcelableArrayListExtra("steps", stepRecords));
    }

    ArrayList<LatLng> points = new ArrayList<LatLng>();
    JSONArray routeJson;

    /**
     * Builds a Criteria that asks for fine accuracy with speed, bearing and altitude, no cost and
     * low power.
     */
    public static android.location.Criteria createCriteria() {
        android.location.Criteria criteria = new android.location.Criteria();
        criteria.setAccuracy(android.location.Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setPowerRequirement(android.location.Criteria.POWER_LOW);
        return criteria;
    }

    float speed = 0;

    /**
     * Requests updates from only one enabled provider, preferring gps, then network, then passive,
     * every 1000 ms with no minimum distance. If none is enabled, no fixes arrive. A failed
     * request, such as a SecurityException without location permission, is only printed.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Log.e("#", "-----------------------");
        Log.e("#", providers.toString());

        if (providers.contains("gps")) {
            try {
                locationManager.requestLocationUpdates(
                        "gps", 1000, 0, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (providers.contains("network")) {
            try {
                locationManager.requestLocationUpdates(
                        "network", 1000, 0, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (providers.contains("passive")) {
            try {
                locationManager.requestLocationUpdates(
                        "passive", 1000, 0, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts a form request on a new thread and parses the reply as a JSON array into routeJson;
     * any failure, including a reply that is not an array, is printed and leaves routeJson
     * unchanged.
     */
    public void fetchRoute() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String result = HttpUtil
                            .postForm(
                                    "http://api.fitband.example/index.php/home/expand/getRoute4Test/tid/1484796095",
                                    (Map) null);
                    routeJson = new JSONArray(result);
                    System.out.println(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    static Object lock = new Object();

    /**
     * 播放报告
     * 
     * @param type
     *            报告类型
     * @param entity
     *            跑步实体
     */
    public static void sendReport(final Context context, final int type,
            final GPSEntity entity) {
        // A report plays only when no call is active and voice is on. Otherwise types 3 and 5 stop
        // the service at once, and every other type does nothing.
        int volume = SettingsStore.getInstance(context).getReportVolume();
        if (!inCall) {
            if (voiceOn) {
                // Under the lock, a report that is still playing is stopped before the new thread
                // starts, so a newer report replaces an older one.
                synchronized (lock) {
                    if (busy) {
                        if (runSummary != null) {
                            runSummary.stop();
                        }
                        if (runSession != null) {
                            runSession.stop();
                        }
                        if (sportTask != null)
                            sportTask.stop();
                    }
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            busy = true;
                            switch (type) {
                            case SPORT_TYPE_0:
                                sportTask = new IdleTask(context, volume);
                                sportTask.play();
                                break;
                            case SPORT_TYPE_1:
                                sportTask = new WalkTask(context, volume);
                                sportTask.play();
                                break;
                            case SPORT_TYPE_2:
                                sportTask = new RunTask(context, volume);
                                sportTask.play();
                                break;
                            case SPORT_TYPE_3:
                                sportTask = new ClimbTask(context, volume);
                                sportTask.play();
                                break;
                            case SPORT_TYPE_4:// run km
                                // Passes seconds per kilometre as the pace, along with the
                                // kilometre count; for example, timeCount 600 at lastKm 2 gives
                                // 300.
                                runSession = new RunSession(context,
                                        (int) (((float) timeCount) / lastKm),
                                        lastKm, volume);
                                try {
                                    runSession.play();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case SPORT_TYPE_5:// run finish
                                // Without an entity the summary is skipped and the service keeps
                                // running. With one, distance is rounded to an int and calorie is
                                // scaled by 1000 before rounding, so 0.2346 becomes 235. The
                                // service is stopped once the summary returns.
                                if (entity != null) {
                                    runSummary = new RunSummary(
                                            context, entity.steps,
                                            entity.durance,
                                            (int) Math.round(entity.distance),
                                            (int) Math.round(entity.calorie
                                                    * 1000), volume);
                                    try {
                                        runSummary.play();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    context.stopService(new Intent(context,
                                            GpsLocationService.class));
                                }
                                break;
                            }
                            // Cleared once playback returns; the exceptions caught above do not
                            // skip it.
                            busy = false;
                        }
                    }).start();
                }

            } else {
                // With voice off no summary plays, so the finish and climb types stop the service
                // directly.
                if (type == SPORT_TYPE_5 || type == SPORT_TYPE_3) {
                    context.stopService(new Intent(context,
                            GpsLocationService.class));//关闭service
                }
            }
        } else {
            // During a call the same stop rule applies, and nothing is played.
            if (type == SPORT_TYPE_5 || type == SPORT_TYPE_3) {
                context.stopService(new Intent(context,
                        GpsLocationService.class));//关闭service
            }
        }
    }

    /**
     * Metres covered in this run, added from point-to-point distances while not paused.
     */
    double distance = 0.0d;

    /**
     * Drives the fix stages. Broadcasts carry "index" -3 for a rejected fix, -1 while warming up
     * or when accuracy is too low, 0 when tracking starts and 1 for each tracked point.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            /*
             * 位置状态发生改变
             */
        }

        @Override
        public void onProviderEnabled(String provider) {
            /*
             * provider被enable时触发此函数，比如GPS被打开
             */
        }

        @Override
        public void onProviderDisabled(String provider) {
            /*
             * provider被disable时触发此函数，比如GPS被关闭
             */

        }

        @Override
        public void onLocationChanged(Location location) {

            boolean stopped = stopFlag;

            // Only fixes with positive latitude and longitude are used; any other fix is dropped
            // with no broadcast.
            if (location != null && location.getLatitude() > 0
                    && location.getLongitude() > 0) {
                // An exact repeat of the last accepted point is dropped before anything else.
                if (lastPoint != null) {// 重复给的点
                    if (location.getLatitude() == lastPoint.latitude
                            && location.getLongitude() == lastPoint.longitude) {
                        System.out.println("重复点...");
                        return;
                    }
                }
                // Converts speed from m/s to km/h in place, so the broadcast Location and the
                // saved samples carry km/h; for example, 2.5 m/s becomes 9.0.
                location.setSpeed(location.getSpeed() * 3.6f);
                try {
                    Date now = new Date();
                    // Checked before the stage switch, so a fix this poor never advances or resets
                    // any stage.
                    if (location.getAccuracy() > maxAccuracy) {//精度太低，需要排除
                        sendBroadcast(new Intent("lovefit.gps").putExtra(
                                "index", -3).putExtra("location", location));
                        return;//不采用
                    }
                    switch (fixState) {
                    // The first usable fix only moves the stage to 1; it is never recorded.
                    case 0:
                        fixState++;
                        stableCount = 0;
                        sendBroadcast(new Intent("lovefit.gps").putExtra(
                                "index", -1).putExtra("location", location));
                        break;
                    case 1:
                        // Stage 1 counts four accurate fixes and starts tracking on the fifth; an
                        // inaccurate fix here does not reset the count.
                        if (location.getAccuracy() <= goodAccuracy) {
                            LatLng curPoint = new LatLng(
                                    location.getLatitude(),
                                    location.getLongitude());
                            if (stableCount < 4) {// 4s
                                stableCount++;
                                sendBroadcast(new Intent("lovefit.gps")
                                        .putExtra("index", -1).putExtra(
                                                "location", location));
                            } else {
                                // The fix that starts tracking is saved through recordPoint
                                // without speed or accuracy, and it becomes the base for the next
                                // distance step.
                                fixState = 2;
                                sendBroadcast(new Intent("lovefit.gps")
                                        .putExtra("index", 0).putExtra(
                                                "location", location));
                                recordPoint(curPoint);
                                lastPoint = curPoint;
                                lastTime = now;
                            }
                        } else {// 精度不够
                            sendBroadcast(new Intent("lovefit.gps")
                                    .putExtra("index", -1).putExtra(
                                            "location", location));
                        }
                        break;
                    case 2:
                        if (location.getAccuracy() <= goodAccuracy) {
                            // stableCount carries over from stage 1 at 4 or more, so this only
                            // drops the first accurate fix after an inaccurate one has reset the
                            // count to 0.
                            if (++stableCount < 2) {
                                return;
                            }
                            LatLng curPoint = new LatLng(
                                    location.getLatitude(),
                                    location.getLongitude());
                            // 核算大概的速度是否正常
                            if (lastPoint != null && lastTime != null) {
                                // 上一个点与本次定位点的距离
                                double temp = AMapUtils.calculateLineDistance(
                                        new com.amap.api.maps.model.LatLng(
                                                lastPoint.latitude,
                                                lastPoint.longitude),
                                        new com.amap.api.maps.model.LatLng(
                                                curPoint.latitude,
                                                curPoint.longitude));
                                // 计算上一个点与本次定位点的间隔时长（秒）
                                int interval = (int) ((now.getTime() - lastTime
                                        .getTime()) / 1000);
                                // The speed field is refreshed only from fixes better than 20 m.
                                if (location.getAccuracy() < 20) {
                                    speed = location.getSpeed();
                                }
                                // Two fixes within the same whole second are dropped, and
                                // lastPoint stays as it was.
                                if (interval <= 0)
                                    return;
                                // Metres per second times 18/5 gives km/h; for example, 50 m in 5
                                // s is 10 m/s, or 36 km/h.
                                float speedRate = (float) (temp / interval
                                        * 18d / 5d);
                                // 异常数据判断（前后2点计算的速度大于120km/h）
                                if (speedRate > 120.0f) {
                                    // A rejected jump leaves lastPoint unchanged, so the next fix
                                    // is measured against the last accepted one.
                                    return;
                                }
                                // A fix with negative speed is broadcast as rejected and is not
                                // saved.
                                if (location.getSpeed() >= 0) {
                                    // While paused, distance stops growing, but the point is still
                                    // broadcast and saved with its pause flag.
                                    if (!pausedFlag) {
                                        distance += temp;
                                        // For example, 1999 m gives 1 and 2003 m gives 2, so the
                                        // report fires once for each new whole kilometre.
                                        if ((int) (distance / 1000) != lastKm) {//距离整数公里时
                                            lastKm = (int) (distance / 1000);
                                            sendReport(GpsLocationService.this,
                                                    SPORT_TYPE_4, null);
                                        }
                                    }
                                    sendBroadcast(new Intent("lovefit.gps")
                                            .putExtra("timeCount", timeCount)
                                            .putExtra("index", 1)
                                            .putExtra("location", location)
                                            .putExtra("distanceNow", distance)
                                            .putExtra("runId", runId));
                                    recordSample(
                                            curPoint,
                                            location.getSpeed(),
                                            location.getAccuracy(),
                                            pausedFlag,
                                            location.getAltitude());
                                } else {
                                    sendBroadcast(new Intent("lovefit.gps")
                                            .putExtra("index", -3).putExtra(
                                                    "location", location));
                                    return;
                                }
                            } else {
                                // There is no base point yet, as after onStartCommand clears
                                // lastPoint for a new run while the stage stays 2. This fix
                                // becomes the base and is neither counted nor saved.
                                lastPoint = curPoint;
                                lastTime = now;
                                return;
                            }

                            lastPoint = curPoint;
                            lastTime = now;
                        } else {
                            sendBroadcast(new Intent("lovefit.gps").putExtra(
                                    "index", -1).putExtra("location", location));
                            // Only the first inaccurate fix after accurate ones is saved, and only
                            // while paused, since stableCount is reset right after.
                            if (pausedFlag && stableCount != 0) {
                                LatLng p = new LatLng(location.getLatitude(),
                                        location.getLongitude());
                                recordSample(p, location.getSpeed(),
                                        location.getAccuracy(), pausedFlag,
                                        location.getAltitude());
                            }
                            stableCount = 0;
                        }
                        break;
                    default:
                        sendBroadcast(new Intent("lovefit.gps").putExtra(
                                "index", -3).putExtra("location", location));
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles three actions: control commands set pause and voice or request a report, raw step
     * readings advance the run totals, and the init action sets the baseline.
     */
    private BroadcastReceiver ctrlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CONTROL)) {
                if (intent.hasExtra("status")) {
                    pausedFlag = intent.getBooleanExtra("status", false);
                }
                if (intent.hasExtra("voice")) {
                    voiceOn = intent.getBooleanExtra("voice", true);
                }
                if (intent.hasExtra("report")) {
                    // If the extra is not an int, the type falls back to 0x6f, which plays nothing
                    // and stops nothing.
                    sendReport(context, intent.getIntExtra("report", 0x6f),
                            (GPSEntity) intent.getSerializableExtra("value"));
                }
            }else if (intent.getAction().equals("DrariroStep")) {
                // 解析数据
                if (intent.getIntExtra("device", 0) == 1) {
                    // Readings are cumulative device totals, and only device 1 is used.
                    int step = intent.getIntExtra("step", 0);
                    int cal = intent.getIntExtra("cal", 0);
                    // The first reading after a zero baseline becomes the baseline and adds
                    // nothing.
                    if (baseStep == 0) {
                        baseStep = step;
                        baseCal = cal;
                    } else {
                        int stepDiff;
                        // Differences are taken from the previous reading, or from the baseline
                        // when there is none; for example, base 1000 then readings 1030 and 1045
                        // add 30 and 15.
                        if (lastStep != 0) {
                            stepDiff = step - lastStep;
                        } else {
                            stepDiff = step - baseStep;
                        }
                        int calDiff;
                        if (lastCal != 0) {
                            calDiff = cal - lastCal;
                        } else {
                            calDiff = cal - baseCal;
                        }
                        // Paused differences are dropped while lastStep still advances below, so
                        // steps taken during a pause are never counted.
                        if (!pausedFlag) {
                            stepCount += stepDiff;
                            calCount += calDiff;
                            sendBroadcast(new Intent("lovefit.gps").putExtra(
                                    "stepNow", stepCount).putExtra("calNow",
                                    calCount));
                        }
                    }
                    lastStep = step;
                    lastCal = cal;
                }
            }else if (intent.getAction().equals("DrariroStepInit")) {
                // 初始化走路数据
                baseStep = intent.getIntExtra("nowstep", 0);
                baseCal = intent.getIntExtra("nowcal", 0);
            }
        }
    };

    /**
     * 记录单个点
     */
    public double recordSample(LatLng p, double speed, double accuracy,
            boolean pause, double altitude) {
        // Appends to points, which a resumed start replays. It then saves a full row with pause
        // flag, speed, accuracy, altitude, baidu 3 and the current time. db must already be set by
        // onStartCommand.
        points.add(p);
        System.out.println("总数：" + points.size());
        TrackPoint point = new TrackPoint();
        point.setTrackId(runId);
        point.setPause(pause);
        point.setAltitude(altitude);
        point.setLatitude(p.latitude);
        point.setLongitude(p.longitude);
        point.setSpeed(speed);
        point.setBaidu(3);
        point.setAccuracy(accuracy);
        point.setTime(DateUtil.getNowTime());
        db.saveTrackPoint(point);
        savedCount++;
        return 0.0d;
    }

    /**
     * Saves the point that starts tracking with only position, time and baidu 3, leaving speed,
     * accuracy and altitude unset.
     */
    public void recordPoint(LatLng p) {
        points.add(p);
        System.out.println("总数：" + points.size());
        String now = DateUtil.getNowTime();
        // 保存数据库
        TrackPoint point = new TrackPoint();
        point.setTrackId(runId);
        point.setLatitude(p.latitude);
        point.setLongitude(p.longitude);
        point.setTime(now);
        point.setBaidu(3);
        db.saveTrackPoint(point);

        savedCount++;
    }

    /**
     * Binding is not offered; the service talks to others through broadcasts only.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * A start with "goon" true resumes: it rebuilds the saved points as Locations and broadcasts a
     * snapshot of points, steps, totals and runId without changing any run state. Any other start,
     * including one with a null intent, begins a new run.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        voiceOn = SettingsStore.getInstance(this).isReportOpen();
        String now = DateUtil.getNowTime();
        // The run id is derived from the current time string and becomes the trackId of every
        // saved point.
        int newId = DateUtil.getIdFromTime(now);
        // A new store is created on every start, before any point can be saved.
        db = new DeviceStore(this);
        if (intent != null && intent.getBooleanExtra("goon", false)) {
            ArrayList<Location> track = new ArrayList<Location>();
            for (LatLng p : points) {
                Location l = new Location("gps");
                l.setLatitude(p.latitude);
                l.setLongitude(p.longitude);
                track.add(l);
            }
            sendBroadcast(new Intent("lovefit.gps").putParcelableArrayListExtra("points", track)
                    .putParcelableArrayListExtra("steps", stepRecords)
                    .putExtra("stepNow", stepCount)
                    .putExtra("calNow", calCount)
                    .putExtra("distanceNow", distance)
                    .putExtra("runId", runId));

        } else {
            // Step baselines and lastStep are not reset here, so step differences continue from
            // the last device reading.
            pausedFlag = false;
            GPSEntity entity = new GPSEntity();
            entity.time = now;
            entity.steps = 0;
            entity.calorie = 0d;
            entity.distance = 0d;
            entity.durance = 0;
            entity.points = 0;
            runId = newId;
            entity.setId(newId);
            db.saveGpsEntity(entity);
            timeCount = 0;
            this.distance = 0;
            this.stepCount = 0;
            stepRecords.clear();
            calCount = 0;
            lastPoint = null;
            // Posts the notification and moves the service to the foreground.
            showNotification(this);
        }
        // Removing pending ticks first keeps a single one-second chain when start runs again, and
        // resetting lastTickMillis makes the first tick count about one second.
        tickHandler.removeMessages(MSG_TICK);
        lastTickMillis = System.currentTimeMillis();
        tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Lets CallStateListener update inCall and stop reports whenever the call state changes.
        telephonyManager.listen(new CallStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Uses the same id for notify and startForeground, so the cancel in onDestroy removes it; on
     * Android O and later the low-importance channel must exist before the notification is built.
     */
    public static void showNotification(Service context) {
        // Tapping opens the activity for the "startActivity" action with type 1, reusing an
        // instance already on top.
        Intent msgIntent = new Intent("startActivity");
        msgIntent.putExtra("type", 1);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                msgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manger.createNotificationChannel(new NotificationChannel("gps_service",
                    context.getString(R.string.gps_service_run),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "gps_service");
        builder.setSmallIcon(R.drawable.stat_notify)
                .setColor(context.getResources().getColor(R.color.title_bar))
                .setContentTitle(context.getString(R.string.gps_service_run))
                .setContentText(
                        context.getString(R.string.gps_service_run))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent).setAutoCancel(true);
        Notification note = builder.build();
        manger.notify(NotificationHelper.notifyIdSecond, note);
        context.startForeground(NotificationHelper.notifyIdSecond, note);

    }

    /**
     * A ringing or off-hook state marks a call and stops every playing report; idle clears the
     * mark. Exceptions from stopping are ignored.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                try {
                    if (runSummary != null) {
                        runSummary.stop();
                    }
                    if (runSession != null) {
                        runSession.stop();
                    }
                    if (sportTask != null)
                        sportTask.stop();
                } catch (Exception e) {
                }
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
