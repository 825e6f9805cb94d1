// Stand-in for the Baidu map SDK's GeoCoder (not served by any registry), in place of Baidu's map
// service: a reverse geocode answers on the main looper with the nearest place's address and the
// places of the built-in list (Places), nearest first; once destroyed it answers no more.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		List<PoiInfo> pois = Places.nearest(option.location);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(Places.CITY_PREFIX + pois.get(0).address, pois);
		final OnGetGeoCoderResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed)
					l.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
