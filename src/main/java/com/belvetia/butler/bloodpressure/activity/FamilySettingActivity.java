/*
 * Sets a nickname for one relative. It takes mainId and friendId from the starting intent and
 * sends them with the typed name as a "setRelativesPetName" request. On success it returns the
 * name to the caller as a RESULT_OK result and closes. Failures only show a toast and leave the
 * screen open for another try.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;

import java.util.HashMap;

import org.apache.thrift.TException;

public class FamilySettingActivity  extends BaseActivity implements View.OnClickListener, SessionTask.Callback{
	
	private ImageButton backIb;
	private EditText nickNameEt;
	private Button saveBtn;
	
	private CommonTwoTask setFamilyNickNameTask;
	
	/**所属Main的id*/
	private String mainUserId;
	private String friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_setting);
		// Both extras come from whoever started this screen. A missing extra becomes null and is
		// put into the request map as null.
		mainUserId = getIntent().getStringExtra("mainId");
		friendId = getIntent().getStringExtra("friendId");
		
		backIb = (ImageButton) findViewById(R.id.family_setting_back_ib);
		backIb.setOnClickListener(this);
		
		nickNameEt = (EditText) findViewById(R.id.family_nick_name_et);
		
		saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.family_setting_back_ib:
			finish();
			break;
		
		case R.id.btn_save:
			String nickNameStr = nickNameEt.getText().toString();
			// Only a completely empty field is rejected; a name made of spaces passes.
			if(nickNameStr.length() <= 0){
				Toast.makeText(FamilySettingActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String,String>map = new HashMap<String,String>();
			map.put("family_id", friendId);
			map.put("main_userId", mainUserId);
			map.put("pet_name", nickNameStr);
			setFamilyNickNameTask = new CommonTwoTask(FamilySettingActivity.this, "setRelativesPetName", map);
			setFamilyNickNameTask.setCallback(FamilySettingActivity.this);
			setFamilyNickNameTask.setShowProgressDialog(true);
			setFamilyNickNameTask.execute();
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask sessionTask) {
		if(sessionTask instanceof CommonTwoTask){
			Toast.makeText(FamilySettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(FamilySettingActivity.this, FamilyAllActivity.class);
			// The result carries the text box's content as read at success time, under the key
			// "name" that FamilyManagerActivity also uses for the next screen.
			intent.putExtra("name", nickNameEt.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFail(SessionTask sessionTask, Exception excp) {
		// Thrift and AException errors show their own message. A CommonTwoTask failure shows a
		// fixed text for session expiry and the raw message otherwise.
		if (excp instanceof TException) {
			Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (excp instanceof AException) {
			Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (sessionTask instanceof CommonTwoTask) {
			if (excp instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
