/*
 * Lets the user type a blood pressure reading by hand and pick when it was taken, then passes the
 * checked reading on to InputResultActivity. The reading builds up in one BloodPressureModel: the
 * member id at creation, a time that starts at now, a picked time, and the three values read at
 * submit. calendarSet acts as a flag. Once the time row has been tapped, onResume stops resetting
 * the time to now.
 */
package com.belvetia.BloodPressure.ui.activity.measure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoro.BloodPressure.wheelview.MyDateTimePickerDialog;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.model.BloodPressureModel;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;

import java.util.Calendar;

/**
 * 手动录入页面
 * 
 * 
 */
public class InputActivity extends BaseActivity {
	// 控件
	private ImageButton ibMenu, btnFinish;
	private LinearLayout llTime;
	private TextView tvTime;
	private EditText etHighPressure, etLowPressure, etHeartRate;

	// 血压模型
	private BloodPressureModel mBloodPressureModel;
	
	// 血压录入时间
	private Calendar calendarSet;
	/**
	 * Hold the last picked date with a 1-based month; the model stores the month 0-based.
	 */
	private int mYear=2014;
	private int mMonth=1;
	private int mDay=1;
	private int mHour = 0;
	private int mMinute = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mBloodPressureModel = new BloodPressureModel();
		// The model gets the current member's id so the saved reading belongs to that member.
		if (!TextUtils.isEmpty( BloodPressureActivity.memberInfo.getId()+"")) {
			mBloodPressureModel.mMemberId = BloodPressureActivity.memberInfo.getId();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until a time has been picked, each resume puts the current time into the model.
		if (calendarSet == null) {
			mBloodPressureModel.setTime();
		}
		tvTime.setText(mBloodPressureModel.getTime());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_input;
	}

	@Override
	protected void initViews() {
		super.initViews();
		ibMenu = (ImageButton) findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		llTime = (LinearLayout) findViewById(R.id.ll_time);
		llTime.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		etHighPressure = (EditText) findViewById(R.id.et_high_pressure);
		etLowPressure = (EditText) findViewById(R.id.et_low_pressure);
		etHeartRate = (EditText) findViewById(R.id.et_heart_rate);
		btnFinish = (ImageButton) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ibMenu) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputMethodManager!=null && inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(etHighPressure.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(etLowPressure.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(etHeartRate.getWindowToken(), 0);
			} 
			finish();
		} else if (v == llTime) {
			// Seeds the picker from the model, whose 0-based month matches Calendar. Setting
			// calendarSet here, even if the dialog is then dismissed, stops onResume from
			// overwriting the time.
			calendarSet = Calendar.getInstance();
			calendarSet.set(mBloodPressureModel.mYear, mBloodPressureModel.mMonth,
					mBloodPressureModel.mDay, mBloodPressureModel.mHour, mBloodPressureModel.mMinute, 0);
			setTime(calendarSet);
		} else if (v == btnFinish) {
			submit();
		}
	}

	private void setTime(Calendar calendar) {
		new MyDateTimePickerDialog(InputActivity.this, 2013, Calendar.getInstance().get(Calendar.YEAR), calendar, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				//设置血压录入的时间
				Calendar calendarNow = Calendar.getInstance();
				// Calendar.MONTH is 0-based, so the comparisons below use month+1 against the
				// picker's 1-based monthOfYear.
				int month = calendarNow.get(Calendar.MONTH);
				int day = calendarNow.get(Calendar.DAY_OF_MONTH);
				int hourOfDay =calendarNow.get(Calendar.HOUR_OF_DAY);
				int minute2=calendarNow.get(Calendar.MINUTE);
				mYear=year;
				// For the current year only, a picked moment later than the current month, day, hour or minute
				// is cut back to now, comparing field by field from month down. For any other year
				// the pick is kept unchanged.
				if(mYear==calendarNow.get(Calendar.YEAR)){
					// Example: the time is 10 March, 14:30 (month is 2), and the user picks 5
					// April of this year. Then 4 > 3, so the result becomes 10 March, 14:30, and
					// the model gets month 2.
					if (monthOfYear > month+1) {
						mMonth =month+1;
						mDay = day;
						mHour = hourOfDay;
						mMinute = minute2;
					} else if (monthOfYear == month+1) {
						mMonth = monthOfYear;
						if (dayOfMonth > day) {
							mDay = day;
							mHour = hourOfDay;
							mMinute = minute2;
						} else if (dayOfMonth == day) {
							mDay = dayOfMonth;
							if (hour > hourOfDay) {
								mHour =hourOfDay;
								mMinute = minute2;
							} else if (hour== hourOfDay) {
								mHour =hour;
								if (minute > minute2) {
									mMinute =minute2;
								} else {
									mMinute = minute;
								}
							} else {
								mHour =hour;
								mMinute = minute;
							}
						} else {
							mDay = dayOfMonth;
							mHour =hour;
							mMinute = minute;
						}
					} else {
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						mHour =hour;
						mMinute = minute;
					}
				}else{
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					mHour =hour;
					mMinute = minute;
				}
				mBloodPressureModel.mYear= mYear;
				// Converts the 1-based picked month back to the 0-based month the model and
				// Calendar use.
				mBloodPressureModel.mMonth = mMonth-1;
				mBloodPressureModel.mDay = mDay;
				mBloodPressureModel.mHour = mHour;
				mBloodPressureModel.mMinute = mMinute;
				tvTime.setText(mBloodPressureModel.getTime());
			}
		}).show();
	}

	/**
	 * The reading goes to the result screen as the "model" extra. This screen finishes, so going
	 * back does not return to the filled-in form.
	 */
	private void submit() {
		if (checkInfo() == true) {
			mBloodPressureModel.checkBloodPressureState();
			Intent intent = new Intent(InputActivity.this, InputResultActivity.class);
			intent.putExtra("model", mBloodPressureModel);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one toast and returns false.
	 * All three fields must be non-empty, and each value must lie within 30 to 300 inclusive.
	 */
	private boolean checkInfo() {
		boolean temp = false;
		if (TextUtils.isEmpty(etHighPressure.getText().toString())) {
			String message = getString(R.string.record_error_empty);
			Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(etLowPressure.getText().toString())) {
			String message = getString(R.string.record_error_empty);
			Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(etHeartRate.getText().toString())) {
			String message = getString(R.string.record_error_empty);
			Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
		} else {
			int highPressure = Integer.parseInt(etHighPressure.getText().toString());
			int lowPressure = Integer.parseInt(etLowPressure.getText().toString());
			int heartRate = Integer.parseInt(etHeartRate.getText().toString());
			if (highPressure < 30 || highPressure > 300) {
				String message = getString(R.string.record_error_high_pressure);
				Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
			} else if (lowPressure < 30 || lowPressure > 300) {
				String message = getString(R.string.record_error_low_pressure);
				Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
			} else if (heartRate < 30 || heartRate > 300) {
				String message = getString(R.string.record_error_heart_rate);
				Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
			} else if (highPressure <= lowPressure) {
				String message = getString(R.string.record_error_logic);
				Toast.makeText(InputActivity.this, message, Toast.LENGTH_SHORT).show();
			} else {
				// The model is changed only when every check passes, so a failed submit leaves its
				// values as they were.
				mBloodPressureModel.mHighPressure = highPressure;
				mBloodPressureModel.mLowPressure = lowPressure;
				mBloodPressureModel.mHeartRate = heartRate;
				mBloodPressureModel.mAddition = "";
				temp = true;
			}
		}
		return temp;
	}

}
