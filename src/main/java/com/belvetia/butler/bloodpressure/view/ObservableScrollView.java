/*
 * A HorizontalScrollView that passes each scroll change on to one listener after the base class
 * handles it.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的图表容器，滚动位置改变时通知 ScrollViewListener（用来让两张图表同步滚动）。
 */
public class ObservableScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// Passes this, so one listener shared by several views can tell which one moved; if it
			// scrolls another view with the same listener, it is called back for that view too.
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
