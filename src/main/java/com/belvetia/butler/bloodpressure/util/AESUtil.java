/*
 * Static helpers and one instance method. They cover AES encryption of a string to hex,
 * conversions between second-based timestamps and date strings in the default time zone, a blood
 * pressure grading, a percentage formatter, a least-squares slope and a view screenshot.
 * encryptHex is the only instance method, so it needs an AESUtil object. Each date helper builds
 * its own SimpleDateFormat, so no formatter is shared between threads. Parsing helpers return 0 on
 * bad input, which later formatting turns into the epoch date instead of an error.
 */
package com.belvetia.butler.bloodpressure.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.apache.commons.codec.binary.Hex;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密，以及时间、血压等级、百分比等格式化工具。
 * 除特别说明外，时间参数都是秒级时间戳（数字或数字字符串）。
 */
public class AESUtil {

	/**
	 * AES 加密后转十六进制（小写）。
	 * 算法 AES/CBC/PKCS5Padding：密钥为 key 的 MD5（16 字节），向量为 username 的 MD5，明文按 UTF-8 编码。
	 * 服务器用同样的 username 和 key 解密。
	 */
	public String encryptHex(String content, String username, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 always yields 16 bytes, which fits an AES-128 key and the 16-byte CBC IV.
			// digest() resets the MessageDigest, so the IV hash does not include the key bytes.
			byte[] keyBytes = md.digest(key.getBytes("UTF-8"));
			byte[] ivBytes = md.digest(username.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
			// PKCS5 pads to the next 16-byte block: 5 bytes of content encrypt to 16 bytes (32 hex
			// characters), and exactly 16 bytes encrypt to 32 bytes (64 hex characters).
			return Hex.encodeHexString(cipher.doFinal(content.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null argument, returns null rather than throwing.
			return null;
		}
	}

	// ----------------------- 时间戳 -> 字符串 -----------------------//

	private static String format(String pattern, long second) {
		// Seconds are multiplied by 1000 for Date's milliseconds; the result uses the default
		// locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(second * 1000));
	}

	/**
	 * 秒 -> yyyy-MM-dd
	 */
	public static String getDateToString(long second) {
		return format("yyyy-MM-dd", second);
	}

	/**
	 * 秒 -> yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateToStrings(long second) {
		return format("yyyy-MM-dd HH:mm:ss", second);
	}

	/**
	 * 秒 -> yyyy-MM-dd HH:mm
	 */
	public static String getDateToYMDHHmmString(long second) {
		return format("yyyy-MM-dd HH:mm", second);
	}

	/**
	 * 秒 -> MM-dd HH:mm
	 */
	public static String longToShortDateTime(long second) {
		return format("MM-dd HH:mm", second);
	}

	/**
	 * 秒 -> MM-dd
	 */
	public static String longToShortDate(long second) {
		return format("MM-dd", second);
	}

	/**
	 * 秒（字符串） -> MM-dd HH:mm
	 */
	public static String shortDateTime(String time) {
		// Long.parseLong throws NumberFormatException for empty or non-numeric strings, and that
		// is not caught here.
		return longToShortDateTime(Long.parseLong(time));
	}

	/**
	 * 秒（字符串） -> yyyy-MM-dd
	 */
	public static String getYMDTime(String time) {
		return format("yyyy-MM-dd", Long.parseLong(time));
	}

	/**
	 * 秒（字符串） -> yyyy.MM.dd
	 */
	public static String getYMDSTime(String time) {
		return format("yyyy.MM.dd", Long.parseLong(time));
	}

	/**
	 * 秒（字符串） -> HH:mm
	 */
	public static String getHHmmTime(String time) {
		return format("HH:mm", Long.parseLong(time));
	}

	/**
	 * 秒（字符串） -> dd（图表按天显示时的日期标签）
	 */
	public static String getDTime(String time) {
		return format("dd", Long.parseLong(time));
	}

	/**
	 * 秒（字符串） -> yyyy
	 */
	public static String getYYYY(String time) {
		return format("yyyy", Long.parseLong(time));
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getNewsDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * getDateToStrings 的结果（yyyy-MM-dd HH:mm:ss）取 MM-dd
	 */
	public static String longTimeToShortTime(String time) {
		// Relies on fixed positions: in "yyyy-MM-dd HH:mm:ss", characters 5 to 9 are "MM-dd".
		// Input shorter than 10 characters throws.
		return time.substring(5, 10);
	}

	/**
	 * yyyy-MM-dd -> 汉字日期：type 为 0 时 yyyy年MM月dd日，其他为 yyyy年M月d日。
	 * 两种都能由 getStringToDateY 解析。
	 */
	public static String getYMDHZTime(String date, int type) {
		String pattern = type == 0 ? "yyyy年MM月dd日" : "yyyy年M月d日";
		// Parses to midnight seconds and formats again; an unparsable date becomes 0 and so
		// formats as the epoch's date.
		return format(pattern, getStringToDate(date));
	}

	// ----------------------- 字符串 -> 时间戳（秒） -----------------------//

	private static long toSecond(String pattern, String time) {
		try {
			// parse reads only a prefix that matches the pattern and ignores trailing text, which
			// is why getStringToDate also accepts full date-time strings.
			return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			// 0 signals failure, the same value as the epoch itself.
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd（其后的内容忽略）-> 当天 00:00 的秒数，无法解析时为 0
	 */
	public static long getStringToDate(String time) {
		return toSecond("yyyy-MM-dd", time);
	}

	/**
	 * yyyy-MM-dd HH:mm -> 秒，无法解析时为 0
	 */
	public static long getStringToDates(String time) {
		return toSecond("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * yyyy年M月d日 -> 秒，无法解析时为 0
	 */
	public static long getStringToDateY(String time) {
		return toSecond("yyyy年M月d日", time);
	}

	// ----------------------- 其他 -----------------------//

	/**
	 * 咨询剩余的分钟数（不足一分钟按一分钟），咨询已结束时返回 "1024"
	 */
	public static String calcuChatResidualTime(long endTime) {
		// currentTimeMillis is divided by 1000 so it is in seconds, like endTime.
		long residual = endTime - System.currentTimeMillis() / 1000;
		if (residual <= 0) {
			return "1024";
		}
		// Rounds up: 61 s gives 120/60 = 2, and 60 s gives 119/60 = 1.
		return (residual + 59) / 60 + "";
	}

	/**
	 * 完成百分比，保留一位小数，例如 2500 / 5000 为 "50.0"
	 */
	public static String doubleForString(int num, long dest) {
		// Multiplying by 100.0 forces floating-point division: 1 of 3 gives 33.33… and formats as
		// "33.3". A dest of 0 yields an infinite or NaN value rather than an exception.
		return new DecimalFormat("0.0").format(num * 100.0 / dest);
	}

	/**
	 * 血压等级，高压、低压分别定级后取较高者：
	 * 1 正常，2 正常高值(120-129/80-84)，3 (130-139/85-89)，4 低血压(<90/<60)，
	 * 5 一级高血压(140-159/90-99)，6 二级(160-179/100-109)，7 三级(>=180/>=110)
	 */
	public static byte parse(int low_press, int high_press) {
		// Note the argument order: diastolic (low) first, then systolic (high). Each value is
		// banded by ascending thresholds, and the first match wins.
		int high_level;
		if (high_press < 90) {
			high_level = 4;
		} else if (high_press < 120) {
			high_level = 1;
		} else if (high_press < 130) {
			high_level = 2;
		} else if (high_press < 140) {
			high_level = 3;
		} else if (high_press < 160) {
			high_level = 5;
		} else if (high_press < 180) {
			high_level = 6;
		} else {
			high_level = 7;
		}
		int low_level;
		if (low_press < 60) {
			low_level = 4;
		} else if (low_press < 80) {
			low_level = 1;
		} else if (low_press < 85) {
			low_level = 2;
		} else if (low_press < 90) {
			low_level = 3;
		} else if (low_press < 100) {
			low_level = 5;
		} else if (low_press < 110) {
			low_level = 6;
		} else {
			low_level = 7;
		}
		// The larger number wins, so band 4 outranks 1 to 3. For example, 125/95 gives max(2, 5) =
		// 5, and 135/55 gives max(3, 4) = 4.
		return (byte) Math.max(high_level, low_level);
	}

	/**
	 * 前 n 个点的最小二乘直线斜率，用来判断上升/下降趋势
	 */
	public static double estimate(double[] x, double[] y, int n) {
		double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
		// n must not exceed either array's length. If n is below 2 or all x are equal, the
		// denominator is 0. For example, x {1,2,3} and y {2,4,6} give sums 6, 12, 28 and 14, so
		// (84-72)/(42-36) = 2.
		for (int i = 0; i < n; i++) {
			sumX += x[i];
			sumY += y[i];
			sumXY += x[i] * y[i];
			sumXX += x[i] * x[i];
		}
		return (n * sumXY - sumX * sumY) / (n * sumXX - sumX * sumX);
	}

	/**
	 * 截取 view 的画面（先画窗口背景），用于分享
	 */
	public static Bitmap generateScrn(Activity activity, View view) {
		// createBitmap throws for a zero width or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = activity.getWindow().getDecorView().getBackground();
		if (background != null) {
			// The window background is drawn first, sized to the view, so transparent parts of the
			// view show that background instead of staying transparent in the bitmap.
			background.setBounds(0, 0, view.getWidth(), view.getHeight());
			background.draw(canvas);
		}
		// The view and its children are painted onto the canvas from the view's own origin.
		view.draw(canvas);
		return bitmap;
	}
}
