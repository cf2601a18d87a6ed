// Stand-in for the AMap location SDK 1.x (com.amap.api.location): no location service is here,
// so a request for updates delivers no fix.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	public static LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
	}

	public void removeUpdates(AMapLocationListener listener) {
	}

	public void destory() {
		instance = null;
	}
}
