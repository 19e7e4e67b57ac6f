/*
 * Holds one stored track point with its position, speed, accuracy and a "yyyy-MM-dd HH:mm:ss" time
 * string, and mirrors them into a Location built once in the constructor; a dirty flag lets
 * callers mark the point.
 */
package com.drariro.android.air.gps;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class GpsPoint {

	public LatLng latLng;
	private Location location;
	private SimpleDateFormat df;
	private String dateString;
	public double speed;
	public float accuracy;
	private boolean dirty = false;

	public void setDirty(boolean diry) {
		this.dirty = diry;
	}

	public Location getLocation() {
		return location;
	}

	public float getAccuracy() {
		return this.accuracy;
	}

	public double getSpeed() {
		return this.speed;
	}

	/**
	 * Parses the time string in the default time zone to epoch milliseconds, and returns 0 if it
	 * does not match the pattern.
	 */
	public long parseTime() {
		try {
			return df.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isDirty() {
		return dirty;
	}

	public GpsPoint(double speed, LatLng latLng, float accuracy, String dateString) {
		this.latLng = latLng;
		this.speed = speed;
		this.accuracy = accuracy;
		this.dateString = dateString;
		// The format must be set before parseTime runs below; later setters change only the
		// fields, not location.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		location = new Location((String) null);
		location.setSpeed((float) speed);
		location.setAccuracy(accuracy);
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		location.setTime(parseTime());
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

}
