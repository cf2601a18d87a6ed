/*
 * Reads the installed package's versionName through PackageManager, returning an empty string if
 * the lookup throws.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	/**
	 * 当前安装包的版本名，取不到时为空字符串
	 */
	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks only for basic package info, which includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
