/*
 * Carries one saved track sample: run id, position, altitude, speed, accuracy, time string, pause
 * and upload flags and the baidu code, filled through setters or from a JSON object.
 */
package com.drariro.android.air.gps;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class TrackPoint {

    private int trackId;
    private boolean uploaded, pause;
    private double latitude;
    /**
     * Boxed so a point built with setters keeps null for values it never set, as recordPoint does
     * for speed, accuracy and altitude.
     */
    private Double altitude, longitude, speed, accuracy;
    private String time;
    /**
     * Defaults to 1 for points built with setters; the service sets 3, and the JSON constructor
     * reads "isbaidu".
     */
    private int baidu = 1;

    public TrackPoint() {
        uploaded = false;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }

    public void setBaidu(int baidu) {
        this.baidu = baidu;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getBaidu() {
        return baidu;
    }

    public double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public int getTrackId() {
        return trackId;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getTime() {
        return time;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    /**
     * Missing keys give 0 for the ints, NaN for the doubles and an empty string for time; pause
     * and uploaded stay false.
     */
    public TrackPoint(@NonNull JSONObject json) {
        trackId = json.optInt("tid");
        latitude = json.optDouble("latitude");
        longitude = json.optDouble("longitude");
        time = json.optString("time");
        speed = json.optDouble("speed");
        altitude = json.optDouble("altitude");
        accuracy = json.optDouble("accuracy");
        baidu = json.optInt("isbaidu");
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

}
