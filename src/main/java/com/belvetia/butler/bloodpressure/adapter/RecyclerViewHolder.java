/*
 * Caches an item's child views by id in a SparseArray, so each id costs one findViewById per
 * holder; the typed getters cast to whatever type the caller assigns.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * BaseRecyclerAdapter的通用ViewHolder, 按id查找并缓存条目中的控件
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A missing id stores null, which reads back like an absent key, so that id is searched
		// again on every call.
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public TextView getTextView(int viewId) {
		return getView(viewId);
	}

	public ImageView getImageView(int viewId) {
		return getView(viewId);
	}

	public View getItemView() {
		return itemView;
	}
}
