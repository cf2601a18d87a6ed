/*
 * Displays a read-only profile of one doctor, taken from the DoctorInfo object passed in the
 * intent's "di" serializable extra, filling each view once in onCreate.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

public class DoctorInfoActivity extends BaseActivity {

	private DoctorInfo di;

	private ImageView doctor_head_iv;
	private TextView doctor_name_tv, doctor_title_tv, address_tv, hospital_tv,
			department_tv, age_tv, gender_tv, practice_experience_tv,
			speciality_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info);
		DisplayUtil.initSystemBar(this);
		// The caller must supply the "di" extra, because every view below reads from this object.
		di = (DoctorInfo) getIntent().getSerializableExtra("di");
		doctor_head_iv = (ImageView) findViewById(R.id.doctor_head_iv);
		// The portrait is shown rounded, with doctor_default_icon as its fallback drawable.
		LoadImageUtil.displayRoundImage(di.getHead_portrait(), doctor_head_iv,
				this, R.drawable.doctor_default_icon, 20);
		doctor_name_tv = (TextView) findViewById(R.id.doctor_name_tv);
		doctor_name_tv.setText(di.getName());
		doctor_title_tv = (TextView) findViewById(R.id.doctor_title_tv);
		doctor_title_tv.setText(di.getDoctor_title());
		address_tv = (TextView) findViewById(R.id.address_tv);
		// The address field shows only the province value.
		address_tv.setText(di.getProvince());
		hospital_tv = (TextView) findViewById(R.id.hospital_tv);
		hospital_tv.setText(di.getHospital_name());
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText(di.getDepartment());
		age_tv = (TextView) findViewById(R.id.age_tv);
		age_tv.setText(di.getAge());
		gender_tv = (TextView) findViewById(R.id.gender_tv);
		// Gender code "1" shows 男 (male); any other value, including an empty one, shows 女
		// (female).
		gender_tv.setText(di.getGender().equals("1") ? "男" : "女");
		practice_experience_tv = (TextView) findViewById(R.id.practice_experience_tv);
		practice_experience_tv.setText(di.getPractice_experience());
		speciality_tv = (TextView) findViewById(R.id.speciality_tv);
		speciality_tv.setText(di.getSpeciality());
	}

	/**
	 * Takes a View so it matches the click-handler signature; it only closes the screen.
	 */
	public void finish(View view) {
		this.finish();
	}
}
