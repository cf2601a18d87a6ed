/*
 * Shows a dialog-styled screen where the user picks a start and end date, or taps a preset for
 * today, the last week or the last 30 days, and returns that range to the caller as result extras.
 * The range lives in the public strings from and to, in "yyyy-MM-dd HH:mm:ss" form. Preset taps,
 * picker callbacks and the first setup all overwrite them, and the two text views show only the
 * first ten characters. The confirm button checks the shown dates before returning with an empty
 * label, while a preset returns at once with its label string under "time".
 */
package com.belvetia.BloodPressure.ui.activity.record;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoro.BloodPressure.wheelview.MyDateTimePickerDialog;
import com.belvetia.BloodPressure.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataShowSelectTimeDialogActivity extends Activity implements
		View.OnClickListener {

	private TextView tvStartTime, tvEndTime;
	private Button btnStartTime, btnEndTime, btnSubmit;
	private RelativeLayout rlToday, rlWeek, rlMonth;

	/**
	 * These defaults are replaced in initViews by the one-week preset before anything is shown.
	 */
	public String from = "1970-01-01 08:00:00"; // 开始时间
	public String to = "2030-01-01 08:00:00"; // 结束时间

	/** 时间选择器 */
	private int mYear1;
	/**
	 * The *1 and *2 fields hold the start and end picks after clamping to today, with 1-based
	 * months. They are written only by the setTime1 and setTime2 callbacks.
	 */
	private int mMonth1;
	private int mDay1;
	private int mHour1 = 0;
	private int mMinute1 = 0;
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	private int mHour2 = 23;
	private int mMinute2 = 59;
	/**
	 * A fresh Calendar, set to now, is made on each picker opening and handed to the dialog as its
	 * starting value.
	 */
	private Calendar calendarSet;

	/** 开始日期选择回调，时间取当天 00:00:00 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// DatePickerDialog passes a 0-based month, so it goes to Calendar.set unchanged.
			calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The formatted string is 19 characters, and substring(0, 10) keeps only the
			// "yyyy-MM-dd" part for display.
			String time = dateFormat.format(calendar.getTime()).toString();
			from = time;
			tvStartTime.setText(time.substring(0, 10));
		}
	};

	/** 结束日期选择回调，时间取当天 23:59:59 */
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = dateFormat.format(calendar.getTime()).toString();
			to = time;
			tvEndTime.setText(time.substring(0, 10));
		}
	};

	protected int getLayout() {
		return R.layout.activity_datashow_dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getLayout());

		initViews();
	}

	protected void initViews() {
		tvStartTime = (TextView) findViewById(R.id.tv_show_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_show_end_time);

		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);

		btnStartTime = (Button) findViewById(R.id.btn_show_start_time_select);
		btnEndTime = (Button) findViewById(R.id.btn_show_end_time_select);
		btnSubmit = (Button) findViewById(R.id.btn_show_yes);

		btnStartTime.setOnClickListener(this);
		btnEndTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		rlToday = (RelativeLayout) findViewById(R.id.rl_today);
		rlWeek = (RelativeLayout) findViewById(R.id.rl_week);
		rlMonth = (RelativeLayout) findViewById(R.id.rl_month);
		rlToday.setOnClickListener(this);
		rlWeek.setOnClickListener(this);
		rlMonth.setOnClickListener(this);

		setPressInfos("week");
		// These lines must follow setPressInfos so the views show the week range, from seven days
		// ago to today.
		tvEndTime.setText(to.substring(0, 10));
		tvStartTime.setText(from.substring(0, 10));
	}

	@Override
	public void onClick(View v) {
		// The text view and the button of each bound open the same picker. Type 0 sets the start
		// and type 1 sets the end.
		if (v == tvStartTime || v == btnStartTime) {
			showDatePickerDialog(0);
		} else if (v == tvEndTime || v == btnEndTime) {
			showDatePickerDialog(1);
		} else if (v == btnSubmit) {
			// If validation fails, checkInput has already shown a toast, and the activity stays
			// open.
			if (checkInput()) {
				submit("");
			}
		} else if (v == rlWeek) {
			// Presets skip checkInput and return right away with the recomputed range.
			setPressInfos("week");
			submit(getResources().getString(R.string.show_week_data));
		} else if (v == rlToday) {
			setPressInfos("today");
			submit(getResources().getString(R.string.show_today_data));
		} else if (v == rlMonth) {
			setPressInfos("month");
			submit(getResources().getString(R.string.show_month_data));
		}
	}

	/**
	 * Any string other than the three presets leaves both calendars at the current instant, so
	 * from and to become equal.
	 */
	public void setPressInfos(String time) {
		Calendar calendarFrom = Calendar.getInstance();
		Calendar calendarTo = Calendar.getInstance();
		int mYear = calendarFrom.get(Calendar.YEAR);
		int mMonth = calendarFrom.get(Calendar.MONTH);
		int mDay = calendarFrom.get(Calendar.DAY_OF_MONTH);

		if (time.equals("today")) {
			calendarFrom.set(mYear, mMonth, mDay, 0, 0, 0);
			calendarTo.set(mYear, mMonth, mDay, 23, 59, 59);
		} else if (time.equals("week")) {
			long num = 1000L * 60 * 60 * 24 * 7;
			// calendarFrom is read from calendarTo while calendarTo still holds the current
			// instant. It keeps the current time of day, so at 14:30 from becomes 14:30 seven days
			// earlier. Only afterwards is calendarTo moved to 23:59:59.
			calendarFrom.setTimeInMillis(calendarTo.getTimeInMillis() - num);
			calendarTo.set(mYear, mMonth, mDay, 23, 59, 59);
		} else if (time.equals("month")) {
			// The L suffix forces long arithmetic. Thirty days is 2,592,000,000 ms, which is above
			// the int limit of 2,147,483,647 and would overflow.
			long num = 1000L * 60 * 60 * 24 * 30;
			calendarFrom.setTimeInMillis(calendarTo.getTimeInMillis() - num);
			calendarTo.set(mYear, mMonth, mDay, 23, 59, 59);
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		from = dateFormat.format(calendarFrom.getTime()).toString();
		to = dateFormat.format(calendarTo.getTime()).toString();
	}

	public void submit(String time) {
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putString("from", from);
		b.putString("to", to);
		b.putString("time", time);
		it.putExtras(b);
		// setResult must come before finish so the caller gets the bundle with keys from, to and
		// time.
		setResult(RESULT_OK, it);// 返回主页面
		finish();
	}

	/**
	 * Only the displayed date parts are compared, not the times held in from and to. Each failure
	 * shows a toast and returns false.
	 */
	public boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(tvStartTime.getText())) {
			Toast.makeText(this, "请输入开始时间~", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(tvEndTime.getText())) {
			Toast.makeText(this, "请输入结束时间~", Toast.LENGTH_SHORT).show();
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dateStart = dateFormat
						.parse(tvStartTime.getText().toString());
				Date dateEnd = dateFormat.parse(tvEndTime.getText().toString());
				// The comparison is strict, so a start and end on the same day pass.
				if (dateStart.getTime() > dateEnd.getTime()) {
					Toast.makeText(this, "开始时间需要小于结束时间哦~~",
							Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this, "数据格式有误！", Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}

	/**
	 * 时间选择器
	 * 
	 */

	private void showDatePickerDialog(int type) {
		Calendar c = Calendar.getInstance();
		c.get(Calendar.YEAR); // 获取当前年份
		c.get(Calendar.MONTH);// 获取当前月份
		c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期

		// A type other than 0 or 1 opens no dialog.
		if (type == 0) {
			calendarSet = Calendar.getInstance();
			setTime1(calendarSet);
		} else if (type == 1) {
			calendarSet = Calendar.getInstance();
			setTime2(calendarSet);
		}
	}

	/**
	 * 创建日期及时间选择对话框
	 */
	private void setTime1(Calendar calendar) {
		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this, 2013, Calendar.getInstance().get(Calendar.YEAR), calendar,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hourOfDay, int minute) {
						Calendar calendarNow = Calendar.getInstance();
						int month = calendarNow.get(Calendar.MONTH);
						int day = calendarNow.get(Calendar.DAY_OF_MONTH);
						
						mYear1 = year;
						// Calendar.MONTH is 0-based while monthOfYear is compared with month + 1
						// and later reduced by 1, so the dialog reports 1-based months. In the current year a
						// date after today is clamped to today, but only in mYear1/mMonth1/mDay1;
						// from is built from the picked values.
						if (mYear1 == calendarNow.get(Calendar.YEAR)) {
							if (monthOfYear > month + 1) {
								mMonth1 = month + 1; // 获取当前月份
								mDay1 = day;
							} else if (monthOfYear == month + 1) {
								mMonth1 = monthOfYear;
								if (dayOfMonth > day)
									mDay1 = day;
								else
									mDay1 = dayOfMonth;
							} else {
								mMonth1 = monthOfYear;
								mDay1 = dayOfMonth;
							}
						} else {
							mMonth1 = monthOfYear;
							mDay1 = dayOfMonth;
						}

						Calendar calendar = Calendar.getInstance();
						// The five-argument Calendar.set leaves the seconds from getInstance in
						// place, so from carries the current clock seconds instead of zero.
						calendar.set(year, monthOfYear - 1, dayOfMonth,
								hourOfDay, minute);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String time = dateFormat.format(calendar.getTime())
								.toString();

						// The text view shows only the date, but from also keeps the picked hour
						// and minute.
						from = time;
						tvStartTime.setText(time.substring(0, 10));
					}
				});
		dialog.show();
	}

	/**
	 * 创建日期及时间选择对话框
	 */
	private void setTime2(Calendar calendar) {
		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this, 2013, Calendar.getInstance().get(Calendar.YEAR), calendar,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hourOfDay, int minute) {
						Calendar calendarNow = Calendar.getInstance();
						int month = calendarNow.get(Calendar.MONTH);
						int day = calendarNow.get(Calendar.DAY_OF_MONTH);
						
						mYear2 = year;
						// This clamp is the same as for the start date. For example, if the
						// current month index is 4, then month + 1 is 5. Picking month 7 of the
						// current year then sets mMonth2 to 5 and mDay2 to today.
						if (mYear2 == calendarNow.get(Calendar.YEAR)) {
							if (monthOfYear > month + 1) {
								mMonth2 = month + 1; // 获取当前月份
								mDay2 = day;
							} else if (monthOfYear == month + 1) {
								mMonth2 = monthOfYear;
								if (dayOfMonth > day)
									mDay2 = day;
								else
									mDay2 = dayOfMonth;
							} else {
								mMonth2 = monthOfYear;
								mDay2 = dayOfMonth;
							}
						} else {
							mMonth2 = monthOfYear;
							mDay2 = dayOfMonth;
						}

						Calendar calendar = Calendar.getInstance();
						calendar.set(year, monthOfYear - 1, dayOfMonth,
								hourOfDay, minute);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String time = dateFormat.format(calendar.getTime())
								.toString();

						// to holds the picked hour and minute, not the 23:59:59 that the presets
						// use, so a range ending today may stop before the day ends.
						to = time;
						tvEndTime.setText(time.substring(0, 10));
					}
				});
		dialog.show();
	}
}
