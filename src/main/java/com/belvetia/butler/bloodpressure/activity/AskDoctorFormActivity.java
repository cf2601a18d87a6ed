/*
 * First step of asking a doctor: it shows the logged-in user's profile, collects an illness
 * description and a question, and passes them on. nextpage builds an AskDoctor holding the chosen
 * doctor's id and both texts, then hands it to AdditionalInfoActivity. When that next step returns
 * RESULT_OK, this screen also returns RESULT_OK and closes, passing the result back up the chain.
 * Tapping the profile opens PersonalInfoActivity, and a RESULT_OK from it reloads the profile from
 * GlobalValueManager.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.Calendar;
import java.util.List;

public class AskDoctorFormActivity extends BaseActivity{
	/**
	 * Request codes that let onActivityResult tell the next-step result apart from the
	 * profile-edit result.
	 */
	private static final int REQUEST_NEXT = 1000;
	private static final int REQUEST_EDIT = 1001;
	private Context mContext;
	private DoctorInfo doctor;
	private UserInfo userInfo;
	private List<UserInfo> userInfos;
	private ImageView iv_portrait;
	private TextView tv_name,tv_sex,tv_age,tv_weight,tv_history;
	private EditText et_description,et_doctor_help;
	private RelativeLayout rl_personal_info;
	private AskDoctor ad;
	private Button bt_next_page;
	private String description;
	private String doctor_help;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_ask_form_layout);
		mContext = this.getApplicationContext();
		// The doctor chosen on the previous screen; nextpage reads its id.
		doctor = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
		initViews();
	}
	
	private void initViews() {
		bt_next_page = (Button) findViewById(R.id.bt_next_page);
		bt_next_page.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				nextpage(arg0);
			}
		});
		rl_personal_info = (RelativeLayout) findViewById(R.id.rl_personal_info);
		rl_personal_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		iv_portrait = (ImageView) findViewById(R.id.iv_ask_portrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_history = (TextView) findViewById(R.id.tv_history);
		et_description = (EditText) findViewById(R.id.et_illness_description);
		et_doctor_help = (EditText) findViewById(R.id.et_help_from_doctor);
		updatePersonalInfo();
	}
	
	/**
	 * Uses the first stored user when logged in and the list is non-empty. Otherwise it shows the
	 * login dialog and keeps the previous userInfo, so on the first call the views stay blank.
	 */
	private void updatePersonalInfo(){
		userInfos = GlobalValueManager.getInstance(mContext).getUserInfoList();
		if (GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login")
				&& userInfos != null && userInfos.size() > 0) {
			userInfo = userInfos.get(0);
		} else {
			userLoginDialog();
		}
		// nothing to show until a user has logged in
		if (userInfo == null)
			return;
		LoadImageUtil.displayImage(userInfo.head_portrait, iv_portrait, mContext,
				R.drawable.personal_portrait);
		tv_name.setText("姓名： " + userInfo.pet_name);
		// A gender of "1" shows the male label; any other value shows the female one.
		tv_sex.setText("性别： "
				+ (userInfo.gender.equals("1") ? "男" : "女"));
		// With a non-empty born_time, age is the current year minus the first four characters of
		// the AESUtil.getYMDTime result. For example, a year 30 below the current one shows 30. An
		// empty born_time shows nothing before the unit.
		tv_age.setText("年龄： " + (userInfo.born_time.length() > 0 ? Calendar.getInstance().get(Calendar.YEAR)
				- Integer.parseInt(AESUtil.getYMDTime(userInfo.born_time).substring(0, 4)) : "") + "岁");
		tv_weight.setText("体重： " + userInfo.weight + "kg");
		tv_history.setText("家族高血压史： "
				+ (userInfo.history.equals("1") ? "有" : "无"));
	}
	
	
	/**
	 * Trims both fields, so whitespace-only input counts as empty. It stores the trimmed texts in
	 * the fields that nextpage reads, so it must run first.
	 */
	private boolean check(){
		description = et_description.getText().toString().trim();
		if(description.equals("")){
			Toast.makeText(mContext, "请将带星号*的信息填写完全", Toast.LENGTH_LONG).show();
			return false;
		}
		doctor_help = et_doctor_help.getText().toString().trim();
		if(doctor_help.equals("")){
			Toast.makeText(mContext, "请将带星号*的信息填写完全", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	
	public void nextpage(View view){
		if(!check())
			return;
		// A fresh AskDoctor is built on every tap, so returning here and tapping again sends the
		// current texts.
		ad = new AskDoctor();
		ad.setDoctor_id(doctor.getId());
		ad.setDescript(description);
		ad.setQuestion(doctor_help);
		Intent intent = new Intent(mContext,AdditionalInfoActivity.class);
		intent.putExtra("askdoctor", ad);
		startActivityForResult(intent, REQUEST_NEXT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_NEXT:
			if (resultCode == RESULT_OK) {
				// Passes the success back to this screen's own caller.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_EDIT:
			if (resultCode == RESULT_OK)
				updatePersonalInfo();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Has the (View) signature that an XML onClick attribute needs, so the layout can close the
	 * screen.
	 */
	public void finish(View view){
		finish();
	}
}
