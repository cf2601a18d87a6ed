/*
 * Tints the area behind the status bar by adding a plain View, as tall as the status bar, to the
 * top of the window's decor view. The view starts hidden, and callers switch it on and give it a
 * background resource.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在窗口顶层放一个与状态栏等高的 View，透明状态栏下显示在状态栏后面。
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		// The decor view is a FrameLayout, which is why FrameLayout params with TOP gravity pin
		// the tint view to the top edge.
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	// 系统状态栏高度
	private static int getStatusBarHeight(Resources res) {
		// Looks up the platform's own dimension by name; if it is not found, the id is 0 and the
		// tint view gets zero height.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}
}
