/*
 * Shows one doctor's profile from the DoctorInfo passed as the serializable "doctor" intent extra:
 * portrait, name with title, province with hospital and department, age, sex and rank, medical
 * background and academic achievements. Every view is filled once in initViews from that object,
 * and the back button finishes the activity.
 */
package com.belvetia.BloodPressure.ui.activity.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.thrift.DoctorInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.CircleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DoctorInfoActivity extends BaseActivity {

	private ImageButton ibBack;
	private TextView tvName, tvHospital, tvIntroduce, tvBackground,
			tvAchievements;
	private CircleImage ivPortrait;
	/**
	 * The lifecycle overrides here only call super.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_doctorinfo;
	}
	@Override
	protected void initViews() {
		super.initViews();
		DoctorInfo doctor=(DoctorInfo) getIntent().getSerializableExtra("doctor");
		ivPortrait = (CircleImage) findViewById(R.id.iv_doctor_portrait);
		// An empty portrait URL shows the default head; otherwise the image loads with the same
		// cache, placeholder and radius-47 options as the doctor list rows.
		if(TextUtils.isEmpty(doctor.getHead_portrait())){
			ivPortrait.setImageResource(R.drawable.ic_head);
		}else{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
			ImageLoader.getInstance().displayImage(doctor.getHead_portrait(),
					ivPortrait, builder.build());
		}
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_doctor_nick_name);
		// Parts are joined with two spaces, such as the name, two spaces, then the title.
		tvName.setText(new StringBuilder().append(doctor.getName()).append("  ").append(doctor.getDoctor_title()).toString());
		tvHospital = (TextView) findViewById(R.id.tv_doctor_hospital_name);
		tvHospital.setText(new StringBuilder().append(doctor.getProvince()).append("  ").append(doctor.getHospital_name()).append("  ").append(doctor.getDepartment()).toString());
		tvIntroduce = (TextView) findViewById(R.id.tv_doctor_instroduce);
		// A label for age, sex and rank comes before each value; sex 0 shows the female label and
		// any other value shows the male label.
		tvIntroduce.setText(new StringBuilder().append("年龄：").append(doctor.getAge()).append("  ").append("性别：").append((doctor.getSex()== 0)?"女":"男")
				.append("  ").append("排名：").append(doctor.getRank()).toString());
		tvBackground = (TextView) findViewById(R.id.tv_medical_science_background);
		tvBackground.setText(doctor.getMedical_background());
		tvAchievements = (TextView) findViewById(R.id.tv_doctor_academic_achievements);
		tvAchievements.setText(doctor.getAcademic_achievements());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==ibBack){
			finish();
		}
	}
}
