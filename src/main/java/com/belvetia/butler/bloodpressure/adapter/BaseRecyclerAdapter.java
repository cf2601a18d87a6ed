/*
 * Base RecyclerView adapter that can add one footer row after the data. With the load-more flag
 * on, the count is the data size plus one and the last position gets TYPE_FOOTER. That row uses
 * the fixed footer layout and is bound with a null item; all other rows use the subclass layout,
 * get the optional click listener, and are bound with their data item.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.List;

/**
 * RecyclerView的通用适配器: 子类给出条目布局并绑定数据; 可在末尾显示"加载更多"的footer,
 * footer也交给bindData绑定(item为null)
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	protected Context mContext;
	protected List<T> mData;
	private boolean isShowLoadMore = false;
	private OnItemClickListener mOnItemClickListener;

	public BaseRecyclerAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	/**
	 * Only called for data rows, because footer rows are inflated from the fixed footer layout.
	 */
	public abstract int getItemLayoutId(int viewType);

	public abstract void bindData(RecyclerView.ViewHolder holder, int position, T item);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			return new FootViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_foot_view_item, parent, false));
		}
		return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// For the footer, bindData receives a FootViewHolder and a null item, so subclasses must
		// check for both.
		if (holder instanceof FootViewHolder) {
			bindData(holder, position, null);
			return;
		}
		// The listener is attached at bind time, so rows bound before setOnItemClickListener get
		// it only when they are bound again.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position when the click happens rather than the one captured at
					// bind time.
					mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
				}
			});
		}
		bindData(holder, position, mData.get(position));
	}

	@Override
	public int getItemCount() {
		// For example, 10 items with the flag on give a count of 11.
		return isShowLoadMore ? mData.size() + 1 : mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With 10 items and the flag on, position 10 is the footer and positions 0 to 9 are data
		// rows.
		return isShowLoadMore && position == mData.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	/**
	 * Does not notify the adapter, so callers must call a notify method for the footer row to
	 * appear or disappear.
	 */
	public void setIsShowLoadMore(boolean isShowLoadMore) {
		this.isShowLoadMore = isShowLoadMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);
	}

	public static class FootViewHolder extends RecyclerView.ViewHolder {
		public TextView foot_view_item_tv;
		public ProgressBar pb;

		public FootViewHolder(View itemView) {
			super(itemView);
			foot_view_item_tv = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
			pb = (ProgressBar) itemView.findViewById(R.id.foot_view_item_pb);
		}
	}
}
