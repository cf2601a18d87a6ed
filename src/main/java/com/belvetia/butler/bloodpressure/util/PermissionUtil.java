/*
 * Holds distinct permission request codes and checks whether runtime permissions apply.
 */
package com.belvetia.butler.bloodpressure.util;

import android.os.Build;

/**
 * 权限类工具
 */
public class PermissionUtil {

	public static final int Permission_CAMERA_REQUEST_CODE=1;
	public static final int Permission_WRITE_STORAGE_REQUEST_CODE=2;
	public static final int Permission_RECORD_AUDIO_REQUEST_CODE=3;
	
	/**
	 * 判断是否是Android6.0或以上
	 */
	public static boolean canMakeSmores() {
		// True from API 23 upward, since 22 is LOLLIPOP_MR1.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}
}
