/*
 * Registers an account by phone number in two steps: one button requests a verification code and
 * starts a 120-second countdown on itself, then the register button checks phone, code and
 * password and sends all three. Both requests are SessionTask subclasses with this activity as
 * their callback, so onSuccess and onFail tell them apart with instanceof. The time field is
 * shared by the Timer thread and the UI thread, but each tick posts its work with runOnUiThread,
 * so time and the button are only touched on the UI thread. onFail sets time to 0 so the next tick
 * re-enables the button.
 */
package com.belvetia.BloodPressure.ui.activity.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.GetPhoneCodeTask;
import com.belvetia.BloodPressure.task.RegisterByPhoneTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements SessionTask.Callback {

	private EditText etPhone, etPassword;
	private Button btnBack, btnRegister, code;
	private RegisterByPhoneTask mRegisterTask;
	private LinearLayout linear;
	private EditText etCode;
	private TimerTask task;
	/**
	 * Seconds left in the verification-code countdown; set to 120 for each request and decremented
	 * once per tick.
	 */
	private int time = 120;
	/**
	 * One Timer serves the whole activity; onDestroy cancels it so no tick reaches the views after
	 * the activity is gone.
	 */
	private Timer timer = new Timer();
	private GetPhoneCodeTask mPhoneTask;
	private String phone = "";
	/**
	 * Exactly eleven digits: a 1, then one of 3, 4, 5 or 8, then nine digits. String.matches needs
	 * the whole input to match, so 13812345678 passes, while 12812345678 and any twelve-digit
	 * number fail.
	 */
	private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";

	@Override
	protected int getLayout() {
		return R.layout.activity_register;
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		etCode = (EditText) findViewById(R.id.et_verification_code);
		code = (Button) findViewById(R.id.btn_get_verification_code);
		code.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnBack.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		linear = (LinearLayout) findViewById(R.id.linearlayout);
		// Touching the layout background takes focus from the text fields and hides the keyboard;
		// returning false lets the touch carry on to other handlers.
		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFocus();
				return false;
			}
		});
	}

	private void hideFocus() {
		// The layout has to be focusable in touch mode before requestFocus can pull focus away
		// from an EditText.
		linear.setFocusableInTouchMode(true);
		linear.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideFocus();
		if (v == btnBack) {
			finish();
		} else if (v == btnRegister) {
			register();
		} else if (v == code) {
			phone = etPhone.getText().toString();
			if (!isValidPhone(phone)) {
				String message = getString(R.string.account_register_email_invalid);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled before the request so it can't be pressed again while the countdown runs;
			// only the countdown reaching zero enables it again.
			code.setEnabled(false);
			// A new code request starts only when no earlier one is still running, but the
			// countdown below is started either way.
			if (mPhoneTask == null
					|| mPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
				mPhoneTask = new GetPhoneCodeTask(this, phone);
				mPhoneTask.setCallback(this);
				mPhoneTask.setShowProgressDialog(true);
				mPhoneTask.execute();
			}

			task = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							// At zero the label goes back to the prompt text and the task cancels
							// itself; otherwise the label shows the seconds left, 120, 119 and so
							// on down to 1.
							if (time <= 0) {
								code.setEnabled(true);
								code.setText("获取验证码");
								task.cancel();
							} else {
								code.setText("" + time);
							}
							time--;
						}
					});
				}
			};

			time = 120;
			// Delay 0 and period 1000 ms: the first tick shows 120 at once, and the button comes
			// back on the 121st tick, about two minutes later.
			timer.schedule(task, 0, 1000);
		}
		// Runs on every click, including back and register, and hides the keyboard for all three
		// fields.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0); // 强制隐藏键盘
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
		}
	}

	private void register() {
		String phone = etPhone.getText().toString();
		String password = etPassword.getText().toString();
		String code = etCode.getText().toString();

		// Checks run in this order and only the first failing one shows a toast: phone format,
		// empty code, empty password, then length. The length must be 6 to 20 characters
		// inclusive, so 5 is refused and 20 accepted.
		if (!isValidPhone(phone)) {
			String message = getString(R.string.account_register_email_invalid);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			String message = "验证码不能为空";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			String message = getString(R.string.account_register_password_empty);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 20) {
			String message = getString(R.string.account_register_password_length_error);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {

			mRegisterTask = new RegisterByPhoneTask(this, phone, password, code);
			mRegisterTask.setCallback(this);
			mRegisterTask.setShowProgressDialog(true);
			mRegisterTask.execute();
		}
	}

	/**
	 * A successful registration returns RESULT_OK to the caller and closes; a successful code
	 * request only shows a toast and leaves the countdown running.
	 */
	@Override
	public void onSuccess(SessionTask task) {

		if (task instanceof RegisterByPhoneTask) {
			String message = getString(R.string.account_register_success);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else if (task instanceof GetPhoneCodeTask) {
			Toast.makeText(this, "验证码发送成功，请查收", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {

		// The generic failure text is replaced when the exception type names the cause: a
		// duplicate user name or a wrong verification code.
		if (task instanceof RegisterByPhoneTask) {
			String message = getString(R.string.account_register_fail);
			if (e instanceof DuplicateUsernameException) {
				message = getString(R.string.account_register_fail_duplicateusername);
			} else if (e instanceof InvalidIdentifyingCodeException) {
				message = getString(R.string.account_register_fail_invalidIdentifyingCode);
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetPhoneCodeTask) {
			if (e instanceof DuplicateUsernameException) {
				Toast.makeText(this, "发送验证码失败,用户名已存在", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
			// With time at 0, the next countdown tick restores the button, so the user can ask for
			// a new code right after a failed send.
			time = 0;
		}
	}

	/**
	 * Null or empty text is rejected before the pattern is tried.
	 */
	private boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone))
			return false;
		return phone.matches(PHONE_PATTERN);
	}
}
