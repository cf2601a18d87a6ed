/*
 * Lets the user add a medication plan, or view, edit, end or delete an existing one passed in the
 * intent as "mr". onCreate picks the mode, and initViews fills the form from the record when
 * editing. The drug name and dose times come back from DrugSelectActivity and SelectTimeActivity
 * through onActivityResult, and the start and end dates come from a date popup. Every save goes
 * through checkInfo, which validates the form, builds the request map and starts
 * AddUseMedicineRecordTask. The method field records which server call was made, so onSuccess can
 * show the matching message before closing the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.task.AddUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.thrift.TException;

public class InCreateMedicActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener{
	private ImageButton ibBack;

	private EditText edt_drug_amount;
	private EditText edt_drug_rate;
	private EditText edt_drug_remark;
	private Button delete_btn;
	private Button edit_btn;
	private TextView tv_drug_btime;
	private TextView drug_time_tv;
	private RelativeLayout begin_time_layout;
	private RelativeLayout end_time_layout;
	private RelativeLayout select_date_layout;
	private LinearLayout allLayout;
	private TextView top_title_tv;
	private LinearLayout edit_btn_layout;
	private TextView tv_drug_etime;
	private EditText drug_name_tv;
	private TextView drug_name_select_tv;
	private Button bt_submit;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private boolean isShow = false;
	private boolean isSettingAlarm = false;
	private int mId;
	private int type;
	/**
	 * Request parameters. The map is rebuilt on each save or delete, so no key from an earlier
	 * attempt is carried over.
	 */
	private HashMap<String, String> map = null;
	/**
	 * True when a record was passed in. It switches the screen to detail mode and makes saves send
	 * the record id and is_using.
	 */
	private boolean isEdit = false;
	/**
	 * Set true by the end-plan confirmation and false by the edit button; it decides whether a
	 * modify request sends is_using "0" or "1".
	 */
	private boolean isClose = false;
	private ByteBuffer buff;
	private AddUseMedicineRecordTask addUseMedicineRecordTask;
	/**
	 * The time selection last returned by SelectTimeActivity. It is handed back to that activity
	 * on the next visit so it can start from that selection.
	 */
	private ArrayList<String> original_list;
	/**
	 * Name of the server call last started. onSuccess reads it to choose the toast, so it must be
	 * set before the task runs.
	 */
	private String method;
	private Calendar calendar;
	/**
	 * The record being viewed or edited; it is null in add mode.
	 */
	private MedicineRecord mr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_increate_drug);
		DisplayUtil.initSystemBar(this);
		mr = (MedicineRecord) getIntent().getSerializableExtra("mr");
		if(mr != null){
			isEdit = true;
		}else{
			isEdit = false;
		}
		
		initViews();
	}
	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.increate_drug_back_ib);
		ibBack.setOnClickListener(this);
		
		bt_submit = (Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		drug_name_select_tv = (TextView)findViewById(R.id.drug_name_select_tv);
		
		drug_time_tv = (TextView)findViewById(R.id.drug_time_tv);
		drug_name_tv = (EditText)findViewById(R.id.drug_name_tv);
		drug_name_select_tv.setOnClickListener(this);
		
		edt_drug_rate = (EditText) findViewById(R.id.edt_drug_rate);		
		edt_drug_amount = (EditText)findViewById(R.id.edt_drug_ammount);
		
		tv_drug_btime = (TextView)findViewById(R.id.tv_drug_btime);
		tv_drug_etime = (TextView)findViewById(R.id.tv_drug_etime);
		
		begin_time_layout = (RelativeLayout)findViewById(R.id.begin_time_layout);
		begin_time_layout.setOnClickListener(this);
		end_time_layout = (RelativeLayout)findViewById(R.id.end_time_layout);
		end_time_layout.setOnClickListener(this);
		edt_drug_remark = (EditText) findViewById(R.id.edt_drug_remark);
		
		allLayout = (LinearLayout)findViewById(R.id.ll_increate_medic);
		
		select_date_layout = (RelativeLayout)findViewById(R.id.select_date_layout);
		select_date_layout.setOnClickListener(this);
		
		delete_btn = (Button)findViewById(R.id.delete_btn);
		edit_btn = (Button)findViewById(R.id.edit_btn);
		delete_btn.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		
		top_title_tv = (TextView)findViewById(R.id.top_title_tv);
		
		edit_btn_layout = (LinearLayout)findViewById(R.id.edit_btn_layout);
		if(isEdit){
			top_title_tv.setText("用药详情");
			
			drug_name_tv.setText(mr.getName());
			// Stored frequency and dose are text with words around a number. Only the number goes
			// into the fields, and checkInfo adds the same words back on save.
			edt_drug_rate.setText(extractNumber(mr.getPinlv()));
			drug_time_tv.setText(mr.getMedicine_time());
			edt_drug_amount.setText(extractNumber(mr.getJiliang()));
			edt_drug_remark.setText(mr.getRemark());
			// begin_time is stored as a number in string form and is turned into display text by
			// AESUtil.
			tv_drug_btime.setText(AESUtil.getDateToString(Long.parseLong(mr.getBegin_time())));
			String endTime = mr.getEnd_time();
			if(endTime != null && endTime.length() > 0 ){
				endTime = AESUtil.getDateToString(Long.parseLong(endTime));
				
			}else{
				// 未结束的方案：点击结束时间文字可结束用药
				end_time_layout.setClickable(false);
				// checkInfo recognises this text and sends an empty end_time instead of parsing it
				// as a date.
				endTime = "结束用药";
				tv_drug_etime.setOnClickListener(this);
				tv_drug_etime.setTextColor(getResources().getColor(R.color.tab_blue));
				
			}
			tv_drug_etime.setText(endTime);
			
			// In detail mode, the edit and delete buttons replace the single submit button.
			edit_btn_layout.setVisibility(View.VISIBLE);
			bt_submit.setVisibility(View.GONE);
		}

		// init runs after the form is filled; it only sets the starting date used by the date
		// popups.
		init();
	}
	/**
	 * Removes every character that is not a digit or a dot, then trims. For example, "每天3次"
	 * becomes "3" and "每次1.5片（粒）" becomes "1.5".
	 */
	private String extractNumber(String mString){
		// 只保留数字和小数点
	    String regEx = "[^0-9.]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(mString);
	    return m.replaceAll("").trim();
	}
	private void init(){
		calendar = Calendar.getInstance();  
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to give a month number counted from 1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1011 is the dose-time picker and 1012 is the drug picker, matching the codes
		// used in onClick.
		if (requestCode == 1011) {
			if (resultCode == RESULT_OK
					&& data.getExtras() != null) {
				String times = data.getExtras().getString("times");
				// Kept so the next launch of the time picker receives this selection back.
				original_list = data.getExtras().getStringArrayList("Original_List");
				drug_time_tv.setText(times);
			
			}
		} else if (requestCode == 1012) {
			if (resultCode == RESULT_OK
					&& data.getExtras() != null) {
				String name = data.getExtras().getString("name");
				drug_name_tv.setText(name);
			}
		}
	}
	private void select_btime(){
		hideKeyboard();
		// The popup opens on the current date that init stored.
		final InputYMDDatePopup datePopup = new InputYMDDatePopup(this, year, month, day, 0);
		
		datePopup.showPopup(allLayout);
		datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {

			@Override
			public void obtainMessage(String year, String month, String day) {
				StringBuffer sb = new StringBuffer();
				// The chosen date is written as year-month-day text. checkInfo later converts this
				// text and compares it as a string.
				sb.append(year).append("-").append(month).append("-")
						.append(day);
				tv_drug_btime.setText(sb.toString());
				datePopup.dismiss();
			}
		});

	}
	/**
	 * Hides the soft keyboard for whichever view has focus; if no view has focus, a null token is
	 * passed.
	 */
	private void hideKeyboard(){
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(
				(null == getCurrentFocus()) ? null : getCurrentFocus()
						.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void select_etime(){
		hideKeyboard();
		final InputYMDDatePopup datePopup = new InputYMDDatePopup(this, year, month, day, 0);
		
		datePopup.showPopup(allLayout);
		datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {

			@Override
			public void obtainMessage(String year, String month, String day) {
				StringBuffer sb = new StringBuffer();
				sb.append(year).append("-").append(month).append("-")
						.append(day);
				tv_drug_etime.setText(sb.toString());
				datePopup.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before any click is handled, including clicks that open popups,
		// pickers or dialogs.
		hideKeyboard();
		switch(v.getId()){
			case R.id.bt_submit:
				method = "addMedicineRecord";
				checkInfo(method);
				break;
			case R.id.increate_drug_back_ib:
				InCreateMedicActivity.this.finish();
				break;
			
			case R.id.drug_name_select_tv:
				Intent newOne = new Intent(this,
						DrugSelectActivity.class);
				startActivityForResult(newOne, 1012);
				break;
			case R.id.select_date_layout:
				Intent intent = new Intent(this,
						SelectTimeActivity.class);
				intent.putStringArrayListExtra("Original_List", original_list);
				startActivityForResult(intent, 1011);
				break;
			case R.id.begin_time_layout:
				// The start date of an existing plan is fixed; only a new plan can choose one.
				if(isEdit){
					Toast.makeText(this, "不能修改开始时间", Toast.LENGTH_SHORT).show();
				}else{
					select_btime();
				}
				
				break;
			case R.id.end_time_layout:
				select_etime();
				break;
			// initViews registers this click only for a plan without an end date. Confirming sends
			// a modify request with isClose set, so is_using goes out as "0" and end_time as
			// empty.
			case R.id.tv_drug_etime:
				DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isClose = true;
						method = "modifyMedicineRecord";
						checkInfo(method);
					}

				};
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getString(R.string.dialog_title_hint));
				builder1.setMessage("确定要结束该用药方案？");
				builder1.setPositiveButton("确定", listener1);
				builder1.setNegativeButton("取消", null);
				builder1.show();
				break;
			case R.id.delete_btn:
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A delete sends only the record id and skips checkInfo, so the form does
						// not need to be valid.
						map = new HashMap<>();
						map.put("id", mr.getId());
						// Set so that onSuccess shows the delete message.
						method = "deleteMedicineRecord";
						addUseMedicineRecordTask = new AddUseMedicineRecordTask(InCreateMedicActivity.this, "deleteMedicineRecord", map);
						addUseMedicineRecordTask.setCallback(InCreateMedicActivity.this);
						addUseMedicineRecordTask.setShowProgressDialog(true);
						addUseMedicineRecordTask.execute();

					}

				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage("确定要删除该用药方案？");
				builder.setPositiveButton("确定", listener);
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			case R.id.edit_btn:
				isClose = false;
				method = "modifyMedicineRecord";
				checkInfo("modifyMedicineRecord");
				
				break;
		}

	}
	/**
	 * Checks the fields in a fixed order: name, frequency, dose time, dose amount, start date. The
	 * first empty field stops the check with its own toast, and no request is sent. The parameter
	 * chooses the server call, and each caller has already set the method field to the same value.
	 */
	private void checkInfo(String method){
		map = new HashMap<>();
		if(drug_name_tv.getText().toString().length() > 0){
			map.put("name", drug_name_tv.getText().toString());
			if(edt_drug_rate.getText().toString().length() > 0){
				// Frequency and amount are wrapped in text, so "3" is sent as "每天3次";
				// extractNumber reverses this when the record is shown again.
				map.put("pinlv", "每天" + edt_drug_rate.getText().toString() + "次");

				// Text equal to "选取时间" counts as no dose time chosen.
				if(!drug_time_tv.getText().toString().equals("选取时间")){
					map.put("medicine_time", drug_time_tv.getText().toString());
					if (isSettingAlarm) {
						map.put("alarm_flag", "1");
					}else{
						map.put("alarm_flag", "0");
					}
					if(edt_drug_amount.getText().toString().length() > 0){
						map.put("jiliang", "每次" + edt_drug_amount.getText().toString() + "片（粒）");
						map.put("remark", edt_drug_remark.getText().toString());
						if(tv_drug_btime.getText().toString().length() > 0){
							// AESUtil turns the displayed date text into a number, which is sent
							// as a string.
							map.put("begin_time", AESUtil.getStringToDate(tv_drug_btime.getText().toString()) + "");
							// An end date is sent only when one was picked. Empty text or the
							// "结束用药" text sends an empty end_time, which leaves the plan
							// open-ended.
							if(tv_drug_etime.getText().toString().length() > 0 && (!tv_drug_etime.getText().toString().equals("结束用药")))
							{
								map.put("end_time", AESUtil.getStringToDate(tv_drug_etime.getText().toString()) + "");
								// Both checks compare the date texts character by character with
								// compareTo, not as parsed dates. If either check fails, a toast
								// is shown and nothing is sent.
								if(tv_drug_etime.getText().toString().compareTo(tv_drug_btime.getText().toString()) < 0){
									Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_LONG).show();
									return;
								}
								String str = AESUtil.getNewsDate();
								if(tv_drug_etime.getText().toString().compareTo(str) < 0){
									Toast.makeText(this, "结束时间不能小于当前时间", Toast.LENGTH_LONG).show();
									return;
								}
								
							}else{
								map.put("end_time", "");
							}
							// Edits and closes need the record id, and is_using follows isClose.
							if(isEdit){
								map.put("id", mr.getId());
								if(isClose){
									map.put("is_using", "0");
								}else{
									map.put("is_using", "1");
								}

							}
							// alarm_id is always sent empty from here.
							map.put("alarm_id", "");
							// Stored in the field so that onSuccess can read the status from the
							// task it started.
							addUseMedicineRecordTask = new AddUseMedicineRecordTask(this, method, map);
							addUseMedicineRecordTask.setCallback(this);
							addUseMedicineRecordTask.setShowProgressDialog(true);
							addUseMedicineRecordTask.execute();
						}else{
							Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, "用药剂量不能为空", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "用药时间不能为空", Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(this, "用药频次不能为空", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "药品名称不能为空", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof AddUseMedicineRecordTask){
			CommonStruct cs = addUseMedicineRecordTask.getRequestStatusResult();
			// Any code other than "0000" leaves the screen open with the form as it was.
			if(cs.getCode().equals("0000")){
				if(method.equals("addMedicineRecord")){
					Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
					if(isSettingAlarm){
					}
				}else if(method.equals("modifyMedicineRecord")){

					Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();

				}else if(method.equals("deleteMedicineRecord")){

					Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();

				}
				// A successful add, modify or delete all close the screen after their toast.
				InCreateMedicActivity.this.finish();
			}
			
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (e instanceof TException) {
			// 网络错误，给用户提示
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			// 业务逻辑错误，利用异常自身的信息给用户提示
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			// Reached only for exceptions that are neither TException nor AException.
			if (task instanceof AddUseMedicineRecordTask) {
				if (e instanceof SessionExpiredException) {
					// session
					Toast.makeText(this, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (e instanceof UserNotLoginException) {
					// 用户未登陆，需要弹出登陆框
					userLoginDialog();
				} else {
					// 其它错误，给用户提示
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
		
	}

}
