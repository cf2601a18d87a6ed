/*
 * Checks phone numbers against an 11-digit pattern and reads the device and subscriber ids from
 * TelephonyManager.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机号校验及设备标识（需要 READ_PHONE_STATE 权限）
 */
public class TelephonyUtil {
	// 11 位：1 开头，第二位为 3、4、5、8，后面 9 位数字
	private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";

	public static boolean isValidPhone(String phone) {
		// matches needs the whole string to fit, so "13800138000x" fails; null or empty input
		// returns false without running the regex.
		return TextUtils.isEmpty(phone) ? false : phone.matches(PHONE_PATTERN);
	}

	public static String getIMEI(Context context) {
		// The system service lookup is repeated on each call; nothing is cached.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
}
