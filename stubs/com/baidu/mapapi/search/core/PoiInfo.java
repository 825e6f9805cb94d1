// Stand-in for the Baidu map SDK's PoiInfo (not served by any registry): a place; Parcelable, since
// it travels in intents.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {
	/**
	 * This stub has only these four fields, while Baidu's PoiInfo also carries others, such as the
	 * city and the phone number.
	 */
	public String uid;
	public String name;
	public String address;
	public LatLng location;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(location == null ? 0 : 1);
		if (location != null)
			location.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<PoiInfo> CREATOR = new Parcelable.Creator<PoiInfo>() {
		public PoiInfo createFromParcel(Parcel in) {
			PoiInfo p = new PoiInfo();
			p.uid = in.readString();
			p.name = in.readString();
			p.address = in.readString();
			if (in.readInt() == 1)
				p.location = LatLng.CREATOR.createFromParcel(in);
			return p;
		}

		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}
	};
}
