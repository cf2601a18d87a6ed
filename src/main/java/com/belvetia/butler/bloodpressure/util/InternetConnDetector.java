/*
 * Lazy singleton that reports the connection type as an int code: 1 for mobile, 2 for failover
 * Wi-Fi, 3 for other Wi-Fi or any other type, and 0 when nothing is connected. The Context from
 * the first getInstance call is kept, and later contexts are ignored.
 */
package com.belvetia.butler.bloodpressure.util;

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
		if (instance == null) {
			instance = new InternetConnDetector(context);
		}
		return instance;
	}

	public int isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();
			 
            if (netinfo != null) {
                // The first network in the CONNECTED state decides the result, so when several are
                // connected the array order chooses the code.
                for (int index = 0; index < netinfo.length; index++) {
                    if (netinfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        if (netinfo[index].getType() == ConnectivityManager.TYPE_MOBILE) {
                            return 1;
                        } else if (netinfo[index].getType() == ConnectivityManager.TYPE_WIFI) {
                            if (netinfo[index].isFailover()) {
                                return 2;
                            }
                            return 3;
                        } else {
                            return 3;// 其他
                        }
                    }
                }
            }
        }
		return 0;
	}
}
