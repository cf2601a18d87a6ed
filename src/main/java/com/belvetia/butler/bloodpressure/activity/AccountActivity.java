/*
 * Shows the signed-in user's account details and lets them change the password, bind a QQ account
 * or bind a phone. On creation it shows any cached account info from GlobalValueManager, then
 * refreshes it through GetUserAccountInfoTask. Results come back through onSuccess and onFail,
 * which tell the tasks apart by their type. QQ binding goes through BindQQManager:
 * onActivityResult forwards results to it, and onBindQQComplete receives the key it yields and
 * sends it in a BindAccountTask. Phone binding opens BindPhoneActivity and updates the label only
 * when that activity returns RESULT_OK.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.manager.BindQQManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.task.BindAccountTask;
import com.belvetia.butler.bloodpressure.task.GetUserAccountInfoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Module:  AccountActivity.java
 * 
 * 帐号管理 Activity
 * 
 */
public class AccountActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback,BindQQManager.BindQQListener {

	private TextView tv_account_mobilephone, tv_account_email;

	private GetUserAccountInfoTask getUserAccountInfoTask;
	private UserAccountInfo userAccountInfo = null;
	private List<UserAccountInfo> accounts;
	private Context mContext;
	private GlobalValueManager globalValueManager;
	private String onLineType;
	private RelativeLayout rl_account_changepassword;

	// 绑定手机和QQ用
	private LinearLayout bindQQLayout, bindPhoneLayout;
	private TextView bind_qq_tv, bind_phone_tv;
	/**
	 * Set to 1 by qqBind. onSuccess marks QQ as bound after a successful BindAccountTask only when
	 * this is 1, and nothing in this class resets it.
	 */
	private int bindFlag=0;
	private BindAccountTask bindAccountTask;
	private static final int REQUEST_CODE_QQ=1;

