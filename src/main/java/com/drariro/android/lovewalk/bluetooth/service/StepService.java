package com.drariro.android.lovewalk.bluetooth.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Software step counting on the phone: a step is counted each time the acceleration rises
 * through STEP_THRESHOLD, at most one per MIN_STEP_MS. The totals go out as "DrariroStep"
 * broadcasts (step, dis in cm, cal in tenths of a kcal), which the home screen and a GPS run
 * read; started for a GPS run (extra "gps"), it first sends "DrariroStepInit" with the totals so
 * far.
 */
public class StepService extends Service implements SensorEventListener, StepCounter.StepListener {
    public static boolean isRunning = false;
    private static final float STEP_THRESHOLD = 11.5f;
    private static final long MIN_STEP_MS = 250;
    private static final int STEP_LENGTH_CM = 70;
    private StepCounter counter;
    private boolean above;
    private long lastStepTime;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        counter = new StepCounter();
        counter.addListener(this);
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("gps", false)) {
            sendBroadcast(new Intent("DrariroStepInit").putExtra("nowstep", counter.getSteps())
                    .putExtra("nowcal", calories(counter.getDistance())));
        }
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean nowAbove = Math.sqrt(x * x + y * y + z * z) > STEP_THRESHOLD;
        long now = event.timestamp / 1000000L;

        if (nowAbove && !above && now - lastStepTime >= MIN_STEP_MS) {
            lastStepTime = now;
            counter.addValues(1, STEP_LENGTH_CM, calories(counter.getDistance() + STEP_LENGTH_CM)
                    - calories(counter.getDistance()));
        }
        above = nowAbove;
    }

    /** Tenths of a kcal for a distance in cm, by GPSRunActivity's rule: kcal = metres * 100 / 65 / 100 * 3. */
    private static int calories(int distanceCm) {
        return (int) (distanceCm / 100.0 * 100 / 65 / 100 * 3 * 10);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onUpdate(int steps, int distance, int calories) {
        sendBroadcast(new Intent("DrariroStep").putExtra("device", 1).putExtra("step", steps)
                .putExtra("dis", distance).putExtra("cal", calories));
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
