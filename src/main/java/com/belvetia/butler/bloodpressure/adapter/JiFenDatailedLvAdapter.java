/*
 * Lists points-history entries. Each new row caches its three text views in a ViewHolder set as
 * its tag, and every getView fills them with the entry's content, formatted time and points.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.JiFenDetailed;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

/**
 * 积分明细列表
 */
public class JiFenDatailedLvAdapter extends BaseListAdapter<JiFenDetailed> {

	public JiFenDatailedLvAdapter(Context context, List<JiFenDetailed> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jifen_detailed_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.jifen_detailed_item_content_tv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.jifen_detailed_item_date_tv);
			viewHolder.pointsTv = (TextView) convertView.findViewById(R.id.jifen_detailed_item_points_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JiFenDetailed jfd = list.get(position);
		viewHolder.contentTv.setText(jfd.content);
		// Unlike GroupMessageLvAdapter, the parsed time goes to the formatter undivided, so
		// "1500000000" is passed as 1500000000; a null or non-numeric time throws
		// NumberFormatException out of getView.
		viewHolder.dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(jfd.time)));
		viewHolder.pointsTv.setText(jfd.points);
		return convertView;
	}

	class ViewHolder {
		TextView contentTv;
		TextView dateTv;
		TextView pointsTv;
	}

}
