/*
 * Shows one row per RedEnvolopePeople, reusing rows through a ViewHolder kept in the view's tag.
 * Each binding loads a round portrait and sets the value, pet name and a formatted time.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class RedEnvolopeLvAdapter extends BaseAdapter {

	private Context context;
	private List<RedEnvolopePeople> list;

	public RedEnvolopeLvAdapter(Context context,
			List<RedEnvolopePeople> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return list != null && list.size() > 0 ? list.size() : 0;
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_envolope_people_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.red_iv = (ImageView) convertView
					.findViewById(R.id.red_iv);
			viewHolder.red_money_tv = (TextView) convertView
					.findViewById(R.id.red_money_tv);
			viewHolder.red_name_tv = (TextView) convertView
					.findViewById(R.id.red_name_tv);
			viewHolder.red_time_tv = (TextView) convertView
					.findViewById(R.id.red_time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// personal_portrait is the image passed to LoadImageUtil to stand in while the portrait
		// loads.
		LoadImageUtil.displayRoundImage(list.get(position).head_portrait,
				viewHolder.red_iv, context, R.drawable.personal_portrait,20);
		viewHolder.red_money_tv.setText(list.get(position).value);
		viewHolder.red_name_tv.setText(list.get(position).pet_name);
		// time must be a decimal long string, or Long.parseLong throws NumberFormatException. The
		// parsed value is formatted for display by AESUtil.getDateToYMDHHmmString.
		viewHolder.red_time_tv.setText(AESUtil.getDateToYMDHHmmString(Long
				.parseLong(list.get(position).time)));
		return convertView;
	}

	/**
	 * Caches the portrait and the three text views of one row.
	 */
	class ViewHolder {
		ImageView red_iv;
		TextView red_money_tv;
		TextView red_name_tv;
		TextView red_time_tv;
	}

}
