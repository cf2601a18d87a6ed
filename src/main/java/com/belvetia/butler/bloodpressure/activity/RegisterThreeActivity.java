/*
 * Final registration step: it takes the phone number, verification code and invite code from the
 * intent, asks for a password, and registers through RegisterByPhoneTask. sure validates the
 * password and starts the task with this activity as callback. On success the code shows toasts
 * and returns to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. On failure two known exception types
 * get specific messages.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.task.RegisterByPhoneTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.CustomToast;

public class RegisterThreeActivity extends BaseActivity implements SessionTask.Callback {

	private EditText pwdEt;
	private String phoneNum;
	private String code;
	private String invite_code;
	private RegisterByPhoneTask registerByPhoneTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_three);
		// Missing extras come back as null and are passed to the task without checks.
		phoneNum = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		invite_code = getIntent().getStringExtra("invite_code");
		pwdEt = (EditText) findViewById(R.id.register_pwd_et);
	}

	public void finish(View view) {
		finish();
	}

	public void sure(View view) {
		// Length checks use the trimmed text, and that trimmed text is what gets registered.
		String password = pwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			String message = getString(R.string.account_pwd_not_null);
			Toast.makeText(RegisterThreeActivity.this, message, Toast.LENGTH_SHORT).show();
			return;
		}

		// Accepts 6 to 18 characters inclusive, e.g. 5 and 19 are rejected while 6 and 18 pass.
		if (password.length() < 6 || password.length() > 18) {
			String message = getString(R.string.account_register_password_length_error);
			Toast.makeText(RegisterThreeActivity.this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		registerByPhoneTask = new RegisterByPhoneTask(RegisterThreeActivity.this, phoneNum, password, code, invite_code);
		registerByPhoneTask.setCallback(this);
		registerByPhoneTask.setShowProgressDialog(true);
		registerByPhoneTask.execute();
	}
	public void onSuccess(SessionTask task) {
		if (task instanceof RegisterByPhoneTask) {			
			Toast.makeText(RegisterThreeActivity.this, R.string.account_register_success, Toast.LENGTH_SHORT).show();			
			Intent intent = new Intent(RegisterThreeActivity.this, LoginActivity.class);
			// If a LoginActivity is already in the task's back stack, the activities above it are
			// cleared and it is brought to the front.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This fixed points message is shown without reading anything from the task's
			// response.
			CustomToast.makeTaost(RegisterThreeActivity.this, "获得50积分");
			startActivity(intent);
			finish();
		}
	}

	public void onFail(SessionTask task, Exception e) {
		if (task instanceof RegisterByPhoneTask) {
			// The generic message is the default, and it is replaced only for a duplicate username
			// or an invalid verification code.
			String message = getString(R.string.account_register_fail);
			if (e instanceof DuplicateUsernameException) {
				message = getString(R.string.account_register_fail_duplicateusername);
			} else if (e instanceof InvalidIdentifyingCodeException) {
				message = getString(R.string.account_register_fail_invalidIdentifyingCode);
			}
			Toast.makeText(RegisterThreeActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

}
