/*
 * Wraps the Baidu location and search SDKs in static methods that share one location client, one
 * reverse geocoder and one POI search. The DoEnd form of startLocation handles only the first
 * non-null fix. It passes that fix to the callback, then reverse geocodes it and stores the
 * address and nearby POIs on the application object. The listener form hands every fix to the
 * caller instead. stopLocation halts whichever client was created last. suggestLocation runs a
 * keyword POI search whose results go straight to the caller's listener.
 */
package com.fx.hrzkg.widget.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fx.hrzkg.base.BaseApp;

public class BaiduLocationUtil {

	private static BaseApp myApp;
	private static LocationClient mLocClient;
	private static boolean isFirstLoc = true;// 是否首次定位
	private static Context mContext;
	private static GeoCoder mSearch = null; // 搜索模块
	private static PoiSearch mPoiSearch;

	/**
	 * 百度定位
	 */
	public static void startLocation(Context context, final DoEnd end) {
		myApp = (BaseApp) context.getApplicationContext();
		mContext = context.getApplicationContext();
		// Reset on every start so the new client's first fix is handled; later periodic fixes are
		// ignored.
		isFirstLoc = true;
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location == null || !isFirstLoc) {
					return;
				}
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				end.workCallBack(location);
				// 设置geo搜索服务
				setGeoCoderService(ll);
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 10000 ms, so the client keeps running until stopLocation.
		option.setScanSpan(10000);
		option.setIsNeedLocationPoiList(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public static void startLocation(Context context,
			BDLocationListener locatListener) {
		// Fixes go only to the caller's listener; nothing here reverse geocodes or writes to the
		// application.
		mContext = context.getApplicationContext();
		isFirstLoc = true;
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(locatListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public static void setGeoCoderService(LatLng ptCenter) {
		// 初始化搜索模块，注册事件监听
		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@SuppressLint("DefaultLocale")
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
					String strInfo = String.format("纬度：%f 经度：%f",
							result.getLocation().latitude,
							result.getLocation().longitude);
				}
			}

			// Failed or empty lookups are dropped silently, leaving the last stored address and
			// POIs in place.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
					myApp.setPois(result.getPoiList());
					myApp.locationStr = result.getAddress();
					System.out.println(result.getAddress());
				}
			}
		});
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	/**
	 * 停止百度定位
	 */
	public static void stopLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * 按关键字在城市内搜索Poi信息
	 */
	public static void suggestLocation(Context context, String key,
			OnGetPoiSearchResultListener listener) {
		// 定位初始化; a running client is kept, so stopLocation still reaches it
		if (mLocClient == null) {
			mLocClient = new LocationClient(context.getApplicationContext());
		}
		// PoiSearch搜索
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(listener);
		// Always searches page 0 of a fixed city, whatever the device location.
		mPoiSearch.searchInCity(new PoiCitySearchOption()
				.city("牡丹江").keyword(key).pageNum(0));

	}

	/**
	 * Callback for the first fix of startLocation, called before reverse geocoding starts.
	 */
	public interface DoEnd {
		public void workCallBack(BDLocation location);
	}

}
