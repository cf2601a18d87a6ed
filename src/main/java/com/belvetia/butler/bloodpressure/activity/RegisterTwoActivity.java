/*
 * Second registration step. It reads the phone number from the launching intent and requests an
 * SMS verification code for it through GetPhoneCodeTask. It then forwards the phone, the entered
 * code and the invite code to RegisterThreeActivity. Requesting a code disables the button and
 * starts a once-per-second countdown on the shared timer, which re-enables the button after about
 * 120 seconds. onFail cuts the countdown short by zeroing the counter, and onDestroy cancels the
 * timer so no tick touches views after the activity is gone.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class RegisterTwoActivity extends BaseActivity implements SessionTask.Callback{
	
	private EditText codeEt;
	private String phoneNum;
	private Button getVerifyCodeBtn;
	private GetPhoneCodeTask mPhoneTask;
	private Timer timer = new Timer();
	private EditText invite_code_et;
	/*120秒*/
	private int time = 120;
	/**
	 * Holds the latest countdown task; the UI-thread runnable cancels through this field, so it
	 * stops the most recently scheduled countdown.
	 */
	private TimerTask task;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		
		phoneNum = this.getIntent().getStringExtra("phone");
		
		getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
		codeEt = (EditText) findViewById(R.id.verify_code_et);
		invite_code_et = (EditText)findViewById(R.id.invite_code_et);
	}
	
	/**
	 * 下一步
	 * @param view
	 */
	public void next(View view) {
		
		// Only emptiness after trimming is checked here; the untrimmed text is what gets
		// forwarded.
		String code = codeEt.getText().toString();
		
		/*是否为空*/
		if (code.trim().length() <= 0) {
			
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			
		} else {
			
			Intent intent = new Intent(this, RegisterThreeActivity.class);
			
			intent.putExtra("phone", phoneNum);
			intent.putExtra("code", code);
			intent.putExtra("invite_code", invite_code_et.getText().toString());
			
			startActivity(intent);
		
		}
		
	}
	
	/**
	 * 关闭当前界面
	 * @param view
	 */
	public void finish(View view) {
		
		finish();
	}
	
	/**
	 * 获取验证码
	 * @param view
	 */
	public void getVerifyCode(View view) {
		
		getVerifyCodeBtn.setEnabled(false);
		
		// A new request is sent only when no earlier one is still running, but the countdown below
		// is scheduled either way.
		if (mPhoneTask == null || mPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
			
			mPhoneTask = new GetPhoneCodeTask(this, phoneNum, 1);
			
			mPhoneTask.setCallback(this);
			mPhoneTask.setShowProgressDialog(true);
			mPhoneTask.execute();
		}
		
		task = new TimerTask() {
			
			public void run() {
				
				// Each tick moves to the UI thread to touch the button. Starting from 120, the
				// ticks show 120, 119 down to 1, then at 0 re-enable the button and cancel, which
				// makes 121 ticks one second apart.
				runOnUiThread(new Runnable() {
					
					public void run() {
						
						if (time <= 0) {
							getVerifyCodeBtn.setEnabled(true);
							getVerifyCodeBtn.setText("获取验证码");
							
							task.cancel();
							
						} else {
							getVerifyCodeBtn.setText(time + "");
						}
						// Decrements after the check, so time is -1 after cancelling;
						// getVerifyCode resets it before the next countdown.
						time--;
						
					}
				});
				
			}
		};
		
		// Reset before scheduling because a delay of 0 runs the first tick at once.
		time = 120;
		timer.schedule(task, 0, 1000);
		
	}

	public void onSuccess(SessionTask task) {
		
		if(task instanceof GetPhoneCodeTask) {
			
			Toast.makeText(this, "验证码发送成功，请查收", Toast.LENGTH_SHORT).show();
			// The countdown keeps running, so the button stays disabled until it reaches 0.
			
		}
		
	}

	public void onFail(SessionTask task, Exception e) {
		
		if (e instanceof DuplicateUsernameException) {
			
			Toast.makeText(this, "发送验证码失败,用户名已存在", Toast.LENGTH_SHORT).show();
	
		} else {
			
			Toast.makeText(this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
		
		// Forces the next tick into the time <= 0 branch, so the button is re-enabled within a
		// second instead of after the full countdown.
		time = 0;
	}
	
	@Override
	protected void onDestroy() {
		
		timer.cancel();
		super.onDestroy();
	}
	
}
