/*
 * Fills the shared doctor row from a DoctorInfo, setting name, title and hospital and loading a
 * round head portrait with doctor_default_icon as the placeholder.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 我的医生列表
 */
public class MyDoctorLvAdapter extends DoctorRowLvAdapter<DoctorInfo> {

	public MyDoctorLvAdapter(Context context, List<DoctorInfo> list) {
		super(context, list);
	}

	@Override
	protected void bind(ViewHolder viewHolder, DoctorInfo di) {
		// All four views are set on each call, as rows recycled by DoctorRowLvAdapter require.
		viewHolder.nameTv.setText(di.getName());
		viewHolder.titleTv.setText(di.getDoctor_title());
		viewHolder.hospitalTv.setText(di.getHospital_name());
		LoadImageUtil.displayRoundImage(di.getHead_portrait(), viewHolder.headIv, context,
				R.drawable.doctor_default_icon, 20);
	}

}
