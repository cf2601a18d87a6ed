/*
 * Reads and saves four alert toggles for the user whose id is stored under "key_main_id", through
 * a CommonTwoTask that calls "operateAlert". operWarnSetting(4) runs on start to fetch the
 * settings. Each toggle change calls operWarnSetting(3), which sends the current state of all four
 * toggles. mType holds the type of the latest call, and onSuccess uses it to choose between
 * copying the returned values into the toggles (4) and showing a confirmation toast (3). Failures
 * are split into session-expired, not-logged-in and other cases.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public class WarningSettingActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback{
	
	private ImageButton backIb;
	private ToggleButton tb_pressure_pulse;
	private ToggleButton tb_setting_warn_bloodpress;
	private ToggleButton tb_weekreport_remine;
	private ToggleButton tb_monthreport_remine;
	private String mainId;
	private CommonTwoTask mOperateAlertTask;
	/**
	 * One map is reused for every request and is cleared before it is filled again.
	 */
	private HashMap<String, String> map = new HashMap<>();
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_setting);
		DisplayUtil.initSystemBar(this);
		mainId = GlobalValueManager.getInstance(this).getString(this, "key_main_id");
		initView();
	}

	private void initView(){
		backIb = (ImageButton) findViewById(R.id.warning_setting_back_ib);
		backIb.setOnClickListener(this);
		tb_setting_warn_bloodpress = (ToggleButton)findViewById(R.id.tb_setting_warn_bloodpress);
		tb_pressure_pulse = (ToggleButton) findViewById(R.id.tb_pressure_pulse);
		tb_weekreport_remine = (ToggleButton) findViewById(R.id.tb_weekreport_remine);
		tb_monthreport_remine = (ToggleButton) findViewById(R.id.tb_monthreport_remine);
		// The fetch starts before any listeners are attached, so building the request does not
		// itself trigger a save.
		operWarnSetting(4);
		tb_setting_warn_bloodpress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				operWarnSetting(3);
			}
		});
		
		tb_pressure_pulse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				operWarnSetting(3);
			}
		});
		
		tb_weekreport_remine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				operWarnSetting(3);
			}
		});
		
		tb_monthreport_remine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				operWarnSetting(3);
			}
		});
	}
	
	private void operWarnSetting(int type){
		mType = type;
		// At most one request runs at a time; a call made while the task is RUNNING sends nothing.
		if (mOperateAlertTask == null
				|| mOperateAlertTask.getStatus() != AsyncTask.Status.RUNNING) {
			map.clear();
			// Every toggle is sent as "1" when checked and "0" otherwise, so all four switches on
			// gives blood=1, blood_distance=1, report_week=1 and report_month=1.
			map.put("blood", tb_setting_warn_bloodpress.isChecked()?"1":"0");
			map.put("blood_distance", tb_pressure_pulse.isChecked()?"1":"0");
			map.put("report_week", tb_weekreport_remine.isChecked()?"1":"0");
			map.put("report_month", tb_monthreport_remine.isChecked()?"1":"0");
			// type goes out as text, "4" for the fetch or "3" for a save, and is sent together
			// with the user id read in onCreate.
			map.put("type", ""+type);
			map.put("main_userId", mainId);
			mOperateAlertTask = new CommonTwoTask(this, "operateAlert", map);
			mOperateAlertTask.setCallback(this);
			mOperateAlertTask.setShowProgressDialog(true);
			mOperateAlertTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
        // Only the back button is handled here; the toggles report through their own listeners.
        switch(v.getId()){
        case R.id.warning_setting_back_ib:
        	finish();
        	break;
        }
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof CommonTwoTask){
			if(mType == 4){
				// The result is read from mOperateAlertTask, the latest task, rather than from the
				// task parameter. The returned map must contain all four keys.
				Map<String, String> commonMap = mOperateAlertTask.getCommonStruct().getCommonMap();
				// Only the exact string "1" turns a toggle on; any other value turns it off.
				tb_setting_warn_bloodpress.setChecked(commonMap.get("blood").equals("1")?true:false);
				tb_pressure_pulse.setChecked(commonMap.get("blood_distance").equals("1")?true:false);
				tb_weekreport_remine.setChecked(commonMap.get("report_week").equals("1")?true:false);
				tb_monthreport_remine.setChecked(commonMap.get("report_month").equals("1")?true:false);
			}else if(mType == 3){
				// A save that succeeds shows a short "modified successfully" toast; the toggles
				// already show the saved state.
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// An expired session shows a toast, a user who is not logged in is handed to
		// userLoginDialog, and any other exception shows a generic failure toast.
		if(e instanceof SessionExpiredException){
			Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
		}else if(e instanceof UserNotLoginException){
			userLoginDialog();
		}else{
			Toast.makeText(this, "设置预警提醒失败", Toast.LENGTH_SHORT).show();
		}
	}

}
