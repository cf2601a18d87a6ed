/*
 * Takes a blood pressure reading typed in by the user, checks it and stores it in the local
 * database as not yet uploaded. When the device is offline it opens the result screen at once;
 * otherwise it sends the reading through a CommonTask, whose result comes back through onSuccess
 * or onFail. On success the local row is re-keyed to the server's data_id, and a
 * GetRedEnvolopeTask may follow whose reply picks between a dialog and the result screen. The
 * shared state is mBloodPressInfo, which checkInfo fills; unupload_id, the pending local row; and
 * new_id, the id the server returned.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ImeUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;
import com.belvetia.butler.bloodpressure.view.InputDatePopup;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 手动输入血压数据
 */
public class ManualInputBloodPressureActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback {

	private RelativeLayout record_date_layout;
	private TextView record_date_tv;
	private RelativeLayout record_weight_layout;
	private EditText et_weight;
	private RelativeLayout remark_layout;
	private EditText et_remark;
	private RelativeLayout record_highbp_layout;
	private EditText et_highbp;
	private RelativeLayout record_lowbp_layout;
	private EditText et_lowbp;
	private RelativeLayout record_rate_layout;
	private EditText et_rate;
	private Button bt_submit;
	private ImageButton record_bp_back_ib;

	/**
	 * Set once by init from the current time and used to seed InputDatePopup; a picked date only
	 * changes record_date_tv, so these keep the time from init.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * highBp, lowBp and heartRate are read from the text fields by checkInfo each time submit is
	 * pressed.
	 */
	private String highBp;
	private String lowBp;
	private String heartRate;
	/**
	 * Starts as the saved "key_weight" value, is overwritten by checkInfo from et_weight, and is
	 * saved back after a successful upload.
	 */
	private String weightStr;
	private InputMethodManager manager;
	/**
	 * Stays 0 when "key_user_id" is missing or empty; its string form is the user key for the
	 * DataBaseManager calls.
	 */
	private int userId;
	private Calendar calendar;
	private LinearLayout allLayout;
	/**
	 * Server id taken from "data_id" on upload; it is also sent as args_id to the red envelope
	 * task and passed to the dialog.
	 */
	private int new_id;
	/**
	 * Local row id from addUnUploadBloodPress; 0 means no pending local row.
	 */
	private int unupload_id;
	private CommonTask mCommonTask;
	private GetRedEnvolopeTask getRedEnvolopeTask;
	/**
	 * One instance is reused for every submit; checkInfo overwrites its fields, and it is only
	 * stored or sent after checkInfo returns true.
	 */
	private BloodPressInfo mBloodPressInfo = new BloodPressInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_input_bp);

		DisplayUtil.initSystemBar(this);

		String userIdStr = GlobalValueManager.getInstance(
				ManualInputBloodPressureActivity.this).getString(
				ManualInputBloodPressureActivity.this, "key_user_id");
		// An empty or missing id leaves userId at its default of 0.
		if (userIdStr != null && userIdStr.length() > 0) {
			userId = Integer.parseInt(userIdStr);
		}
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 返回按钮
		record_bp_back_ib = (ImageButton) findViewById(R.id.back_ib);
		record_bp_back_ib.setOnClickListener(this);
		// 记录时间
		record_date_layout = (RelativeLayout) findViewById(R.id.record_date_layout);
		record_date_layout.setOnClickListener(this);
		record_date_tv = (TextView) findViewById(R.id.record_date_tv);
		// 高压数据
		record_highbp_layout = (RelativeLayout) findViewById(R.id.record_highbp_layout);
		record_highbp_layout.setOnClickListener(this);
		et_highbp = (EditText) findViewById(R.id.et_highbp);
		// The systolic field gets focus first, so typing starts there.
		et_highbp.setFocusable(true);
		et_highbp.setFocusableInTouchMode(true);
		et_highbp.requestFocus();
		// 低压数据
		record_lowbp_layout = (RelativeLayout) findViewById(R.id.record_lowbp_layout);
		record_lowbp_layout.setOnClickListener(this);
		et_lowbp = (EditText) findViewById(R.id.et_lowbp);
		// 心率
		record_rate_layout = (RelativeLayout) findViewById(R.id.record_rate_layout);
		record_rate_layout.setOnClickListener(this);
		et_rate = (EditText) findViewById(R.id.et_rate);
		// 体重
		weightStr = GlobalValueManager.getInstance(
				ManualInputBloodPressureActivity.this).getString(
				ManualInputBloodPressureActivity.this, "key_weight");
		record_weight_layout = (RelativeLayout) findViewById(R.id.record_weight_layout);
		record_weight_layout.setOnClickListener(this);
		et_weight = (EditText) findViewById(R.id.et_weight);
		// Fills the weight from the last upload that saved a non-empty weight in onSuccess.
		et_weight.setText(weightStr);
		// 备注
		remark_layout = (RelativeLayout) findViewById(R.id.remark_layout);
		remark_layout.setOnClickListener(this);
		et_remark = (EditText) findViewById(R.id.et_remark);
		// 提交
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		allLayout = (LinearLayout) findViewById(R.id.all_layout);

		// Must run after record_date_tv is bound, because init writes to it.
		init();
	}

	private void init() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Month, day and minute are padded to two digits but hour is not: month 3, day 7, hour 9,
		// minute 5 gives "-03-07 9:05".
		record_date_tv.setText(year
				+ "-"
				+ ((month < 10) ? ("0" + month) : month)
				+ "-"
				+ ((day < 10) ? ("0" + day) : day)
				+ " "
				+ hour
				+ ":"
				+ ((minute < 10) ? ("0" + minute) : minute));
	}

	@Override
	public void onClick(View v) {
		// Tapping a row moves focus to that row's field and opens the keyboard for it, so the
		// whole row acts as a touch target.
		if (v == record_highbp_layout) {
			et_highbp.requestFocus();
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_highbp, 0);
		} else if (v == record_lowbp_layout) {
			et_lowbp.requestFocus();
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_lowbp, 0);
		} else if (v == record_rate_layout) {
			et_rate.requestFocus();
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_rate, 0);
		} else if (v == record_weight_layout) {
			et_weight.requestFocus();
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_weight, 0);
		} else if (v == remark_layout) {
			et_remark.requestFocus();
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_remark, 0);
		} else if (v == record_bp_back_ib) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Views in one window share the same window token, so using et_remark's token closes
			// the keyboard whichever field has focus.
			imm.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);
			finish();
		} else if (v == record_date_layout) {
			// Each field's keyboard is closed before the popup opens on allLayout.
			ImeUtil.hideSoftKeyboard(et_highbp);
			ImeUtil.hideSoftKeyboard(et_lowbp);
			ImeUtil.hideSoftKeyboard(et_rate);
			ImeUtil.hideSoftKeyboard(et_weight);
			ImeUtil.hideSoftKeyboard(et_remark);

			final InputDatePopup datePopup = new InputDatePopup(this, year,
					month, day, hour, minute);
			datePopup.showPopup(allLayout);
			datePopup
					.setOnInputDatePopupListener(new InputDateOnClickListenerImpl(
							datePopup));
		} else if (v == bt_submit) {
			// A user who is not logged in gets the login dialog; nothing is checked or stored.
			if (GlobalValueManager.getInstance(
					ManualInputBloodPressureActivity.this).getBoolean(
					ManualInputBloodPressureActivity.this, "key_is_login")) {
				if (checkInfo()) {
					// The record goes into the local un-uploaded store before connectivity is
					// checked, so it exists whatever happens next. onSuccess re-keys it to the
					// server id and the generic failure branch in onFail deletes it.
					// A row left by an earlier failed attempt is replaced, not kept beside the new one.
					if (unupload_id != 0) {
						DataBaseManager.getInstance(this).deleteBloodPress(
								unupload_id, userId + "");
					}
					unupload_id = DataBaseManager.getInstance(this)
							.addUnUploadBloodPress(mBloodPressInfo);
					// A result of 0 means no connection. unupload_id stays set, so the stored row
					// keeps its local id.
					if (InternetConnDetector.getInstance(this)
							.isConnectingToInternet() == 0) {
						// 不能上传数据到服务器，将数据保存在本地
						Intent intent = new Intent(
								ManualInputBloodPressureActivity.this,
								AutoMeasureResultActivity.class);
						intent.putExtra("bpInfo", mBloodPressInfo);
						startActivity(intent);
						Toast.makeText(ManualInputBloodPressureActivity.this,
								"已经为您在本地保存数据", Toast.LENGTH_LONG).show();
						finish();
					} else {
						// Keys are the parameter names for "uploadBloodPressData"; device_no is
						// always sent as an empty string.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("high_press", mBloodPressInfo.getHigh_press());
						map.put("low_press", mBloodPressInfo.getLow_press());
						map.put("heart_rate", mBloodPressInfo.getHeart_rate());
						map.put("remark", mBloodPressInfo.getRemark());
						map.put("level", mBloodPressInfo.getLevel());
						map.put("data_type", mBloodPressInfo.getData_type());
						map.put("device_no", "");
						map.put("weight", mBloodPressInfo.getWeight());
						map.put("time", mBloodPressInfo.getTime());
						mCommonTask = new CommonTask(this,
								"uploadBloodPressData", map);
						mCommonTask.setCallback(this);
						mCommonTask.setShowProgressDialog(true);
						mCommonTask.execute();
					}
				}
			} else {
				userLoginDialog();
			}
		}
	}

	/**
	 * Keeps the popup so it can dismiss it once a date is chosen.
	 */
	private class InputDateOnClickListenerImpl implements
			InputDatePopup.InputDatePopupOnClickListener {

		private InputDatePopup datePopup;

		public InputDateOnClickListenerImpl(InputDatePopup datePopup) {
			this.datePopup = datePopup;
		}

		@Override
		public void obtainMessage(String year, String month, String day,
				String hour, String minute) {
			// The popup's strings are joined as they come. checkInfo parses this same text with
			// AESUtil.getStringToDates, so this text becomes the stored time.
			record_date_tv.setText(year + "-" + month + "-" + day + " " + hour
					+ ":" + minute);
			datePopup.dismiss();
		}
	}

	/**
	 * Checks fields in order: time, systolic, diastolic, systolic above diastolic, then heart
	 * rate. Only the first failure is shown as a toast. Weight and remark are not checked. After a
	 * full pass it fills the rest of mBloodPressInfo.
	 */
	private boolean checkInfo() {
		highBp = et_highbp.getText().toString();
		lowBp = et_lowbp.getText().toString();
		heartRate = et_rate.getText().toString();
		weightStr = et_weight.getText().toString();

		boolean result = true;

		// An empty "key_user_id" becomes "0" before parsing.
		int memberId = Integer.valueOf(("".equals(GlobalValueManager
				.getInstance(ManualInputBloodPressureActivity.this).getString(
						ManualInputBloodPressureActivity.this, "key_user_id")) ? "0"
				: GlobalValueManager.getInstance(
						ManualInputBloodPressureActivity.this).getString(
						ManualInputBloodPressureActivity.this, "key_user_id")));

		// The parsed time is compared with the current time in seconds, so a time later than now
		// stops the check right away.
		if (AESUtil.getStringToDates(record_date_tv.getText().toString()) > System
				.currentTimeMillis() / 1000) {
			Toast.makeText(ManualInputBloodPressureActivity.this, "血压上传时间不能大于当前时间",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Both pressures must lie in 30 to 300 inclusive. For example, 120/80 passes; 80/120
			// and 100/100 fail the order check because it uses <=.
			if (highBp != null && highBp.length() > 0) {
				int hb = Integer.parseInt(highBp);
				if (hb > 300 || hb < 30) {
					Toast.makeText(ManualInputBloodPressureActivity.this,
							"血压数据应在30至300之间", Toast.LENGTH_SHORT).show();
					result = false;
				} else {
					mBloodPressInfo.setHigh_press(highBp);
					if (lowBp != null && lowBp.length() > 0) {
						int lb = Integer.parseInt(lowBp);
						if (lb > 300 || lb < 30) {
							Toast.makeText(
									ManualInputBloodPressureActivity.this,
									"血压数据应在30至300之间", Toast.LENGTH_SHORT).show();
							result = false;
						} else {
							mBloodPressInfo.setLow_press(lowBp);
							if (Integer.parseInt(highBp) <= Integer
									.parseInt(lowBp)) {
								Toast.makeText(
										ManualInputBloodPressureActivity.this,
										"低压不能高于高压", Toast.LENGTH_SHORT).show();
								result = false;
							} else {
								if (heartRate != null && heartRate.length() > 0) {
									// Heart rate may be from 0 to 300 inclusive; an empty value is
									// rejected on its own.
									long hr = Long.parseLong(heartRate);
									if (hr > 300 || hr < 0) {
										Toast.makeText(
												ManualInputBloodPressureActivity.this,
												"心率数值不正确", Toast.LENGTH_SHORT)
												.show();
										result = false;
									} else {
										mBloodPressInfo.setHeart_rate(heartRate);
									}
								} else {
									Toast.makeText(
											ManualInputBloodPressureActivity.this,
											"心率不能为空", Toast.LENGTH_SHORT).show();
									result = false;
								}
							}
						}
					} else {
						Toast.makeText(ManualInputBloodPressureActivity.this,
								"血压数据不能为空", Toast.LENGTH_SHORT).show();
						result = false;
					}
				}

			} else {
				Toast.makeText(ManualInputBloodPressureActivity.this, "血压数据不能为空",
						Toast.LENGTH_SHORT).show();
				result = false;
			}
		}

		// Reached only when every check passed, so lowBp and highBp hold numbers that parse.
		if (result) {
			// Data type "0" is set for every reading entered here.
			mBloodPressInfo.setData_type("0");
			mBloodPressInfo.setUser_id(memberId + "");
			mBloodPressInfo.setRemark(et_remark.getText().toString());
			mBloodPressInfo.setTime(AESUtil.getStringToDates(record_date_tv
					.getText().toString())
					+ "");
			// Argument order is low first, matching parse's signature.
			mBloodPressInfo.setLevel(parse(Integer.parseInt(lowBp),
					Integer.parseInt(highBp))
					+ "");
			mBloodPressInfo.setWeight(weightStr);
		}

		return result;
	}

	/**
	 * Puts each pressure in a band code and returns the larger of the two codes. Because a low
	 * reading is code 4, it outranks codes 1 to 3 but ranks below 5 to 7. For example, 135/95
	 * gives high 3 and low 5, so the result is 5; 85/55 gives 4.
	 */
	private int parse(int low_press, int high_press) {
		int high_level;
		int low_level;
		// Systolic bands: below 90 is 4, 90–119 is 1, 120–129 is 2, 130–139 is 3, 140–159 is 5,
		// 160–179 is 6, and 180 or more is 7.
		if (high_press < 90) {
			high_level = 4;
		} else if (high_press >= 90 && high_press < 120) {
			high_level = 1;
		} else if (high_press >= 120 && high_press < 130) {
			high_level = 2;
		} else if (high_press >= 130 && high_press < 140) {
			high_level = 3;
		} else if (high_press >= 140 && high_press < 160) {
			high_level = 5;
		} else if (high_press >= 160 && high_press < 180) {
			high_level = 6;
		} else {
			high_level = 7;
		}

		// Diastolic bands: below 60 is 4, 60–79 is 1, 80–84 is 2, 85–89 is 3, 90–99 is 5, 100–109
		// is 6, and 110 or more is 7.
		if (low_press < 60) {
			low_level = 4;
		} else if (low_press >= 60 && low_press < 80) {
			low_level = 1;
		} else if (low_press >= 80 && low_press < 85) {
			low_level = 2;
		} else if (low_press >= 85 && low_press < 90) {
			low_level = 3;
		} else if (low_press >= 90 && low_press < 100) {
			low_level = 5;
		} else if (low_press >= 100 && low_press < 110) {
			low_level = 6;
		} else {
			low_level = 7;
		}

		// On a tie low_level is returned, which is the same value.
		if (high_level > low_level) {
			return high_level;
		} else {
			return low_level;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTask) {
			CommonStruct cs = mCommonTask.getCommonStruct();
			// Any code other than "0000" does nothing here: no message, and unupload_id stays set,
			// so the next submit deletes that row before adding a new one.
			if (cs.getCode().equals("0000")) {
				new_id = Integer.parseInt(cs.getCommonMap().get(
						"data_id"));
				DataBaseManager.getInstance(this).updateBloodPressId(
						unupload_id, new_id, userId + "");
				// Reset so that the next submit does not delete a row that has now been uploaded.
				unupload_id = 0;
				// The weight is saved only when it is not empty, so a blank entry keeps the
				// earlier saved weight.
				if (weightStr != null && weightStr.length() > 0) {
					GlobalValueManager.getInstance(
							ManualInputBloodPressureActivity.this).setString(
							ManualInputBloodPressureActivity.this,
							"key_weight", weightStr);
				}
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				// Without the red-envelope flag, the result screen opens directly.
				if (GlobalValueManager.getInstance(this).getBoolean(this,
						"key_is_have_red_flag")) {
					// A new red-envelope task is not started while one is still running.
					if (getRedEnvolopeTask == null
							|| getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
						// 判断该用户是否可以得到红包
						HashMap<String, String> redMap = new HashMap<String, String>();
						redMap.put("type", "1");
						redMap.put("args_id", new_id + "");
						getRedEnvolopeTask = new GetRedEnvolopeTask(this,
								"getHongBao", redMap);
						getRedEnvolopeTask.setCallback(this);
						getRedEnvolopeTask.setShowProgressDialog(true);
						getRedEnvolopeTask.execute();
					}
				} else {
					Intent intent = new Intent(
							ManualInputBloodPressureActivity.this,
							AutoMeasureResultActivity.class);
					intent.putExtra("bpInfo", mBloodPressInfo);
					startActivity(intent);
					finish();
				}
			}
		} else if (task instanceof GetRedEnvolopeTask) {
			String state = getRedEnvolopeTask.getCommonStruct()
					.getCommonMap().get("state");
			if (state.equals("1")) {
				// 有红包
				final RedEnvolopeDialog dialog = new RedEnvolopeDialog(this,
						"1", new_id + "");
				dialog.show();
				dialog.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {

					@Override
					public void getFlag(int flag, List<RedEnvolopePeople> list,
							String money, String url) {
						// Flag 1 opens the red-envelope result with request code 1, which
						// onActivityResult handles. Flag 2 goes to the result screen. Any other
						// flag does nothing.
						if (flag == 1) {
							Intent intent = new Intent(
									ManualInputBloodPressureActivity.this,
									RedEnvolopeResultActivity.class);
							intent.putExtra("repList", (Serializable) list);
							intent.putExtra("money", money);
							intent.putExtra("url", url);
							startActivityForResult(intent, 1);
						} else if (flag == 2) {
							Intent intent = new Intent(
									ManualInputBloodPressureActivity.this,
									AutoMeasureResultActivity.class);
							intent.putExtra("bpInfo", mBloodPressInfo);
							startActivity(intent);
							finish();
						}
					}
				});
			} else {
				// 没有红包
				Intent intent = new Intent(
						ManualInputBloodPressureActivity.this,
						AutoMeasureResultActivity.class);
				intent.putExtra("bpInfo", mBloodPressInfo);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard whenever the screen goes out of view.
		manager.hideSoftInputFromWindow(et_weight.getWindowToken(), 0);
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are checked first, whatever the task, so the branches below
		// see only other exception types. Only those other CommonTask failures delete the pending
		// row. Session-expired and not-logged-in failures keep it.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				DataBaseManager.getInstance(this).deleteBloodPress(unupload_id,
						userId + "");
				unupload_id = 0;
				Toast.makeText(this, "保存数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the red-envelope result opened in onSuccess; only RESULT_OK goes
		// on to the result screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = new Intent(ManualInputBloodPressureActivity.this,
					AutoMeasureResultActivity.class);
			intent.putExtra("bpInfo", mBloodPressInfo);
			startActivity(intent);
			finish();
		}
	}

}
