/*
 * Circular progress bar with a 14 dp ring; all drawing comes from the base class.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测量页外圈的粗环形进度条，进度是当前压力占量程的比例。
 */
public class AutoBigCircleProgressBar extends CustomCircleProgressBar {

	public AutoBigCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the 8 dp width that the base constructor already set.
		setRingWidth(14 * getResources().getDisplayMetrics().density);
	}
}
