/*
 * Sends a verification code to a phone number, then passes the number and the typed code to
 * ResetPwdActivity. Pressing the code button validates the number, starts GetPhoneCodeTask if none
 * is running, and starts a one-second countdown on the shared Timer that keeps the button
 * disabled. onFail ends the countdown early by zeroing time, and onDestroy cancels the Timer so no
 * ticks fire after the screen is gone.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.task.GetPhoneCodeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.Timer;
import java.util.TimerTask;

public class FindPwdActivity extends BaseActivity implements
		View.OnClickListener,SessionTask.Callback {
	private EditText accountEt;
	private EditText getVerifyCodeEt;
	private Button getVerifyCodeBtn;
	private Button sureBtn;
	/**
	 * Seconds left in the resend countdown; at 0 or below, the next tick ends the countdown.
	 */
	private int time = 120;
	private Timer timer = new Timer();
	private TimerTask task;
	private String phoneNum;
	private GetPhoneCodeTask mPhoneTask;

	/**
	 * Accepts 11 characters: '1', one digit of 3, 4, 5 or 8, then nine digits.
	 */
	private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		accountEt = (EditText) findViewById(R.id.find_account_et);
		getVerifyCodeEt = (EditText) findViewById(R.id.get_identifying_code_et);

		getVerifyCodeBtn = (Button) findViewById(R.id.get_identifying_code_btn);
		getVerifyCodeBtn.setOnClickListener(this);

		sureBtn = (Button) findViewById(R.id.find_btn);
		sureBtn.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_identifying_code_btn:
			phoneNum = accountEt.getText().toString();
			if (!isValidPhone(phoneNum)) {
				String message = getString(R.string.account_user_name_is_wrong);
				Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The button is disabled before the request so a second tap cannot start another
			// countdown; only the countdown turns it back on.
			getVerifyCodeBtn.setEnabled(false);
			if (mPhoneTask == null
					|| mPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
				mPhoneTask = new GetPhoneCodeTask(
						FindPwdActivity.this, phoneNum, 3);
				mPhoneTask.setCallback(FindPwdActivity.this);
				mPhoneTask.setShowProgressDialog(true);
				mPhoneTask.execute();
			}
			// Each tick runs on the Timer's own thread, so the button changes are posted to the UI
			// thread through runOnUiThread.
			task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (time <= 0) {
								getVerifyCodeBtn.setEnabled(true);
								getVerifyCodeBtn.setText("获取验证码");
								task.cancel();
							} else {
								getVerifyCodeBtn.setText("" + time);
							}
							time--;
						}
					});

				}
			};
			time = 120;
			// The first tick fires at once. The button shows 120, 119, ... down to 1, and the tick
			// after that sees 0, re-enables the button and cancels the task, about 121 seconds
			// after the tap.
			timer.schedule(task, 0, 1000);
			break;

		case R.id.find_btn:
			findPwd();
			break;
		}
	}

	private void findPwd() {
		String phone = accountEt.getText().toString();
		String code = getVerifyCodeEt.getText().toString();
		String message = null;

		if (!isValidPhone(phone)) {
			message = getString(R.string.account_user_name_is_wrong);
		} else if (TextUtils.isEmpty(code)) {
			message = "验证码不能为空";
		} else {
			// The code is not checked here; it goes to ResetPwdActivity with the phone number, and
			// this screen finishes so Back does not return to it.
			Intent intent = new Intent(FindPwdActivity.this,
					ResetPwdActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			startActivity(intent);
			finish();
			return;
		}
		// 输入有误，显示错误提示
		if (message != null) {
			Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean isValidPhone(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		} else {
			return phoneNum.matches(PHONE_PATTERN);
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetPhoneCodeTask) {
			Toast.makeText(FindPwdActivity.this,
					"验证码发送成功，请查收", Toast.LENGTH_SHORT).show();
			// The countdown keeps running, so the button stays disabled until it reaches 0.
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetPhoneCodeTask) {
			if (e instanceof DuplicateUsernameException) {
				Toast.makeText(FindPwdActivity.this,
						"发送验证码失败,用户名已存在", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FindPwdActivity.this, "验证码发送失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
			// Zeroing time makes the next tick restore the button, so the user can ask for a code
			// again right away.
			time = 0;
		}
	}
}
