/*
 * ListView with a stretchable text header for pull-to-refresh and a text footer for load-more.
 * While the list is at its top, dragging grows the header; on release it either locks at the
 * trigger height and calls onRefresh, or collapses. Upward drags at the last row add up in
 * mPullUp; past the trigger height on release they call onLoadMore, as does tapping the footer.
 * The refreshing and loading flags stay set until the caller's stopRefresh or stopLoadMore, which
 * blocks repeated callbacks.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。顶部下拉超过头部高度后松手调用 onRefresh，
 * 到底部后上拉超过同样距离松手或点击底部调用 onLoadMore；调用方在数据回来后 stopRefresh/stopLoadMore。
 */
public class XListView extends ListView {

	/** 下拉距离按此比例折算成头部高度 */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout mHeader;
	private TextView mHeaderView;
	private LinearLayout mFooter;
	private TextView mFooterView;
	/**
	 * 60dp in pixels. This is both the header height that arms a refresh and the scaled upward
	 * travel that triggers load-more.
	 */
	private int mTriggerHeight;
	/**
	 * -1 means no gesture is in progress; the next event then seeds the value.
	 */
	private float mLastY = -1;
	/**
	 * Upward travel collected at the list's end during one gesture, already divided by
	 * OFFSET_RADIO.
	 */
	private float mPullUp;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	private IXListViewListener mListViewListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// 列表按内容高度量头部和底部，所以把文字放进 LinearLayout，改的是文字的高度和显隐
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeader = new LinearLayout(context);
		mHeader.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// Two thirds of the trigger height, for example 120 px when the trigger is 180 px.
		mFooterView.setMinHeight(mTriggerHeight * 2 / 3);
		mFooter = new LinearLayout(context);
		mFooter.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有调用方加的 footer 之后，只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses any open header, including one locked while refreshing; mPullRefreshing
			// itself stays set.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Re-enabling also clears a pending load, so the footer accepts taps again.
		if (enable) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = height;
		if (mPullRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else {
			// The label follows the height. With a 180 px trigger, a height of 179 shows the pull
			// hint and 180 shows the release hint.
			mHeaderView.setText(height >= mTriggerHeight ? "松开刷新数据" : "下拉刷新");
		}
		mHeaderView.requestLayout();
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderView.getLayoutParams().height;
			// The header grows by a fraction of the finger movement, so a 90 px drag adds 50 px.
			// It can shrink to 0 but no further, and returning true keeps the list from scrolling
			// meanwhile.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight(Math.max(0, headerHeight + (int) (deltaY / OFFSET_RADIO)));
				return true;
			}
			// At the last row an upward drag has a negative delta and adds to mPullUp, so moving
			// up 90 px adds 50.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY / OFFSET_RADIO;
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderView.getLayoutParams().height >= mTriggerHeight) {
					mPullRefreshing = true;
					// While refreshing, the header is held at exactly the trigger height.
					setHeaderHeight(mTriggerHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// Needs at least the trigger height of scaled travel, which is 1.8 times that much
			// finger movement.
			if (mPullUp >= mTriggerHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Every event reaches the list except the moves consumed by header stretching.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和上拉加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
