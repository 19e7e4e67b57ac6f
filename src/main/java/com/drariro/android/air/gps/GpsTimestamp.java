/*
 * Pairs an integer reading with the time it was taken, and carries both through a Parcel with the
 * time as epoch milliseconds.
 */
package com.drariro.android.air.gps;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GpsTimestamp implements Parcelable {

	public Integer value;
	public Date time;
	
	public GpsTimestamp(Integer value, Date time) {
		this.value = value;
		this.time = time;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GpsTimestamp> CREATOR = new Creator<GpsTimestamp>() {
		public GpsTimestamp createFromParcel(Parcel in) {
			GpsTimestamp g = new GpsTimestamp();
			// Reads must follow the order writeToParcel uses: the int first, then the long.
			g.value = in.readInt();
			g.time = new Date(in.readLong());
			
			return g;
		}
		
		public GpsTimestamp[] newArray(int size) {
			return new GpsTimestamp[size];
		}
    };
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
		dest.writeLong(time.getTime());
	}	
		
	public GpsTimestamp() {

	}
}
