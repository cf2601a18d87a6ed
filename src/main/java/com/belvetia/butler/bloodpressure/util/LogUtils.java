/*
 * Gates android.util.Log calls behind one static switch per level, so each level can be turned on
 * or off at run time. Every switch starts false, copied once from all. Nothing ever writes all, so
 * isAll always reports false, and changing a level does not affect it.
 */
package com.belvetia.butler.bloodpressure.util;

import android.util.Log;

public class LogUtils {
	private static boolean all = false;
	private static boolean isDebugOn = all;
	private static boolean isInfoOn = all;
	private static boolean isWarnOn = all;
	private static boolean isErrorOn = all;
	private static boolean isVerboseOn = all;

	public static boolean isAll() {
		return all;
	}

	public static boolean isDebugOn() {
		return isDebugOn;
	}

	public static boolean isInfoOn() {
		return isInfoOn;
	}

	public static boolean isWarnOn() {
		return isWarnOn;
	}

	public static boolean isErrorOn() {
		return isErrorOn;
	}

	public static boolean isVerboseOn() {
		return isVerboseOn;
	}

	public static void setDebugOn(boolean isDebugOn) {
		LogUtils.isDebugOn = isDebugOn;
	}

	public static void setInfoOn(boolean isInfoOn) {
		LogUtils.isInfoOn = isInfoOn;
	}

	public static void setWarnOn(boolean isWarnOn) {
		LogUtils.isWarnOn = isWarnOn;
	}

	public static void setErrorOn(boolean isErrorOn) {
		LogUtils.isErrorOn = isErrorOn;
	}

	public static void setVerboseOn(boolean isVerboseOn) {
		LogUtils.isVerboseOn = isVerboseOn;
	}

	public static void v(String tag, String msg) {
		if (isVerboseOn) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebugOn) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isInfoOn) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isWarnOn) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isErrorOn) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Uses the same gate as the two-argument e, and also passes the throwable so its stack trace
	 * is logged.
	 */
	public static void e(String tag, String msg, Throwable tr){
		if(isErrorOn){
			Log.e(tag, msg, tr);
		}
	}

}
