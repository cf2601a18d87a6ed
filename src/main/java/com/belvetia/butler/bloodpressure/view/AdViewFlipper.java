/*
 * A ViewFlipper that reports each step to a listener after the child has switched. A null listener
 * is allowed and skipped.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 首页广告轮播。每次切到上一张或下一张（手势或自动轮播）都通知 OnViewFlipperChangeState，用来更新指示点。
 */
public class AdViewFlipper extends ViewFlipper {

	private OnViewFlipperChangeState onViewFlipperChangeState;

	public AdViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewFlipperChangeState(OnViewFlipperChangeState l) {
		onViewFlipperChangeState = l;
	}

	@Override
	public void showNext() {
		// super runs first, so the listener sees the newly displayed child.
		super.showNext();
		if (onViewFlipperChangeState != null) {
			onViewFlipperChangeState.changeNext();
		}
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		if (onViewFlipperChangeState != null) {
			onViewFlipperChangeState.changePre();
		}
	}

	/**
	 * changePre follows showPrevious and changeNext follows showNext.
	 */
	public interface OnViewFlipperChangeState {
		void changePre();

		void changeNext();
	}
}
