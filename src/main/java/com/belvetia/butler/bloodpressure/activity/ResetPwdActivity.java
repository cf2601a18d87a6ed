/*
 * Final step of resetting a password by phone. It takes the phone number and verification code
 * from the launching intent and validates the new password, which is typed twice. It then submits
 * phone, password and code through ChangeByPhoneNumberTask. Each validation failure shows its own
 * toast and stops there. The task callbacks either report success and close the screen, or map the
 * exception type to an error message.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.task.ChangeByPhoneNumberTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

public class ResetPwdActivity extends BaseActivity implements SessionTask.Callback {

	private EditText resetPwdEt, confirmPwdEt;
	private Button commitBtn;
	private String phone, code;
	private ChangeByPhoneNumberTask changeByPhoneTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		
		resetPwdEt = (EditText) findViewById(R.id.reset_pwd_et);
		confirmPwdEt = (EditText) findViewById(R.id.reset_pwd_confirm_pwd_et);
		commitBtn = (Button) findViewById(R.id.reset_pwd_commit_btn);
		
		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				commit();
				
			}
		});
		
	}
	
	/**
	 * 取消
	 * @param view
	 */
	public void finish(View view) {
		
		finish();
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty, then length outside 6 to 20
	 * inclusive, then mismatch with the confirmation. For example, a 5-character password is
	 * rejected for length even if both fields match, while a 6-character one goes on to the
	 * equality check.
	 */
	private void commit() {
		
		String newpassword = resetPwdEt.getText().toString();
		String confirmPwd = confirmPwdEt.getText().toString();
		
		String text = null;
		
		if(TextUtils.isEmpty(newpassword)) {
			
			text = getString(R.string.account_pwd_not_null);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			
		} else if(newpassword.length() < 6 || newpassword.length() > 20) {
			
			text = getString(R.string.account_register_password_length_error);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			
		} else {
			
			// An empty confirmation cannot pass here, because the new password is already known to
			// be at least 6 characters.
			if(!newpassword.equals(confirmPwd)) {
				
				Toast.makeText(this, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
				
			} else {
				// The code from the previous screen is sent unchanged together with the new
				// password.
				changeByPhoneTask = new ChangeByPhoneNumberTask(this, phone, newpassword, code);
				
				changeByPhoneTask.setCallback(this);
				changeByPhoneTask.setShowProgressDialog(true);
				
				changeByPhoneTask.execute();
			}
			
		}
		
	}

	public void onSuccess(SessionTask task) {
		
		if(task instanceof ChangeByPhoneNumberTask) {
			
			Toast.makeText(this, R.string.update_pwd_success, Toast.LENGTH_SHORT).show();
			
			// The screen closes only on success, so after a failure the fields stay filled and the
			// user can retry.
			finish();
		}
		
	}

	public void onFail(SessionTask task, Exception e) {
		
		if(task instanceof ChangeByPhoneNumberTask) {
			
			// The generic failure text is the default; only the two exception types below replace
			// it.
			String text = getString(R.string.update_pwd_failed);
			
			if(e instanceof DuplicateUsernameException) {
				
				text = getString(R.string.account_register_fail_duplicateusername);
			
			} else if(e instanceof InvalidIdentifyingCodeException) {
				
				text = getString(R.string.account_register_fail_invalidIdentifyingCode);
			}
			
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	
}
