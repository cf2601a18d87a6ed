/*
 * A GridView that is its own scroll listener and reports when scrolling stops at the last item.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 滚动停在最后一项时调用 OnScrollBottomListener，用来加载下一页。
 */
public class LazyGridView extends GridView implements AbsListView.OnScrollListener {

	private OnScrollBottomListener onScrollBottomListener;

	public LazyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnScrollListener call replaces this listener, and the bottom callbacks then
		// stop.
		setOnScrollListener(this);
	}

	public void setOnScrollBottomListener(OnScrollBottomListener l) {
		onScrollBottomListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only once scrolling stops. The count check is needed because an empty grid reports
		// last position -1, which equals getCount()-1.
		if (scrollState == SCROLL_STATE_IDLE && onScrollBottomListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			onScrollBottomListener.onScrollBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnScrollBottomListener {
		void onScrollBottom();
	}
}
