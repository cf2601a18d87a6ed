/*
 * Gate screen before the group form, reading the stored login flag and id in onCreate or showing a
 * login dialog when not logged in. The create button calls "checkPointsForCreateGroup" with type 0
 * through a CommonTwoTask. A "0000" code with first_flag "1" opens CreateBpGroupActivity directly;
 * otherwise a two-button dialog asks about the points cost, and confirming repeats the call with
 * type 1 through a CommonTask. onSuccess and onFail tell the two calls apart by task class, so the
 * two tasks must keep distinct types.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;

import org.apache.thrift.TException;

public class CreatePreBpGroupActivity extends BaseActivity implements View.OnClickListener,SessionTask.Callback{
	private Button create_btn;
	private ImageButton back_ib;
	/**
	 * Stays null when onCreate takes the login-dialog branch.
	 */
	private String easemob_id;
	/**
	 * Separate task classes let onSuccess tell the first-time check (CommonTwoTask) from the paid
	 * creation request (CommonTask).
	 */
	private CommonTwoTask checkFirstTask;
	private CommonTask createTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_pre_bp_group);
		DisplayUtil.initSystemBar(this);
		create_btn = (Button)findViewById(R.id.create_btn);
		create_btn.setOnClickListener(this);
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		if(GlobalValueManager.getInstance(this).getBoolean(this,"key_is_login")){
			easemob_id = GlobalValueManager.getInstance(this).getString(this, "key_easemob_id");
		}else{
			userLoginDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.create_btn:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("easemob_id", easemob_id);
			// Type "0" asks the server whether this is a first, free group.
			map.put("type", "0");
			checkFirstTask = new CommonTwoTask(this, "checkPointsForCreateGroup", map);
			checkFirstTask.setCallback(this);
			checkFirstTask.setShowProgressDialog(true);
			checkFirstTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof CommonTwoTask){
			final CommonStruct cs = checkFirstTask.getCommonStruct();
			if(cs.getCode().equals("0000")){
				// first_flag "1" means the free first group: go straight to the form and close
				// this screen so back does not return here.
				if(cs.getCommonMap().get("first_flag").equals("1")){
					startActivity(new Intent(CreatePreBpGroupActivity.this,CreateBpGroupActivity.class));
					finish();
				}else{
					final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog,SimpleDialog.TYPE_TWO_BT);
					dialog.show();
					dialog.setMessage("友情提示：用户只有第一次创建群组是免费，现在你再次创建需要1000积分，是否继续创建？");
					dialog.bt_cancel.setText("取消");
					dialog.bt_confirm.setText("确定");
					dialog.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v==dialog.bt_cancel){
								dialog.dismiss();
							}else if(v==dialog.bt_confirm){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("easemob_id", easemob_id);
								// Type "1" is the paid request, sent only after the user confirms
								// the dialog.
								map.put("type", "1");
								createTask = new CommonTask(CreatePreBpGroupActivity.this, "checkPointsForCreateGroup", map);
								createTask.setCallback(CreatePreBpGroupActivity.this);
								createTask.setShowProgressDialog(true);
								createTask.execute();
								dialog.dismiss();
							}
						}
					});
				}
			}else{
				Toast.makeText(this, cs.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof CommonTask){
			final CommonStruct cs = createTask.getCommonStruct();
			// Any code other than "0000" shows the not-enough-points message whatever the server
			// returned; on success the form opens but this screen stays open.
			if(cs.getCode().equals("0000")){
				startActivity(new Intent(CreatePreBpGroupActivity.this,CreateBpGroupActivity.class));
			}else{
				Toast.makeText(this, "积分不足", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Thrift and AException errors show their message first; for either task, session expiry
		// shows the session_expired resource and other errors show the exception message.
		if(e instanceof TException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof CommonTwoTask){
			if(e instanceof SessionExpiredException){
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof CommonTask){
			if(e instanceof SessionExpiredException){
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
