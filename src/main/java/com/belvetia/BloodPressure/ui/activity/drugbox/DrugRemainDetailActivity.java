/*
 * Edits one medicine reminder passed in the "remain" intent extra, either a new one (position -1)
 * or an existing entry at a given index of the global reminder list. initViews fills the form from
 * the reminder. Each selector opens a picker activity, and onActivityResult writes its RESULT_OK
 * reply back into both the views and mMedicineRemind. The start date comes from a date picker and
 * is stored in seconds. submit validates the form, starts the add or edit server task, updates and
 * saves the global list, and finishes with a result code that tells the caller whether it was an
 * add or an edit.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoro.BloodPressure.wheelview.MyDateTimePickerDialog;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.EditMedicineRemindTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.SetMedicineRemindTask;
import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrugRemainDetailActivity extends BaseActivity implements SessionTask.Callback {
	private ImageButton ibBack;
	private ImageButton ibAdd;
	private EditText etUser;
	private EditText etDrug;
	private Button btnUserSelect;
	private Button btnDrugSelect;
	private RelativeLayout btnRepeatSelect;
	private RelativeLayout btnTimeSelect;
	private TextView tvCircle;
	private TextView tvRepeat;
	private TextView tvTime;
	private TextView tvStartTime;
	/**
	 * The reminder being edited; every picker result and submit write into this same object, which
	 * is then put into the global list.
	 */
	private MedicineRemind mMedicineRemind;
	private List<MedicineRemind> mlist;
	/**
	 * Index of the reminder in the global reminder list, or -1 when creating a new one; this
	 * chooses add versus edit in submit.
	 */
	private int position;
	private List<MemberInfo> mMemberInfoList;// 成员信息列表
	/**
	 * Choices offered by the repeat picker; the chosen value only updates tvRepeat and is never
	 * copied into the reminder.
	 */
	private List<String> mRepeat;
	private static final int REQUEST_CODE_GET_USER = 10001;
	private static final int REQUEST_CODE_GET_DRUG=10002;
	private static final int REQUEST_CODE_GET_REPEAT = 10003;
	private static final int REQUEST_CODE_GET_TIME = 10004;
	private Calendar calendarSet;
	/**
	 * Start date chosen in the picker; mMonth is treated as 1-based, since it is reduced by one
	 * before Calendar.set.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private RelativeLayout btnStartTimeSelect;
	public static DrugRemainDetailActivity _instance;
	private LinearLayout linear;

	private EditMedicineRemindTask mEditMedicineRemindTask;
	private SetMedicineRemindTask mSetMedicineRemindTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews reads this reminder without a null check, so callers must supply the "remain"
		// extra; it and the lists are loaded before super.onCreate runs.
		mMedicineRemind = (MedicineRemind) getIntent().getSerializableExtra(
				"remain");
		// A missing extra defaults to -1, which means a new reminder.
		position = getIntent().getIntExtra("position", -1);
		mMemberInfoList = GlobalValueManager.getInstance(this).getMemberList();
		mRepeat = new ArrayList<String>();
		mRepeat.add("每天");
		mRepeat.add("每周");
		super.onCreate(savedInstanceState);
		_instance=this;
	}

	protected int getLayout() {
		return R.layout.activity_drug_remain_detail;
	}

	protected void initViews() {
		super.initViews();
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		ibAdd = (ImageButton) findViewById(R.id.ib_add);
		ibAdd.setOnClickListener(this);
		btnUserSelect = (Button) findViewById(R.id.btn_drug_remain_user_select);
		btnDrugSelect=(Button)findViewById(R.id.btn_drug_remain_drug_select);
		btnRepeatSelect = (RelativeLayout) findViewById(R.id.rel_drug_remain_repeat_select);
		btnTimeSelect = (RelativeLayout) findViewById(R.id.rel_drug_remain_time_select);
		btnStartTimeSelect = (RelativeLayout) findViewById(R.id.rel_drug_remain_start_time_select);
		btnUserSelect.setOnClickListener(this);
		btnDrugSelect.setOnClickListener(this);
		btnRepeatSelect.setOnClickListener(this);
		btnTimeSelect.setOnClickListener(this);
		btnStartTimeSelect.setOnClickListener(this);

		etUser = (EditText) findViewById(R.id.et_drug_remain_user);
		etDrug = (EditText) findViewById(R.id.et_drug_remain_drug);
		tvCircle = (TextView) findViewById(R.id.tv_drug_remain_circle);
		tvRepeat = (TextView) findViewById(R.id.tv_drug_remain_repeat);
		tvTime = (TextView) findViewById(R.id.tv_drug_remain_time);
		tvStartTime = (TextView) findViewById(R.id.tv_drug_remain_start_time);

		// The daily-count label is built from the reminder's repeat count, and the repeat label
		// always starts as the first option.
		etUser.setText(mMedicineRemind.getName());
		etDrug.setText(mMedicineRemind.getContent());
		tvCircle.setText("每天 "+mMedicineRemind.getRepeat()+" 次");
		tvRepeat.setText("每天");
		
		tvTime.setText(mMedicineRemind.getTime_remind());
		// Time_begin is in seconds, so it is multiplied by 1000 for Calendar. A value of 0 or less
		// means unset: today is shown and also saved back as millis / 1000, e.g. 1,500,000,000,123
		// ms becomes 1,500,000,000 s.
		if (mMedicineRemind.getTime_begin() > 0) {
			Calendar endTime = Calendar.getInstance();
			endTime.setTimeInMillis(mMedicineRemind.getTime_begin() * 1000);
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
			String data = fm.format(endTime.getTime()).toString();
			tvStartTime.setText(data);
		} else {
			Calendar smr = Calendar.getInstance();
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
			String data = fm.format(smr.getTime()).toString();
			tvStartTime.setText(data);
			mMedicineRemind.setTime_begin(smr.getTimeInMillis() / 1000);
		}
		linear = (LinearLayout) findViewById(R.id.linearlayout);
		// Touching empty layout area clears edit focus and hides the keyboard; returning false
		// lets the touch continue to normal handling.
		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFocus();
				return false;
			}
		});
	}

	private void hideFocus() {
		// Making the container focusable lets it take focus away from the edit fields. The
		// keyboard is hidden through etUser's window token, which belongs to the same window as
		// etDrug.
		linear.setFocusableInTouchMode(true);
		linear.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etUser.getWindowToken(), 0);

	}

	public void onClick(View v) {
		super.onClick(v);
		// Every click first drops field focus and the keyboard, then dispatches on the clicked
		// view.
		hideFocus();
		if (v == ibBack) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(etDrug.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etUser.getWindowToken(), 0);
			}
			// Back finishes without setting a result, so the caller receives RESULT_CANCELED and
			// no changes.
			finish();
		} else if (v == ibAdd) {
			submit();
		} else if (v == btnTimeSelect) {
			Intent intent = new Intent(DrugRemainDetailActivity.this, DrugTimeDialogActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GET_TIME);
		} else if (v == btnUserSelect) {
			// Member nicknames are joined with '@' after each one and passed as one "list" extra;
			// two members A and B give "A@B@". The repeat choices use the same format.
			String s = "";
			for (int i = 0; i < mMemberInfoList.size(); i++) {
				s += mMemberInfoList.get(i).getPet_name() + "@";
			}

			Intent intent = new Intent(this, DrugDialogActivity.class);
			intent.putExtra("list", s);
			intent.putExtra("title", "服用者选择");
			startActivityForResult(intent, REQUEST_CODE_GET_USER);
		} else if (v == btnRepeatSelect) {
			String s = "";

			for (int i = 0; i < mRepeat.size(); i++) {
				s += mRepeat.get(i) + "@";
			}

			Intent intent = new Intent(this, DrugDialogActivity.class);
			intent.putExtra("list", s);
			intent.putExtra("title", "用药周期选择");
			startActivityForResult(intent, REQUEST_CODE_GET_REPEAT);
		}else if(v==btnDrugSelect){
			final Intent intent=new Intent(this, DrugSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GET_DRUG);
		}else if(v==btnStartTimeSelect){
			// The picker opens at the current moment each time, not at the saved start date.
			calendarSet = Calendar.getInstance();
			setTime(calendarSet);
		}

	}

	private void setTime(Calendar calendar) {
		// The picker spans the years 2014 to 2020.
		new MyDateTimePickerDialog(this, 2014, 2020,
				calendar, new MyDateTimePickerDialog.OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hourOfDay, int minute) {
						Calendar mCalendar = Calendar.getInstance();
						int currentMonth = mCalendar.get(Calendar.MONTH);
						int currentDay = mCalendar
								.get(Calendar.DAY_OF_MONTH);

						mYear = year;

						// The date is pulled forward to today only when the chosen year is 2014.
						// With Calendar.MONTH 5 (current month 6) and today being day 10, picking
						// 4-20 gives 6-10 and picking 6-3 gives 6-10, while 6-15 or 7-3 is kept.
						if (mYear == 2014) {
							if (monthOfYear < (currentMonth + 1)) {
								mMonth = currentMonth + 1;
								mDay = currentDay;
							} else if (monthOfYear == (currentMonth + 1)) {
								mMonth = monthOfYear;
								if (dayOfMonth < currentDay) {
									mDay = currentDay;
								} else {
									mDay = dayOfMonth;
								}
							} else {
								mMonth = monthOfYear;
								mDay = dayOfMonth;
							}
						} else {
							mMonth = monthOfYear;
							mDay = dayOfMonth;
						}

						// Shown without zero padding, e.g. "2015-3-7", unlike the yyyy-MM-dd
						// format used in initViews.
						tvStartTime.setText(mYear+ "-"
										+ mMonth+ "-"
										+ mDay);
						Calendar endTime = Calendar.getInstance();
						// set changes only the year, month and day, so the stored start keeps the
						// current time of day; it is saved in seconds.
						endTime.set(mYear, mMonth - 1, mDay);
						mMedicineRemind.setTime_begin(endTime.getTimeInMillis() / 1000);
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled, and they must carry extras with a "display" string.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			String display = b.getString("display");
			if (requestCode == REQUEST_CODE_GET_USER) {
				etUser.setText(display);
				mMedicineRemind.setName(display);
			} else if (requestCode == REQUEST_CODE_GET_REPEAT) {
				tvRepeat.setText(display);
			}else if(requestCode==REQUEST_CODE_GET_DRUG){
				// An empty drug reply, as sent for an empty selection, leaves the current drug
				// unchanged.
				if(!TextUtils.isEmpty(display)){
					etDrug.setText(display);
					mMedicineRemind.setContent(display);
				}
			}
			else if (requestCode == REQUEST_CODE_GET_TIME) {
				// The time picker returns both the display text and the number of daily doses,
				// which becomes the repeat count and the daily label.
				int count = b.getInt("count");
				tvTime.setText(display);
				tvCircle.setText("每天 "+count+" 次");
				mMedicineRemind.setRepeat(count);
				mMedicineRemind.setTime_remind(display);
			}
		}
	}

	public void submit() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(etDrug.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etUser.getWindowToken(), 0);
		}
		String user = etUser.getText().toString();
		// Names of more than ten characters are rejected before any field is copied into the
		// reminder.
		if ((user.length()) > 10) {
			Toast.makeText(this, "服药者姓名控制在十个字符以内~",
					Toast.LENGTH_LONG).show();
		} else {
		// Name and drug are trimmed when copied in; the remind time is set only by the time picker
		// reply.
		mMedicineRemind.setName(etUser.getText().toString().trim());
		mMedicineRemind.setContent(etDrug.getText().toString().trim());
		if (TextUtils.isEmpty(mMedicineRemind.getName())
				|| TextUtils.isEmpty(mMedicineRemind.getContent())
				|| TextUtils.isEmpty(mMedicineRemind.getTime_remind())) {
			Toast.makeText(this, "请将信息输入完整~", Toast.LENGTH_SHORT).show();
			// Fields that hold only spaces are emptied.
			if (TextUtils.isEmpty(etUser.getText().toString().trim())) {
				etUser.setText("");
			}
			if (TextUtils.isEmpty(etDrug.getText().toString().trim())) {
				etDrug.setText("");
			}
		} else {
			// The global reminder list is changed in place: appended for a new reminder, or
			// replaced at position for an edit, which requires position to be a valid index.
			mlist = GlobalValueManager
					.getInstance(DrugRemainDetailActivity.this).getDrugRemain();
			if (position == -1) {
				// The server task is started but not awaited; the activity finishes right after,
				// and onSuccess and onFail take no action.
				addMedicineRemind(mMedicineRemind);
				mlist.add(mMedicineRemind);
			} else {
				editMedicineRemind(mMedicineRemind);
				mlist.set(position, mMedicineRemind);
			}
			// Saves the updated global list; this runs whether or not the server task later
			// succeeds.
			GlobalValueManager.getInstance(DrugRemainDetailActivity.this)
					.setDrugRemainList(this);
			// New reminders finish with result code 10001 and edits with RESULT_OK, so the caller
			// can tell them apart.
			if (position == -1) {
				setResult(10001);
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
			}
		}
	}


	/**
	 * 设置用药提醒
	 */
	private void addMedicineRemind(MedicineRemind mr) {
		// A new task is created for each call because an AsyncTask can run only once; while a
		// previous one is still RUNNING, the request is dropped.
		if (mSetMedicineRemindTask == null
				|| (mSetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mSetMedicineRemindTask = new SetMedicineRemindTask(this, mr);
			mSetMedicineRemindTask.setCallback(this);
			mSetMedicineRemindTask.execute();
		}
	}

	/**
	 * 编辑用药提醒
	 */
	private void editMedicineRemind(MedicineRemind mr) {
		// Follows the same single-running-task rule as addMedicineRemind.
		if (mEditMedicineRemindTask == null
				|| (mEditMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mEditMedicineRemindTask = new EditMedicineRemindTask(this, mr);
			mEditMedicineRemindTask.setCallback(this);
			mEditMedicineRemindTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof SetMedicineRemindTask) {
		} else if (task instanceof EditMedicineRemindTask) {
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof SetMedicineRemindTask) {
		} else if (task instanceof EditMedicineRemindTask) {
		}
	}
}
