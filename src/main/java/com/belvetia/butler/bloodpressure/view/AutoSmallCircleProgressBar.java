/*
 * Circular progress bar with a 4 dp ring and a green progress arc.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测量页内圈的细环形进度条，和外圈同步显示压力比例。
 */
public class AutoSmallCircleProgressBar extends CustomCircleProgressBar {

	public AutoSmallCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRingWidth(4 * getResources().getDisplayMetrics().density);
		// progressPaint is protected, so it can be recoloured here after the base constructor
		// creates it.
		progressPaint.setColor(0xFF7AC943);
	}
}
