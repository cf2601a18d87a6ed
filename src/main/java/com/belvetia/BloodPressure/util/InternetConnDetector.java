/*
 * Reports the kind of the first connected network, through one shared instance that keeps the
 * Context it was first built with.
 */
package com.belvetia.BloodPressure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnDetector {

	private static InternetConnDetector instance = null;
	
	public Context context;

	private InternetConnDetector(Context context) {
		this.context = context;
	}

	public static InternetConnDetector getInstance(Context context) {
		if (instance == null)
			instance = new InternetConnDetector(context);

		return instance;
	}

	/**
	 * Description :返回第一个已连接网络的类型：0 未联网，1 移动网络，2 WIFI 故障转移，3 其他
	 * 
	 * @return
	 */
	public int isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();

			if (netinfo != null) {
				// Array order decides the result: the first entry in CONNECTED state wins, even if
				// another network is also connected.
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						// Defaults to 3, so a connected WIFI network that is not a failover is
						// reported as 3, not 2.
						int netType = 3;
						if (netinfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
							// is mobile.
							netType = 1;
						} else if (netinfo[i].getType() == ConnectivityManager.TYPE_WIFI
								&& netinfo[i].isFailover()) {
							// WIFI failover
							netType = 2;
						}
						return netType;
					}
				}
			}
		}
		return 0;
	}

}
