/*
 * Home screen for one family member's blood-pressure data, opened while the stored current user id
 * points at that member. onCreate reads the main account id and the current user id from
 * GlobalValueManager. It then asks the server for blood-pressure records, sending the lowest and
 * highest record ids held locally for that user. onSuccess saves the fetched records to the local
 * database and recomputes today's average, which also runs on every onResume. The back button and
 * the back key both send a switchLoginUser request for the main account. Only on success is
 * key_user_id reset to mainId and the screen closed; on failure a toast appears and the screen
 * stays open.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetBloodPressDataTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class FamilyAllActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

	private ImageButton family_all_back_ib;
	
	private LinearLayout family_case_layout, family_drug_record_layout, family_warning_setting_layout, family_setting_layout,
			family_record_bp_layout, family_health_data_layout, family_health_report_layout, family_remind_layout;

	private TextView family_average_bp_tv, family_bp_level_tv, family_title_tv;
	
	private CommonTwoTask switchLoginTask;
	private GetBloodPressDataTask getBloodPressDataTask;
	
	/**
	 * mainId is the main account the app switches back to, and userId is the member whose data is
	 * shown here.
	 */
	private String mainId;
	private String userId;

	private HashMap<String, String> bpMap;

	/**
	 * Holds the lowest id at index 0 and the highest id at index 1 for userId's local records.
	 * They are sent as min_id and max_id.
	 */
	private int[] minMaxs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bpMap = new HashMap<>();
		setContentView(R.layout.activity_family_all);
		DisplayUtil.initSystemBar(FamilyAllActivity.this);
		mainId = GlobalValueManager.getInstance(FamilyAllActivity.this).getString(
				FamilyAllActivity.this, "key_main_id");
		userId = GlobalValueManager.getInstance(FamilyAllActivity.this).getString(
				FamilyAllActivity.this, "key_user_id");
		family_all_back_ib = (ImageButton) findViewById(R.id.family_all_back_ib);
		family_all_back_ib.setOnClickListener(this);
		
		family_record_bp_layout = (LinearLayout) findViewById(R.id.family_record_bp_layout);
		family_record_bp_layout.setOnClickListener(this);
		
		family_health_data_layout = (LinearLayout) findViewById(R.id.family_health_data_layout);
		family_health_data_layout.setOnClickListener(this);
		
		family_health_report_layout = (LinearLayout) findViewById(R.id.family_health_report_layout);
		family_health_report_layout.setOnClickListener(this);
		
		family_remind_layout = (LinearLayout) findViewById(R.id.family_remind_layout);
		family_remind_layout.setOnClickListener(this);
		
		family_case_layout = (LinearLayout) findViewById(R.id.family_case_layout);
		family_case_layout.setOnClickListener(this);
		
		family_drug_record_layout = (LinearLayout) findViewById(R.id.family_drug_record_layout);
		family_drug_record_layout.setOnClickListener(this);
		
		family_warning_setting_layout = (LinearLayout) findViewById(R.id.family_warning_setting_layout);
		family_warning_setting_layout.setOnClickListener(this);
		
		family_setting_layout = (LinearLayout) findViewById(R.id.family_setting_layout);
		family_setting_layout.setOnClickListener(this);
		
		family_title_tv = (TextView) findViewById(R.id.family_title_tv);
		family_title_tv.setText(getIntent().getStringExtra("name"));
		
		family_average_bp_tv = (TextView) findViewById(R.id.family_average_bp_tv);
		family_bp_level_tv = (TextView) findViewById(R.id.family_bp_level_tv);
		
		// userId must be a numeric string, because Integer.parseInt throws on a missing or
		// non-numeric value.
		minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(Integer.parseInt(userId));
		bpMap.clear();
		bpMap.put("max_id", minMaxs[1]+"");
		bpMap.put("min_id", minMaxs[0]+"");
		getBloodPressDataTask = new GetBloodPressDataTask(this, "getBloodPress", bpMap);
		getBloodPressDataTask.setCallback(FamilyAllActivity.this);
		// The fetch runs without a progress dialog, and the local average stays on screen until
		// new records arrive.
		getBloodPressDataTask.setShowProgressDialog(false);
		getBloodPressDataTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_all_back_ib:
			// Both keys carry mainId, so the request switches the session back to the main account
			// rather than to this member.
			HashMap<String, String> map = new HashMap<>();
			map.put("family_id", mainId);
			map.put("main_userId", mainId);
			switchLoginTask = new CommonTwoTask(FamilyAllActivity.this, "switchLoginUser", map);
			switchLoginTask.setCallback(this);
			switchLoginTask.setShowProgressDialog(true);
			switchLoginTask.execute();
			break;
		case R.id.family_record_bp_layout:
			startActivity(new Intent(FamilyAllActivity.this, ManualInputBloodPressureActivity.class));
			break;
		case R.id.family_health_data_layout:
			startActivity(new Intent(FamilyAllActivity.this, BpChartViewActivity.class));
			break;
		case R.id.family_health_report_layout:
			startActivity(new Intent(FamilyAllActivity.this, HealthReportActivity.class));
			break;
		case R.id.family_remind_layout:
			startActivity(new Intent(FamilyAllActivity.this, RemindManageActivity.class));
			break;
		case R.id.family_case_layout:
			startActivity(new Intent(FamilyAllActivity.this, CaseManagerActivity.class));
			break;
		case R.id.family_drug_record_layout:
			startActivity(new Intent(FamilyAllActivity.this, MedicManageActivity.class));
			break;
		case R.id.family_warning_setting_layout:
			startActivity(new Intent(FamilyAllActivity.this, WarningSettingActivity.class));
			break;
		case R.id.family_setting_layout:
			Intent intent = new Intent(FamilyAllActivity.this, FamilySettingActivity.class);
			intent.putExtra("friendId", userId);
			intent.putExtra("mainId", mainId);
			// Request code 1 pairs with onActivityResult, which shows the renamed member's "name"
			// when the settings screen returns RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		calAverageBp();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			family_title_tv.setText(data.getStringExtra("name"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Returning true consumes the back key, so the system does not close the screen. The
		// screen closes only after the switch request succeeds in onSuccess.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			HashMap<String, String> map = new HashMap<>();
			map.put("family_id", mainId);
			map.put("main_userId", mainId);
			switchLoginTask = new CommonTwoTask(FamilyAllActivity.this, "switchLoginUser", map);
			switchLoginTask.setCallback(this);
			switchLoginTask.setShowProgressDialog(true);
			switchLoginTask.execute();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void calAverageBp() {
		// The current time in seconds is converted to today's date string. It is then widened to
		// the " 00:00" and " 23:59" bounds, so only today's records for userId are averaged.
		String time = AESUtil.getDateToString(System.currentTimeMillis() / 1000);
		List<BloodPressInfo> list = DataBaseManager.getInstance(this).getBloodPressList(
				AESUtil.getStringToDates(time + " 00:00") + "", AESUtil.getStringToDates(time + " 23:59") + "",
				Integer.parseInt(userId));
		if (list != null && list.size() > 0) {
			// Sums are averaged with integer division. For example, readings of 120/80 and 131/85
			// give hp 251 and lp 165, which shows as 125/82.
			int hp = 0, lp = 0, rate = 0;
			for (int i = 0; i < list.size(); i++) {
				hp += Integer.parseInt(list.get(i).getHigh_press());
				lp += Integer.parseInt(list.get(i).getLow_press());
				rate += Integer.parseInt(list.get(i).getHeart_rate());
			}
			family_average_bp_tv.setText((hp / list.size()) + "/" + (lp / list.size()));
			// parse takes the diastolic average first and the systolic second. Levels 1 to 7 map
			// to the labels below, and any other value leaves levelName null.
			int level = AESUtil.parse((lp / list.size()), (hp / list.size()));
			String levelName = null;
			if (level == 4) {
				levelName = "低血压";
			} else if (level == 1) {
				levelName = "理想";
			} else if (level == 2) {
				levelName = "正常";
			} else if (level == 3) {
				levelName = "正常高";
			} else if (level == 5) {
				levelName = "轻度";
			} else if (level == 6) {
				levelName = "中度";
			} else if (level == 7) {
				levelName = "重度";
			}
			family_bp_level_tv.setText(levelName);
		} else {
			// With no readings today, the screen shows "0/0" and the "none" label instead of
			// dividing by zero.
			family_average_bp_tv.setText("0/0");
			family_bp_level_tv.setText("无");
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// CommonTwoTask here is only the account-switch request, and GetBloodPressDataTask is only
		// the record fetch.
		if (task instanceof CommonTwoTask) {
			GlobalValueManager.getInstance(this).setString(FamilyAllActivity.this, "key_user_id", mainId);
			finish();
		} else if (task instanceof GetBloodPressDataTask) {
			List<BloodPressInfo> list = getBloodPressDataTask.getBloodPressList();
			// Records are stored before recomputing, so fetched readings from today appear in the
			// average straight away.
			DataBaseManager.getInstance(FamilyAllActivity.this).addBloodPress(list);
			calAverageBp();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Only a failed switch is reported. A failed fetch leaves the average built from the local
		// database.
		if (task instanceof CommonTwoTask) {
			Toast.makeText(FamilyAllActivity.this, "切换账号失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
}
