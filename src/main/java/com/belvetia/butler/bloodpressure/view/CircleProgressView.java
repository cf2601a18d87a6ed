/*
 * Animates the inherited ring from empty up to a given angle over one second.
 */
package com.belvetia.butler.bloodpressure.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 计步环：runWithAnimation 把进度弧从 0 动画画到给定角度（0 到 360 度）。
 */
public class CircleProgressView extends CustomCircleProgressBar {

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void runWithAnimation(float angle) {
		// Degrees become a fraction: 180 animates to 0.5, and angles above 360 end up clamped to a
		// full ring by setProgress.
		ValueAnimator animator = ValueAnimator.ofFloat(0, angle / 360);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame goes through setProgress, which clamps the value and redraws.
				setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
