/*
 * Builds the rows of a doctor list, each with a head image and three text lines. getView inflates
 * doctor_info_lv_item only when no recycled row is offered, keeps its four views in a ViewHolder
 * stored as the row's tag, and then hands that holder and the item at the position to the
 * subclass's bind.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.List;

/**
 * 医生列表的行(头像、姓名、职称、医院), 子类把一位医生的数据填进行里
 */
public abstract class DoctorRowLvAdapter<T> extends BaseListAdapter<T> {

	public DoctorRowLvAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Runs on every getView, recycled rows included, so an implementation must set all four views
	 * each time or a row keeps the previous doctor's values.
	 */
	protected abstract void bind(ViewHolder viewHolder, T di);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.doctor_info_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headIv = (ImageView) convertView.findViewById(R.id.doctor_info_item_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.doctor_info_item_name_tv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.doctor_info_item_title_tv);
			viewHolder.hospitalTv = (TextView) convertView.findViewById(R.id.doctor_info_item_hospital_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bind(viewHolder, list.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView headIv;
		TextView nameTv;
		TextView titleTv;
		TextView hospitalTv;
	}

}
