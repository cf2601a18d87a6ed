/*
 * Callback interface that receives an ObservableScrollView's new and previous scroll positions.
 */
package com.belvetia.butler.bloodpressure.view;

/**
 * ObservableScrollView 滚动位置改变的回调
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
