/*
 * Lists step-count history, showing each Step's date as year-month-day and its count followed by
 * "步".
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Step;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 计步历史列表
 */
public class StepHistoryLvAdapter extends BaseListAdapter<Step> {

	public StepHistoryLvAdapter(Context context, List<Step> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.step_history_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.step_history_item_date_tv);
			viewHolder.stepTv = (TextView) convertView.findViewById(R.id.step_history_item_step_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The time is multiplied by 1000 in long arithmetic and formatted in the device's default
		// time zone, so "86400" becomes 86400000 ms, 1970-01-02 in UTC; a new formatter is built
		// on each call.
		Step step = list.get(position);
		// time为秒
		viewHolder.dateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L * Long.parseLong(step.time))));
		// A count of 3000 shows as "3000步".
		viewHolder.stepTv.setText(step.count + "步");
		return convertView;
	}

	class ViewHolder {
		TextView dateTv;
		TextView stepTv;
	}

}
