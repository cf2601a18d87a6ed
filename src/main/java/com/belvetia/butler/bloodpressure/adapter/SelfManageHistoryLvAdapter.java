/*
 * Lists self-management history records, each one "&"-separated string split anew on every getView
 * into a formatted time and a blood pressure and BMI summary.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

/**
 * 自我管理历史记录列表
 */
public class SelfManageHistoryLvAdapter extends BaseListAdapter<String> {

	public SelfManageHistoryLvAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.self_manage_history_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.self_manage_history_item_date_tv);
			viewHolder.dataTv = (TextView) convertView.findViewById(R.id.self_manage_history_item_data_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 记录格式见AttentionFragment.combineResult: 0时间(毫秒) 3、4今日高压、低压 7今日BMI, 以"&"分隔
		String[] data = list.get(position).split("&");
		// The record must yield at least eight fields; split drops trailing empty strings, so one
		// ending in "&" can fall short and throw ArrayIndexOutOfBoundsException.
		viewHolder.dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(data[0]) / 1000));
		// For example "1500000000000&a&b&130&85&c&d&22.5" gives a time of 1500000000 after the
		// division and the text "血压:130/85  BMI:22.5".
		viewHolder.dataTv.setText("血压:" + data[3] + "/" + data[4] + "  BMI:" + data[7]);
		return convertView;
	}

	class ViewHolder {
		TextView dateTv;
		TextView dataTv;
	}

}
