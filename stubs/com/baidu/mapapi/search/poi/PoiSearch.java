// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry), in place of Baidu's map
// service: a city search answers on the main looper with the asked page (10 a page) of the places of
// the built-in list (Places) whose name or address holds the keyword; other cities have none. Once
// destroyed it answers no more.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = Places.CITY.equals(option.city) ? Places.find(option.keyword) : new ArrayList<PoiInfo>();
		int from = Math.min(option.pageNum * 10, found.size());
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, Math.min(from + 10, found.size()))));
		final OnGetPoiSearchResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed)
					l.onGetPoiResult(result);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
