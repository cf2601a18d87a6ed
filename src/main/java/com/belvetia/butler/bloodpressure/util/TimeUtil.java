/*
 * Compares timestamps with the current time, using the device's default time zone for days.
 */
package com.belvetia.butler.bloodpressure.util;

import java.util.Calendar;

/**
 * 参数均为毫秒时间戳
 */
public class TimeUtil {

	/**
	 * 是否与当前时间同一天
	 */
	public static boolean isToday(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Year is compared too, because DAY_OF_YEAR alone would treat the same date in different
		// years as equal.
		return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 是否晚于当前时间
	 */
	public static boolean isFuture(long millis) {
		return millis > System.currentTimeMillis();
	}
}
