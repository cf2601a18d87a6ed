/*
 * Reads screen metrics from the default display of the Context's WindowManager and converts dp
 * values to pixels. Every metric getter goes through getMetrics, which fills a fresh
 * DisplayMetrics on each call, so the values reflect the display at call time. It also sets up a
 * translucent, tinted status bar for an Activity.
 */
package com.belvetia.butler.bloodpressure.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.SystemBarTintManager;

public class DisplayUtil {
	/**
	 * 获得屏幕像素总数（宽 × 高）
	 * 
	 * @param context
	 * @return int
	 */
	public static int getScreenSize(Context context) {
		DisplayMetrics dm = getMetrics(context);
		// Total pixel count, e.g. 1080 × 1920 gives 2073600.
		return dm != null ? dm.widthPixels * dm.heightPixels : 0;
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @param context
	 * @return int
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return dm != null ? dm.widthPixels : 0;
	}

	/**
	 * 获得屏幕高度
	 * 
	 * @param context
	 * @return int
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return dm != null ? dm.heightPixels : 0;
	}

	/**
	 * 获得屏幕密度
	 * 
	 * @param context
	 * @return float
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return dm != null ? dm.density : 0;
	}

	/**
	 * 获得屏幕水平方向每英寸的物理像素数
	 * 
	 * @param context
	 * @return float
	 */
	public static float getXDpi(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return dm != null ? dm.xdpi : 0;
	}

	/**
	 * 获得屏幕垂直方向每英寸的物理像素数
	 * 
	 * @param context
	 * @return float
	 */
	public static float getYDpi(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return dm != null ? dm.ydpi : 0;
	}

	/**
	 * 获得屏幕像素密度和缩放系数
	 * 
	 * @param context
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getDisplay(context);
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, int dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dpValue * getDensity(context) + 0.5f);
	}

	/**
	 * 表情图片的放大倍数：屏幕密度的一半，向上取整，至少为 1
	 */
	public static int emojiSize(Context context) {
		// Float division, then ceiling: density 3.0 gives 1.5, rounded up to 2; density 2.0 gives
		// exactly 1.
		return (int) Math.ceil(getDensity(context) / 2);
	}

	/**
	 * 透明状态栏（4.4以上），并用主题蓝色给状态栏着色
	 */
	public static void initSystemBar(Activity activity) {
		// Translucency is only requested on KitKat and later, but the tint manager is created and
		// set to the theme blue on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.tab_blue);
	}

	/**
	 * 获得默认显示屏
	 * 
	 * @param context
	 * @return Display
	 */
	private static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}
