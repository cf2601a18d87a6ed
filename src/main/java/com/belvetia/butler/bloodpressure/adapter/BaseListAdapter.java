/*
 * Base for ListView and GridView adapters that keeps a context and a list shared with the caller.
 * The count and items come straight from that list, the row id is the position, and subclasses
 * supply getView.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView的通用适配器: 持有数据列表, 子类只给出每行的视图
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public BaseListAdapter(Context context, List<T> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list changes.
		return position;
	}

}
