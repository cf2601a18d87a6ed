/*
 * Static helpers that query WifiManager and ConnectivityManager for the Wi-Fi MAC and IP address
 * and for the active network's state and type.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Returns an empty string when there is no connection info; getIpAddress returns -1 in the
		// same case.
		return wi != null ? wi.getMacAddress() : "";
	}

	public static int getIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi != null ? wi.getIpAddress() : -1;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		// A network that is still connecting counts as available; no active network gives false.
		return ni != null ? ni.isConnectedOrConnecting() : false;
	}

	public static boolean isNetworkWifi(Context context) {
		int type = getNetworkType(context);
		return type == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkMobile(Context context) {
		int type = getNetworkType(context);
		return type == ConnectivityManager.TYPE_MOBILE;
	}

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static int getNetworkType(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		// -1 means there is no active network, so isNetworkWifi and isNetworkMobile both return
		// false in that case.
		return ni != null ? ni.getType() : -1;
	}

}
