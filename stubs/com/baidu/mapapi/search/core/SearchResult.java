// Stand-in for the Baidu map SDK's SearchResult (not served by any registry): base of the search
// answers, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}
}
