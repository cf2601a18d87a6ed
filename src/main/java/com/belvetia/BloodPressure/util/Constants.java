package com.belvetia.BloodPressure.util;

/**
 * 应用中用到的一些数值常量
 */
public interface Constants {

	// 时间常量（单位：ms）
	long TIME_NO = 0; // 表示无时间

	long TIME_SECOND = 1000l; // 1s
	
	long TIME_MINUTE = 60l * TIME_SECOND; // 1min

	long TIME_HOUR = 60l * TIME_MINUTE; // 1h

	long TIME_DAY = 24l * TIME_HOUR; // 1d

	/**
	 * A month is fixed at 30 days, so a year is 360 days, not 365.
	 */
	long TIME_MONTH = 30l * TIME_DAY; // 1m

	long TIME_YEAR = 12l * TIME_MONTH; // 1y

	/**
	 * Negative values are markers, never durations; test for them before any arithmetic.
	 */
	long TIME_FOREVER = -1; // 对时间为永恒的描述

	long TIME_INVALID = -2; // 对时间失效的描述

	// I/O常量
	int IO_BYTE = 1; // 1byte

	int IO_KILOBYTE = 1024; // 1k

	int IO_MEGABYTE = 1024 * IO_KILOBYTE; // 1m

	int NUM_KILO = 1024; // 1k

}
