/*
 * A PopupWindow that inflates the given layout full-width at the bottom of the screen. Subclasses
 * attach clicks with setOnClickListener, and callers show it with showPopup.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;

/**
 * 从底部弹出的弹窗：铺满宽度，点弹窗外关闭，子类给出布局和点击处理。
 */
public class BottomPopup extends PopupWindow {

	public BottomPopup(Context context, int layoutId) {
		super(context);
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The transparent background, together with focusable and outsideTouchable, lets a touch
		// outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	/** 布局里这些 id 的视图点击时交给 l */
	protected void setOnClickListener(View.OnClickListener l, int... ids) {
		for (int id : ids) {
			// Each id must exist in the layout; otherwise findViewById returns null and this call
			// throws.
			getContentView().findViewById(id).setOnClickListener(l);
		}
	}

	public void showPopup(View rootView) {
		// BOTTOM gravity with zero offsets pins the popup to the bottom edge of rootView's window.
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
}
