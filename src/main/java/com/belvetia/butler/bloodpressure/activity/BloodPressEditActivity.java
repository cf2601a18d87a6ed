/*
 * Shows one stored blood-pressure reading in editable fields and lets the user delete it or save
 * changes through server tasks, then mirrors the result in the local database. onCreate fills the
 * form from the BloodPressInfo passed in the launching intent. delete asks for confirmation and
 * then starts a CommonTask, while edit validates the input, recomputes the level and starts a
 * CommonTwoTask. Both tasks report to onSuccess and onFail, which tell the two operations apart by
 * task class, and the screen closes after a successful delete or save.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class BloodPressEditActivity extends BaseActivity implements SessionTask.Callback {

	/**
	 * Reading being edited, taken from the intent; edit writes the new values into this same
	 * object, which is what the local database update in onSuccess stores.
	 */
	private BloodPressInfo bpInfo;
	private EditText hpEt, lpEt, hrEt, weightEt,remartEt;
	private TextView dateTv;
	private CommonTask deleteBloodPressTask;
	private CommonTwoTask editBloodPressureDataTask;
	/**
	 * Record id saved at creation, so edit and the local-existence check both use the id the
	 * screen was opened with.
	 */
	private int id;
	private long time;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_press_edit);
		DisplayUtil.initSystemBar(this);
		// The caller must put a BloodPressInfo under the "bpInfo" extra, because every following
		// line dereferences it.
		bpInfo = (BloodPressInfo) getIntent().getSerializableExtra("bpInfo");
		// The user id scopes the local database delete and update to the signed-in user's rows.
		user_id = GlobalValueManager.getInstance(this).getString(this,
				"key_user_id");

		id = bpInfo.getId();
		time = AESUtil.getStringToDates(bpInfo.getTime());

		hpEt = (EditText) findViewById(R.id.hp_et);
		hpEt.setText(bpInfo.getHigh_press());
		lpEt = (EditText) findViewById(R.id.lp_et);
		lpEt.setText(bpInfo.getLow_press());
		hrEt = (EditText) findViewById(R.id.hr_et);
		hrEt.setText(bpInfo.getHeart_rate());
		weightEt = (EditText) findViewById(R.id.weight_et);
		weightEt.setText(bpInfo.getWeight());
		remartEt = (EditText) findViewById(R.id.et_remark);
		remartEt.setText(bpInfo.getRemark());

		dateTv = (TextView) findViewById(R.id.dateTv);

		// The stored time string is parsed as a number here, so it must hold digits only for the
		// date label to render.
		dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(bpInfo
				.getTime())));
	}


	public void finish(View view){
		finish();
	}

	public void delete(View view) {

		// The delete request is built only after the user confirms, so cancelling the dialog sends
		// nothing.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<Integer> idList = new ArrayList<Integer>();
				idList.add(bpInfo.getId());

				HashMap<String, String> map = new HashMap<String, String>();
				// The server identifies the record by "data_id", sent as the decimal string of the
				// reading's id.
				map.put("data_id", "" + bpInfo.getId());

				deleteBloodPressTask = new CommonTask(BloodPressEditActivity.this,
						"deleteBloodPressData", map);
				deleteBloodPressTask.setCallback(BloodPressEditActivity.this);
				// The progress dialog stays up while the request runs; the outcome arrives in
				// onSuccess or onFail as a CommonTask.
				deleteBloodPressTask.setShowProgressDialog(true);
				deleteBloodPressTask.execute();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title_hint));
		builder.setMessage("确定要删除该数据？");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public void edit(View view) {

		bpInfo.setId(id);
		bpInfo.setTime(bpInfo.getTime());
		// Checks run in order and stop at the first failure with one toast: systolic 30–300,
		// diastolic 30–300, systolic strictly above diastolic, then heart rate 0–300. Equal
		// pressures, such as 120/120, are rejected.
		if(hpEt.getText().length()>0){
			int hb = Integer.parseInt(hpEt.getText().toString());
			if(hb<=300&&hb>=30){
				bpInfo.setHigh_press(hpEt.getText().toString());
				if(lpEt.getText().length()>0){
					int lb = Integer.parseInt(lpEt.getText().toString());
					if(lb<=300&&lb>=30){
						bpInfo.setLow_press(lpEt.getText().toString());
						if(Integer.parseInt(hpEt.getText().toString())<=Integer.parseInt(lpEt.getText().toString())){
							Toast.makeText(this, "低压不能高于高压", Toast.LENGTH_SHORT).show();
						}else{
							if(hrEt.getText().length()>0){
								long hr = Long.parseLong(hrEt.getText().toString());
								if(hr<=300&&hr>=0){
									bpInfo.setHeart_rate(hrEt.getText().toString());
									// The level is recomputed from the validated pressures, so it
									// always matches the values sent.
									bpInfo.setLevel(""+parse(Integer.parseInt(bpInfo.getLow_press()),Integer.parseInt(bpInfo.getHigh_press())));
									bpInfo.setWeight(weightEt.getText().toString());
									bpInfo.setRemark(remartEt.getText().toString());
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("data_id", "" + bpInfo.getId());
									map.put("high_press",bpInfo.getHigh_press());
									map.put("low_press",bpInfo.getLow_press());
									map.put("heart_rate",bpInfo.getHeart_rate());
									map.put("remark",""+bpInfo.getRemark());
									map.put("level",bpInfo.getLevel());
									// Missing data type or device number are sent as "0" rather
									// than left out of the request.
									map.put("data_type",bpInfo.getData_type()==null?"0":bpInfo.getData_type());
									map.put("device_no",bpInfo.getDevice_no()==null?"0":bpInfo.getDevice_no());
									map.put("weight",""+bpInfo.getWeight());
									map.put("time", bpInfo.getTime());
									System.out.println("----------->"+bpInfo.toString());
									editBloodPressureDataTask = new CommonTwoTask(this,
											"modifyBloodPressData", map);
									editBloodPressureDataTask.setCallback(this);
									editBloodPressureDataTask.setShowProgressDialog(true);
									editBloodPressureDataTask.execute();
								}else{
									Toast.makeText(this, "心率数值不正确", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(this, "心率不能为空", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(this, "血压数据应在30至300之间", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(this, "低压数据不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "血压数据应在30至300之间", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "高压数据不能为空", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Maps each pressure to a band code and returns the larger code. Systolic bands: below 90 is
	 * 4, 90–119 is 1, 120–129 is 2, 130–139 is 3, 140–159 is 5, 160–179 is 6, otherwise 7.
	 * Diastolic bands: below 60 is 4, 60–79 is 1, 80–84 is 2, 85–89 is 3, 90–99 is 5, 100–109 is
	 * 6, otherwise 7. Example: 135/92 gives 3 and 5, so it returns 5. Because 4 is compared as a
	 * number, 125/55 gives 2 and 4 and returns 4.
	 */
	private int parse(int low_press,int high_press) {
		
		int high_level = (high_press < 90 ) ? 4 : ((high_press >= 90 && high_press<120) ? 1 : (
				(high_press >= 120 &&  high_press < 130) ? 2 : (
						(high_press >= 130 && high_press < 140) ? 3 : (
								(high_press >= 140 && high_press < 160) ? 5 :
									((high_press >= 160 && high_press < 180) ? 6 : 7))))) ;
		//2 (120-130, 80-84, 正常高值), 3 (130-139, 85-89, high normal)
		//4 (< 90, < 60, 低血压), 5(140-159, 90-99, stage1 高血压)
		//6(160-179, 100-109, stage2 高血压) , 7 (>= 180, >= 110, stage 3 高血压)
		int low_level = (low_press < 60 ) ? 4  : (((low_press >= 60) && (low_press < 80)) ? 1 : (
				(low_press >= 80 && low_press < 85) ? 2 : (
						(low_press >= 85 && low_press < 90) ? 3 : (
								(low_press >= 90 && low_press < 100) ? 5 :
									((low_press >= 100 && low_press < 110) ? 6 : 7)  ) ) ) );
		return (high_level > low_level) ? high_level : low_level;
	}


	@Override
	public void onSuccess(SessionTask task) {
		// CommonTask here can only be the delete request, so the local copy is removed and the
		// screen closes.
		if (task instanceof CommonTask) {

			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

			DataBaseManager.getInstance(this).deleteBloodPress(bpInfo.getId(),
					user_id);

			finish();
		}else if(task instanceof CommonTwoTask){
			CommonStruct cs = editBloodPressureDataTask.getCommonStruct();
			// Only code "0000" counts as a saved edit; any other code keeps the screen open with a
			// failure toast.
			if(cs.getCode().equals("0000")){
				// The local row is updated only if it already exists, so an edit never inserts a
				// new local record.
				if (DataBaseManager.getInstance(this).findBpExist(id, user_id)) {
					DataBaseManager.getInstance(this).updateBloodPress(bpInfo, user_id);
				}
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Thrift and AException errors are checked first for both tasks, so their messages win
		// over the session handling below.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// A not-logged-in error prompts for login instead of showing the message.
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof CommonTwoTask){
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
