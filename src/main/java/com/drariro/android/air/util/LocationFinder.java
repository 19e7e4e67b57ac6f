/*
 * Gets a latitude and longitude and passes them to a LocationCallback. startLocating registers
 * locationListener with the first enabled provider among GPS, network and passive, asks for
 * updates every second, and starts a ten-second Timer. If a live fix arrives first, it cancels the
 * timer and stops updates. If the timer fires first, LocationTimeoutTask stops updates and falls
 * back to the last known location. The context, callback, manager and timer are shared fields, so
 * calling startLocating again replaces the callback and cancels the pending timeout.
 */
package com.drariro.android.air.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder
{
    /**
     * Receives coordinates either from a live update or from the timeout fallback.
     */
    public abstract static class LocationCallback
    {
        public abstract void onLocationFound(double latitude, double longitude);
    }

    /**
     * Runs on the Timer's own thread ten seconds after startLocating, unless a live fix cancelled
     * the timer first.
     */
    class LocationTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            // This task is the timer's only job, so cancelling here ends the timer's thread.
            // startLocating creates a fresh Timer on every call.
            timeoutTimer.cancel();
            try
            {
                locationManager.removeUpdates(locationListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // If neither location permission is granted, no fallback is tried and the callback is
            // never called.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            Location gpsLoc = lastKnown(LocationManager.GPS_PROVIDER);// 使用GPS定位
            Location networkLoc = lastKnown(LocationManager.NETWORK_PROVIDER);// 使用网络定位
            Location passiveLoc = lastKnown(LocationManager.PASSIVE_PROVIDER);// 使用被动定位
            // If no provider has a cached location, the callback is not called at all, and callers
            // get neither a result nor an error.
            if (gpsLoc != null)
            {
                // 优先使用GPS定位的数据
                callback.onLocationFound(gpsLoc.getLatitude(), gpsLoc.getLongitude());
            }
            else if (networkLoc != null)
            {
                callback.onLocationFound(networkLoc.getLatitude(), networkLoc.getLongitude());
            }
            else if (passiveLoc != null)
            {
                callback.onLocationFound(passiveLoc.getLatitude(), passiveLoc.getLongitude());
            }
        }
    }

    /**
     * Set by startLocating and read by the listener and the timeout task. The manager is fetched
     * once and then reused.
     */
    Context context = null;
    LocationManager locationManager;
    LocationCallback callback;
    Timer timeoutTimer;

    LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            Log.e("#", "定位/" + location);
            if (location != null)
            {
                // Cancelling first stops the timeout task from also reporting a last-known
                // location after this live fix.
                timeoutTimer.cancel();
                callback.onLocationFound(location.getLatitude(), location.getLongitude());
                // Unregistering after the first non-null fix stops later updates from reaching the
                // callback.
                locationManager.removeUpdates(locationListener);// 取消更新
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    public LocationFinder()
    {
    }

    /**
     * getLastKnownLocation throws SecurityException when permission is missing, and that case is
     * returned as no location.
     */
    private Location lastKnown(String provider)
    {
        try
        {
            return locationManager.getLastKnownLocation(provider);
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    public boolean startLocating(Context cx, LocationCallback callback)
    {
        context = cx;
        this.callback = callback;
        // Cancels any timeout left from an earlier call so that it cannot fire against the new
        // callback.
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }

        if (locationManager == null)
        {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Only enabled providers are listed, so a provider that exists but is switched off is
        // skipped.
        List<String> providerList = locationManager.getProviders(true);

        Log.e("#", "-----------------------");
        Log.e("#", providerList.toString());

        // Only the first available provider, in the order GPS, network, passive, is registered. If
        // none is enabled, no updates are requested, but the timeout still runs and the method
        // returns true.
        if (providerList.contains(LocationManager.GPS_PROVIDER))
        {
            try
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // A minimum time of 1000 ms and a minimum distance of 0 ask for an update
                    // about every second, whether or not the device moves.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                }
                else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // GPS needs fine permission, so coarse-only uses the network provider.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                }
                else
                {
                    // Returning false here skips the timer, so this attempt reports nothing.
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (providerList.contains(LocationManager.NETWORK_PROVIDER))
        {
            try
            {
                // No permission check is made here. A SecurityException is caught and printed, and
                // the method still returns true.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (providerList.contains(LocationManager.PASSIVE_PROVIDER))
        {
            try
            {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, locationListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // After 10000 ms with no live fix, LocationTimeoutTask reports the best last-known
        // location instead.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new LocationTimeoutTask(), 10000);

        return true;
    }
}
