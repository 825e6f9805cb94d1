// Stand-in for the Baidu location SDK's LocationClient (not served by any registry), in place of the
// phone's location device: from start() to stop() it reports fixes on the main looper to its
// listeners, the first at once and then one per scan span (if that is 1000 ms or more). The position
// comes from the system properties "location.lat" and "location.lng" (degrees, bd09ll), by default
// 44.5516, 129.6332 in 牡丹江 (Mudanjiang), e.g. -Dlocation.lat=44.5864 -Dlocation.lng=129.6047.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable fix = new Runnable() {
		public void run() {
			BDLocation location = new BDLocation();
			location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "44.5516")));
			location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "129.6332")));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
