package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.KeyWord;

import java.util.List;

/**
 * 医圈搜索的热门关键字
 */
public class CommunitySearchGvAdapter extends BaseAdapter {

	private Context context;
	private List<KeyWord> list;

	public CommunitySearchGvAdapter(Context context, List<KeyWord> list) {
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
			viewHolder.keywordTv = (TextView) convertView.findViewById(R.id.text_lv_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.keywordTv.setText(list.get(position).getKeyword());
		return convertView;
	}

	class ViewHolder {
		TextView keywordTv;
	}

}
