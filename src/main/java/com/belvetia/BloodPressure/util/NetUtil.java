package com.belvetia.BloodPressure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 获取网络相关的信息
 */
public class NetUtil {
	
	/**
	 * 获得Mac地址
	 * 
	 * @param context
	 * @return String
	 */
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Returns an empty string, never null, when there is no connection info.
		return wi != null ? wi.getMacAddress() : "";
	}

	/**
	 * 获得IP地址
	 * 
	 * @param context
	 * @return int
	 */
	public static int getIpAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Returns -1 when there is no connection info; otherwise the IPv4 address as the int that
		// WifiInfo gives.
		return wi != null ? wi.getIpAddress() : -1;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		// A network that is still connecting counts as available, so a request may still fail
		// right after true.
		return ni != null ? ni.isConnectedOrConnecting() : false;
	}

	/**
	 * 判断wifi
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkWifi(Context context) {
		// Offline gives -1, which matches neither TYPE_WIFI nor TYPE_MOBILE, so both checks return
		// false.
		int type = getNetworkType(context);
		return type == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 判断手机网络
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkMobile(Context context) {
		int type = getNetworkType(context);
		return type == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 获得网络信息
	 * 
	 * @param context
	 * @return NetWorkInfo
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; callers in this class handle that.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 获得网络类型
	 * 
	 * @param context
	 * @return int
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		return ni != null ? ni.getType() : -1;
	}
	
}
