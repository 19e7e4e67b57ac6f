package com.drariro.android.air.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The thermometer service, started by ServerApi.startTemperatureService with the bound
 * thermometer's "address". Declared here so that its starters run; the reading itself comes with
 * the device services.
 */
public class AirTemperatureService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
