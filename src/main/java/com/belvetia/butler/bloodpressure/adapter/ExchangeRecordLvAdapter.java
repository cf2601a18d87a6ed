/*
 * Binds Exchange records to exchange_record_lv_item rows, reusing views through a ViewHolder
 * stored in the row tag. Each row shows the amount in yuan, the formatted exchange time, the
 * content, and a status whose colour and text depend on the status code.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Exchange;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

public class ExchangeRecordLvAdapter extends BaseAdapter {

	private Context context;
	private List<Exchange> list;

	public ExchangeRecordLvAdapter(Context context, List<Exchange> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.exchange_record_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.exchange_content_tv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.exchange_record_item_date_tv);
			viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.dollar_amount_tv);
			viewHolder.statusTv = (TextView) convertView.findViewById(R.id.exchange_record_status_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The amount field is appended as is with the yuan suffix.
		viewHolder.moneyTv.setText(list.get(position).amount + "元");
		// time is a numeric string passed to AESUtil.getDateToYMDHHmmString; a non-numeric value
		// throws NumberFormatException.
		String dateStr = AESUtil.getDateToYMDHHmmString(Long.parseLong(list.get(position).time));
		viewHolder.dateTv.setText(dateStr);
		viewHolder.contentTv.setText(list.get(position).content);
		// Status 1 shows "处理中" and 2 shows "已兑换", both in blue; 3 shows the rejection reason in
		// red. Any other code leaves the status view unchanged.
		switch (Integer.parseInt(list.get(position).status)) {
		case 1:// 处理中
			viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.tab_blue));
			viewHolder.statusTv.setText("处理中");
			break;
		case 2:// 已兑换
			viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.tab_blue));
			viewHolder.statusTv.setText("已兑换");
			break;

		case 3:// 拒绝
			viewHolder.statusTv.setTextColor(context.getResources().getColor( R.color.red));
			viewHolder.statusTv.setText(list.get(position).reason);
			break;
		}
		return convertView;
	}

	/**
	 * Holds one row's four text views so a recycled row is refilled without lookups.
	 */
	class ViewHolder {
		TextView contentTv;
		TextView dateTv;
		TextView moneyTv;
		TextView statusTv;
	}

}
