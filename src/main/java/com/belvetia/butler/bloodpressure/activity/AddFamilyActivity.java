/*
 * Lets the user enter a mobile number and send a friend request to it. confirm hides the keyboard,
 * checks that the number is non-empty and matches PHONE_PATTERN, then starts an ApplyFriendTask.
 * The task reports back through onSuccess, which closes the screen, or through onFail, which shows
 * a message or a login dialog. Touching the root layout or leaving the screen hides the soft
 * keyboard.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.task.ApplyFriendTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import org.apache.thrift.TException;

/**
 * 添加亲友
 * 
 */
public class AddFamilyActivity extends BaseActivity implements SessionTask.Callback {
	
	private EditText phoneEt; //手机号码
	private LinearLayout allLayout;
	private ApplyFriendTask mApplyFriendTask;
	/**
	 * Eleven characters: a 1, then one of 3, 4, 5 or 8, then nine digits. For example, 13812345678
	 * matches, 12812345678 fails at the second digit, and a 10-digit number fails on length.
	 */
	private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family);
		allLayout= (LinearLayout) findViewById(R.id.all_layout);
		phoneEt= (EditText) findViewById(R.id.et_phone);

		// Touching anywhere on the root layout pulls focus away from the number field and hides
		// the keyboard. Returning false leaves the touch unconsumed, so other handling still runs.
		allLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFocus();
				return false;
			}
		});
	}

	public void finish(View view) {
		finish();
		hideFocus();

	}
	
	public void confirm(View view){
		//点击确定时隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
			}
		}
		
		// Trimmed first, so input made only of spaces counts as empty rather than invalid.
		String phone=phoneEt.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "输入不能为空~", Toast.LENGTH_SHORT).show();
		}else if(isValidPhone(phone)){
			addfriend(phone);
		}else{
			Toast.makeText(this, "您的输入有误，请确认一下手机号", Toast.LENGTH_SHORT).show();
		}
	}

	private void addfriend(String ph){
		// Ignores the tap while a request task is still running, so repeated taps do not send
		// duplicate requests.
		if(mApplyFriendTask==null||mApplyFriendTask.getStatus()!= AsyncTask.Status.RUNNING){
			mApplyFriendTask=new ApplyFriendTask(this, ph);
			mApplyFriendTask.setCallback(this);
			mApplyFriendTask.setShowProgressDialog(true);
			mApplyFriendTask.execute();
		}
	}
	
	public void cancle(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
			}
		}
		finish();
	}
	
	private boolean isValidPhone(String phone){
		if (TextUtils.isEmpty(phone)) {
			return false;
		}else{
			// matches requires the whole string to fit the pattern, so any extra character, such
			// as a leading plus sign, makes it fail.
			return phone.matches(PHONE_PATTERN);
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof ApplyFriendTask){
			//提醒申请信息发送成功
			Toast.makeText(this, "您的邀请成功，等待对方确认……", Toast.LENGTH_SHORT).show();
			// The screen closes only on success. On failure it stays open so the number can be
			// corrected.
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException messages are shown directly. Session expiry and the
		// not-logged-in case are told apart only for ApplyFriendTask, the one task this screen
		// starts.
		if(e instanceof TException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		else if(e instanceof AException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		else{
			if(task instanceof ApplyFriendTask){
				if (e instanceof SessionExpiredException) {
					Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT)
							.show();
				}else if (e instanceof UserNotLoginException) {
					userLoginDialog();
				}else{
					Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void hideFocus() {
		// Making the layout focusable in touch mode lets it take focus from the EditText before
		// the keyboard is hidden.
		allLayout.setFocusableInTouchMode(true);
		allLayout.requestFocus();
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
	}
}
