/*
 * Holds one friend's id, nickname, avatar URL, remark and type, and lets it pass between Android
 * components as a Parcelable. Each constructor fills a different optional field and leaves the
 * others null or zero.
 */
package com.drariro.android.air.friend;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo implements Parcelable {

	public String nickname;
	public String avatarUrl;
	public int uid;
	public String remark;
	public int type;

	public FriendInfo(int uid, String nickname, String avatarUrl) {
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.uid = uid;
	}

	public FriendInfo(int uid, String nickname, String avatarUrl, int type) {
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.uid = uid;
		this.type = type;
	}

	public FriendInfo(int uid, String nickname, String avatarUrl, String remark) {
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.uid = uid;
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match createFromParcel exactly: uid, nickname, avatarUrl, remark,
	 * then type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(nickname);
		dest.writeString(avatarUrl);
		dest.writeString(remark);
		dest.writeInt(type);
	}

	public final static Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {

		@Override
		public FriendInfo[] newArray(int size) {
			return new FriendInfo[size];
		}

		@Override
		public FriendInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three strings are read in the order
			// written. The type is read last, outside the constructor.
			FriendInfo info = new FriendInfo(in.readInt(), in.readString(), in.readString(), in.readString());
			info.type = in.readInt();
			return info;
		}
	};
}
