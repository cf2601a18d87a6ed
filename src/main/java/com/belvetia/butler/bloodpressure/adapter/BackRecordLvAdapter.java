/*
 * Renders each cash-back or withdrawal record as a name, a signed amount and a formatted time, all
 * chosen by the record's cate code. Row views are reused through a ViewHolder kept in the view
 * tag.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

/**
 * 返现/提现记录列表
 */
public class BackRecordLvAdapter extends BaseListAdapter<Fanxian> {

	public BackRecordLvAdapter(Context context, List<Fanxian> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.back_record_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.back_record_item_name_tv);
			viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.back_record_item_money_tv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.back_record_item_date_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Fanxian fx = list.get(position);
		// 各类记录的名称、收支符号与时间字段同FanxianRecordDetailActivity
		String name = "";
		// By default a record is a credit using the generic time field. Only categories 2 and 3
		// are debits, and only 1 and 2 read a category-specific time. An unknown cate shows an
		// empty name with a "+".
		String sign = "+";
		String time = fx.time;
		// cate must not be null, since equals is called on it.
		if (fx.cate.equals("1")) {
			name = "血压测量返现";
			time = fx.measure_time;
		} else if (fx.cate.equals("2")) {
			name = "支付宝提现";
			sign = "-";
			time = fx.withdraw_time;
		} else if (fx.cate.equals("3")) {
			name = "购买商品";
			sign = "-";
		} else if (fx.cate.equals("4")) {
			name = "红包奖励";
		} else if (fx.cate.equals("5")) {
			name = "商城退款";
		}
		viewHolder.nameTv.setText(name);
		viewHolder.moneyTv.setText(sign + fx.amount);
		// The chosen time string must parse as a long. For example, cate "2" with amount "50"
		// shows "支付宝提现" and "-50", with withdraw_time formatted as the date.
		viewHolder.dateTv.setText(AESUtil.getDateToStrings(Long.parseLong(time)));
		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		TextView moneyTv;
		TextView dateTv;
	}

}
