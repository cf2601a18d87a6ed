package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 专家医生列表
 */
public class DoctorLvAdapter extends BaseAdapter {

	private Context context;
	private List<DoctorInfo> list;

	public DoctorLvAdapter(Context context, List<DoctorInfo> list) {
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
		DoctorInfo di = list.get(position);
		viewHolder.nameTv.setText(di.getName());
		viewHolder.titleTv.setText(di.getDoctor_title());
		viewHolder.hospitalTv.setText(di.getHospital_name() + "  " + di.getDepartment());
		LoadImageUtil.displayRoundImage(di.getHead_portrait(), viewHolder.headIv, context,
				R.drawable.doctor_default_icon, 20);
		return convertView;
	}

	class ViewHolder {
		ImageView headIv;
		TextView nameTv;
		TextView titleTv;
		TextView hospitalTv;
	}

}
