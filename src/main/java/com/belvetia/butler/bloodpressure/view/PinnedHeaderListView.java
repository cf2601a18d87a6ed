/*
 * An XListView subclass that draws a floating section header over its rows. controlPinnedHeader
 * unwraps the adapter, asks it for the header state, fills and lays out mHeaderView, and works out
 * a vertical offset. dispatchDraw then paints the header on top of the children at that offset.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 带悬浮标题的下拉刷新列表。滚动时由适配器的 onScroll 调 controlPinnedHeader，
 * 适配器决定标题隐藏(0)、显示(1)或被下一组顶起(2)，并在 configurePinnedHeader 里填写标题。
 */
public class PinnedHeaderListView extends XListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible = false;
	private int mHeaderOffset = 0;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A bare TextView is created here; its content comes only from configurePinnedHeader.
		mHeaderView = new TextView(context);
	}

	public void controlPinnedHeader(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Adding list header views wraps the adapter in a HeaderViewListAdapter, so it is
			// unwrapped to reach the one implementing PinnedHeaderAdapter.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
		// position 是列表里的位置，减去下拉刷新头部才是适配器的位置
		int adapterPosition = position - getHeaderViewsCount();
		int state = pinnedAdapter.getPinnedHeaderState(adapterPosition);
		mHeaderViewVisible = state != 0;
		// Reset on each call, so a push-up offset from a state 2 frame does not carry into later
		// frames.
		mHeaderOffset = 0;
		if (mHeaderViewVisible) {
			// Alpha is always passed as 255.
			pinnedAdapter.configurePinnedHeader(mHeaderView, adapterPosition, 255);
			// The header is not a child of the list, so it must be measured and laid out here
			// before it can be drawn: exactly the list's width, natural height.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
			View firstView = getChildAt(0);
			if (state == 2 && firstView != null && firstView.getBottom() < mHeaderView.getHeight()) {
				// With a 60 px header and the first row's bottom at 40, the offset is -20, so the
				// header slides up as the next section arrives.
				mHeaderOffset = firstView.getBottom() - mHeaderView.getHeight();
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the header covers the rows beneath it.
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			canvas.save();
			canvas.translate(0, mHeaderOffset);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 下拉刷新和加载更多的回调（即 XListView 的回调）
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	/**
	 * 提供悬浮标题状态和内容的适配器
	 */
	public interface PinnedHeaderAdapter {
		/** 0：隐藏，1：显示，2：被下一组顶起 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}
}
