/*
 * Lets the user schedule a course of treatment for the item passed in the "commontext" extra. The
 * user picks a count of 1 to 5 from a drop-down and a daily reminder time from a time popup. The
 * start and end dates follow from the count, ten days per unit. On submit, the dates, the reminder
 * time and the item's id and title are joined into one "&"-separated operation string and sent by
 * an OperateDailyTaskListTask. This activity is the task's callback: it closes on success and
 * stays open on failure.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.butler.bloodpressure.adapter.DropDownMenuLvAdapter;
import com.belvetia.butler.bloodpressure.task.OperateDailyTaskListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.InputDateHmPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TreatmentSettingActivity extends BaseActivity implements SessionTask.Callback {

	/**
	 * tv_date shows the start date and tv_to the end date, both in month and day form.
	 */
	private TextView tv_date, tv_to, tv_time;
	private TextView tv_treatment;
	private LinearLayout ll_all;
	private Calendar mCalendar;
	/**
	 * Holds "HH:mm" only while the reminder time is set up in initViews; updateDate replaces it
	 * with the month-day pattern.
	 */
	private SimpleDateFormat mFormat;
	private Context mContext;
	private RelativeLayout rl_treatment;

	private View popupWindowView;
	private PopupWindow popupWindow;
	private ArrayList<String> list = new ArrayList<String>();
	private Date startDate;
	private Date endDate;

	/**
	 * Days in one treatment unit; the end date is the start plus this times the selected count.
	 */
	private int daysPerTreatment = 10;

	private Button bt_submit;
	private CommonText commonText;
	/**
	 * Reminder time chosen by the user, read when the operation string is built; initViews starts
	 * it at the current time.
	 */
	private int remindHour;
	private int remindMinute;
	private OperateDailyTaskListTask mSetDailyTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_setting_layout);
		mContext = getApplicationContext();
		commonText=(CommonText)getIntent().getSerializableExtra("commontext");
		initViews();
	}

	private void initViews() {
		bt_submit=(Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar=Calendar.getInstance();
				// Sets year, month and day to 0 together with the chosen hour and minute, then
				// reads the millisecond value below.
				calendar.set(0, 0, 0, remindHour, remindMinute);
				System.out.println(remindHour);
				System.out.println(remindMinute);
				// For example, a start of 1000 ms, an end of 2000 ms, a reminder value of 3000 ms,
				// id 7 and title "A" give "5&1&1000&2000&1&3000&7&&&A&end".
				String operation = "5&1&"
						+ startDate.getTime() + "&"
						+ endDate.getTime() + "&1&"
						+ calendar.getTimeInMillis() + "&"
						+ commonText.getArgs_id() + "&&&"
						+ commonText.getTitle() + "&end";
				SetDailyTask(operation);
			}
		});
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		tv_treatment = (TextView) findViewById(R.id.tv_treatment);
		// Defaults the count to 1 so updateDate can compute a 10-day span straight away.
		tv_treatment.setText("1");
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_to = (TextView) findViewById(R.id.tv_to);
		mCalendar = Calendar.getInstance();
		mFormat = new SimpleDateFormat("HH:mm");
		tv_time.setText(mFormat.format(mCalendar.getTime()));
		// Formats the same instant twice and splits on ":", so the hour and minute shown match the
		// stored reminder fields.
		String[] time=mFormat.format(mCalendar.getTime()).split(":");
		remindHour=Integer.valueOf(time[0]);
		remindMinute=Integer.valueOf(time[1]);
		rl_treatment = (RelativeLayout) findViewById(R.id.rl_treatment);
		// Fills the drop-down choices "1" to "5".
		for (int i = 0; i < 5; i++) {
			list.add((i + 1) + "");
		}
		updateDate();
	}

	private void updateDate() {
		String treatmentText = tv_treatment.getText().toString();
		// An empty count leaves the previous dates unchanged.
		if (treatmentText.trim().length() != 0) {
			int treatmentCount = Integer.valueOf(treatmentText.trim());
			mCalendar = Calendar.getInstance();
			mFormat = new SimpleDateFormat("MM月dd日");
			startDate = mCalendar.getTime();
			tv_date.setText(mFormat.format(startDate));
			// Uses a fresh calendar so the end date counts from now. For example, a count of 3
			// gives now plus 30 days.
			mCalendar = Calendar.getInstance();
			mCalendar.add(Calendar.DAY_OF_YEAR, daysPerTreatment * treatmentCount);
			endDate = mCalendar.getTime();
			tv_to.setText(mFormat.format(endDate));
		}
	}

	public void finish(View view) {
		finish();
	}

	public void selectCategory(View view) {
		showPopupWindow(rl_treatment);
	}

	private void SetDailyTask(String operation) {
		mSetDailyTask = new OperateDailyTaskListTask(this, 0, operation);
		mSetDailyTask.setShowProgressDialog(true);
		mSetDailyTask.setCallback(this);
		mSetDailyTask.execute();
	}

	/**
	 * mCalendar was last set by updateDate to now plus the treatment span, so the popup opens at
	 * that moment's hour and minute, not at the stored reminder time.
	 */
	public void showPopup(View v) {
		InputDateHmPopup timePopup = new InputDateHmPopup(TreatmentSettingActivity.this,
				mCalendar.getTime().getHours(), mCalendar.getTime().getMinutes());
		timePopup.showPopup(ll_all);
		timePopup
				.setOnInputDatePopupListener(new InputDateHmPopup.InputDatePopupOnClickListener() {

					@Override
					public void obtainMessage(String hour, String minute) {
						remindHour=Integer.valueOf(hour);
						remindMinute=Integer.valueOf(minute);
						// Pads only the minute. For example, hour "8" and minute "5" display as
						// "8:05".
						tv_time.setText(hour
								+ ":"
								+ (remindMinute < 10 ? "0" + minute
										: minute + ""));
					}

				});
	}

	/**
	 * 显示下拉选择框
	 * 
	 * @param anchor
	 */
	private void showPopupWindow(RelativeLayout anchor) {
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.drop_down_menu_lv, null);
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.lv_treatment);
		// Copies the choices into a new list that is handed to the adapter.
		List<String> list = new ArrayList<String>();
		list.clear();
		list.addAll(this.list);
		DropDownMenuLvAdapter adapter = new DropDownMenuLvAdapter(mContext, list);
		categoryLv.setAdapter(adapter);

		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupWindowView, anchor.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Lets a touch outside the popup close it, since the window is also focusable.
		popupWindow.setOutsideTouchable(true);
		// 在anchor的左下角显示
		popupWindow.showAsDropDown(anchor, 0, 0);
		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String itemText = (String) parent.getItemAtPosition(position);// 获取当前选项
																				// 显示数据
				tv_treatment.setText(itemText);
				popupWindow.dismiss();
				// Recomputes the start and end dates for the newly chosen count.
				updateDate();
			}
		});

		// Any touch on the popup's content area that no item consumes dismisses it.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}

		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof OperateDailyTaskListTask){
			Toast.makeText(mContext, "疗程设置成功", Toast.LENGTH_SHORT).show();
			// Closes the screen only after the server accepts the schedule.
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof OperateDailyTaskListTask){
			// On failure the screen stays open, so the user can submit again.
			Toast.makeText(mContext, "疗程设置失败", Toast.LENGTH_LONG).show();
		}
	}
}
