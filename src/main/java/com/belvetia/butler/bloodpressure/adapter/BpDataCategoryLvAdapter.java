package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.List;

/**
 * 文字选项列表, 每行显示一个字符串
 */
public class BpDataCategoryLvAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public BpDataCategoryLvAdapter(Context context, List<String> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textTv = (TextView) convertView.findViewById(R.id.text_lv_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textTv.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView textTv;
	}

}