	private static final int BIND_PHONE_REQUEST_CODE = 2;
	/**
	 * Remembers which binding flow was started last, so onActivityResult can route the result. It
	 * starts at 0 and selects the QQ branch only after qqBind has run.
	 */
	private int bindRequestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_layout);

        mContext = getApplicationContext();

		onLineType = ProfileManager.getInstance().getType(this);
		
		rl_account_changepassword = (RelativeLayout) findViewById(R.id.rl_account_changepassword);
		rl_account_changepassword.setOnClickListener(this);
		
		tv_account_mobilephone = (TextView) findViewById(R.id.tv_account_mobilephone);
		tv_account_email = (TextView) findViewById(R.id.tv_account_email);


		bindQQLayout=(LinearLayout) findViewById(R.id.bind_qq_layout);
		bindPhoneLayout=(LinearLayout) findViewById(R.id.bind_phone_layout);
		bindQQLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		bind_qq_tv=(TextView) findViewById(R.id.bind_qq_tv);
		bind_phone_tv=(TextView) findViewById(R.id.bind_phone_tv);
		// The labels start from the bound flags stored in GlobalValueManager. Only the QQ flag is
		// written back in this class, after a successful bind.
		if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_bind_qq")){
			bind_qq_tv.setText("已绑定");
		}
		if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_bind_phone")){
			bind_phone_tv.setText("已绑定");
		}

		// 按登录类型隐藏对应的绑定入口
		if(onLineType.equals("0")){
			bindPhoneLayout.setVisibility(View.GONE);
		}else if(onLineType.equals("3")){
			bindQQLayout.setVisibility(View.GONE);
		}
		
		globalValueManager = GlobalValueManager.getInstance(mContext);
		accounts = globalValueManager.getUserAccountInfoList();
		// With no cached entry the fetch shows a progress dialog. Otherwise the first cached entry
		// is shown at once and refreshed in the background without a dialog.
		if (accounts.isEmpty()) {
			getUserAccountInfo(true);
		} else {
			
			userAccountInfo = accounts.get(0);
			
			tv_account_email.setText(userAccountInfo.getEmail());
			tv_account_mobilephone.setText(userAccountInfo.getPhone_number());
			getUserAccountInfo(false);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_changepassword:
			startActivity(new Intent(mContext, ChangePwdActivity.class));
			break;
		case R.id.bind_qq_layout:
			qqBind();
			break;
		case R.id.bind_phone_layout:
			bindRequestCode=BIND_PHONE_REQUEST_CODE;
			startActivityForResult(new Intent(AccountActivity.this, BindPhoneActivity.class), BIND_PHONE_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户更多信息
	 */
	private void getUserAccountInfo(boolean isShowProgressDialog) {
		// A new task object is created on each call because an AsyncTask can be executed only
		// once. This activity receives its callbacks.
		getUserAccountInfoTask = new GetUserAccountInfoTask(AccountActivity.this);
		getUserAccountInfoTask.setCallback(this);
		getUserAccountInfoTask.setShowProgressDialog(isShowProgressDialog);
		getUserAccountInfoTask.execute();
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onSuccess(SessionTask task) {

		// Replaces the list contents with the single fresh entry before calling
		// setUserAccountInfoList, so afterwards accounts holds exactly that one entry.
		if (task instanceof GetUserAccountInfoTask) {
			accounts.clear();
			UserAccountInfo uai = getUserAccountInfoTask.getUserAccountInfo();
			accounts.add(uai);
			GlobalValueManager.getInstance(this).setUserAccountInfoList(AccountActivity.this);
			
			tv_account_email.setText(uai.getEmail());
			tv_account_mobilephone.setText(uai.getPhone_number());			
			
		}else if(task instanceof BindAccountTask){
			Map<String, String> resultMap=bindAccountTask.getResultMap();
			// The server reply is read as a map: "result" equal to "ok" means success, and
			// "message" is shown in either case.
			if(resultMap.get("result").equals("ok")){
				Toast.makeText(this, resultMap.get("message"), Toast.LENGTH_SHORT).show();
				if(bindFlag==1){
					//qq
					GlobalValueManager.getInstance(this).setBoolean(this, "key_is_bind_qq", true);
					bind_qq_tv.setText("已绑定");
				}

			}else{
				Toast.makeText(this, resultMap.get("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException messages are shown for any task. Other exceptions are handled
		// only for GetUserAccountInfoTask, so a BindAccountTask that fails any other way shows
		// nothing.
		if(e instanceof TException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else{
			if (task instanceof GetUserAccountInfoTask) {
				// 用户会话过期，直接提示
				if (e instanceof SessionExpiredException) {
					Toast.makeText(AccountActivity.this,
							R.string.session_expired, Toast.LENGTH_SHORT).show();
				}
				
				else if (e instanceof UserNotLoginException) {
					userLoginDialog();
					
				}else{
					Toast.makeText(AccountActivity.this,
							"获取账户信息失败", Toast.LENGTH_SHORT).show();
				}
						
	
			}
		}
	}
	

	private void qqBind(){
		// Recorded before the bind starts, so onActivityResult hands the returned result to
		// BindQQManager.
		bindRequestCode=REQUEST_CODE_QQ;
		bindFlag=1;
		BindQQManager.getInstance().bind(this, this, null);
	}


	@Override
	public void onBindQQComplete(String key) {
		// Skips the request while an earlier bind task is still running, so a repeated callback
		// cannot send two bind requests at once.
		if(bindAccountTask==null||bindAccountTask.getStatus()!= AsyncTask.Status.RUNNING){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("method", "set_account");
			map.put("type", "bind_qq");
			map.put("qq", key);
			bindAccountTask=new BindAccountTask(this, map);
			bindAccountTask.setCallback(this);
			bindAccountTask.setShowProgressDialog(true);
			bindAccountTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ branch tests the stored bindRequestCode rather than requestCode, so after qqBind
		// every result goes to BindQQManager whatever code it carries. The phone branch needs both
		// the matching request code and RESULT_OK.
		if(bindRequestCode==REQUEST_CODE_QQ){
			BindQQManager.getInstance().bindCallBack(requestCode, resultCode, data);
		}else if(requestCode == BIND_PHONE_REQUEST_CODE && resultCode == RESULT_OK){
			bind_phone_tv.setText("已绑定");
		}
	}
}
