// Stand-in for the Baidu map SDK's PoiResult (not served by any registry): the places a search
// found; none gives RESULT_NOT_FOUND and no list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> pois;

	PoiResult(List<PoiInfo> pois) {
		if (pois.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
			pois = null;
		}
		this.pois = pois;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
