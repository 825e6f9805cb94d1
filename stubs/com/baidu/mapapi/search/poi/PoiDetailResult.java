// Stand-in for the Baidu map SDK's PoiDetailResult (not served by any registry): the answer to a
// place detail search, which the code only receives in its listener (the stand-in never sends one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
