// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served by any registry): the address
// of a point and the places near it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(String address, List<PoiInfo> poiList) {
		this.address = address;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
