/*
 * Describes one tab: its tag, index, position, visibility and selection, plus the Fragment class
 * it shows. The fragment is built lazily from that class, and only index, tag, position and
 * selected travel through a Parcel, so hidden, fragment and fragmentClass keep their defaults in a
 * restored copy.
 */
package com.drariro.android.air.gps;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class TabInfo implements Parcelable {
	public static final Creator<TabInfo> CREATOR = new Creator<TabInfo>() {
		public TabInfo createFromParcel(Parcel in) {
			return new TabInfo(in);
		}

		public TabInfo[] newArray(int size) {
			return new TabInfo[size];
		}
	};
	private String tag = null;
	public boolean hidden = false;
	public Fragment fragment = null;
	public boolean selected = false;
	public Class fragmentClass = null;
	private int position;
	private int index;

	public TabInfo(int index, String tag, Class class1) {
		this(index, tag, 0, class1);
	}

	public TabInfo(int index, String tag, boolean hidden, Class class1) {
		// Position is always 0 here; the hidden flag is applied after delegating.
		this(index, tag, 0, class1);
		this.hidden = hidden;
	}

	public TabInfo(int index, String tag, int position, Class class1) {
		this.tag = tag;
		this.index = index;
		this.position = position;
		this.fragmentClass = class1;
	}

	public TabInfo(Parcel in) {
		index = in.readInt();
		tag = in.readString();
		position = in.readInt();
		// Selected is stored as an int, 1 for true and 0 for false.
		selected = in.readInt() == 1;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getIndex() {
		return index;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(tag);
		dest.writeInt(position);
		dest.writeInt(selected ? 1 : 0);
	}

	public Fragment getFragment() {
		if (fragment == null) {
			try {
				// Uses the class's public no-argument constructor; if that throws, the trace is
				// printed, null is returned and creation is tried again on the next call.
				fragment = (Fragment) fragmentClass.getConstructor()
						.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}
}
