/*
 * Shows the user's wallet balance and opens related screens. On each resume the balance and
 * account are first filled from the first cached UserInfo, then a getAccountInfo request refreshes
 * them. Results come back through the SessionTask callbacks and are routed by task type. The
 * account request updates the balance and, when logged in, writes amount and points back into the
 * cached user info. The cash-exchange request opens a web page on code "0000" or shows the server
 * message on "9999". Failures show a toast or a login dialog.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class PurseActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback{
	private ImageButton back_ib;
	private TextView purse_details_tv;
	private TextView account_tv;
	private TextView alipay_account_tv;
	private RelativeLayout my_alipay_layout;
	private RelativeLayout go_take_money_layout;
	private RelativeLayout integral_mall_layout;
	private RelativeLayout return_account_rule_layout;
	/**
	 * Read back in onSuccess, so it must hold the most recently started account request.
	 */
	private CommonTwoTask getAccountInfoTask;
	/**
	 * Kept so that a second tap while this request is running can be ignored.
	 */
	private CommonTask exchangeCashTask;
	private CustomDialog dialog;
	private UserInfo mUserInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purse);
		DisplayUtil.initSystemBar(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		alipay_account_tv = (TextView) findViewById(R.id.alipay_account_tv);
		account_tv = (TextView) findViewById(R.id.account_tv);
		purse_details_tv = (TextView) findViewById(R.id.purse_details_tv);
		purse_details_tv.setOnClickListener(this);
		my_alipay_layout = (RelativeLayout) findViewById(R.id.my_alipay_layout);
		my_alipay_layout.setOnClickListener(this);
		integral_mall_layout = (RelativeLayout) findViewById(R.id.integral_mall_layout);
		integral_mall_layout.setOnClickListener(this);
		go_take_money_layout = (RelativeLayout) findViewById(R.id.go_take_money_layout);
		go_take_money_layout.setOnClickListener(this);
		return_account_rule_layout = (RelativeLayout) findViewById(R.id.return_account_rule_layout);
		return_account_rule_layout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 List<UserInfo> list = GlobalValueManager.getInstance(this).getUserInfoList();
		 if(!list.isEmpty() && list.size() > 0) {
			 mUserInfo = list.get(0);
			 // A null or empty cached amount shows "0.00"; a value such as "12.50" is shown as is.
			 account_tv.setText((mUserInfo.amount != null) && (mUserInfo.amount.length() > 0) ? mUserInfo.amount : "0.00");
			 alipay_account_tv.setText(mUserInfo.account_no);
		 }
		 HashMap<String,String> map = new HashMap<String,String>();
		 // Sent with an empty parameter map on every resume, so coming back from another screen
		 // also refreshes the balance.
		 getAccountInfoTask = new CommonTwoTask(this,"getAccountInfo",map);
		 getAccountInfoTask.setCallback(this);
		 getAccountInfoTask.setShowProgressDialog(true);
		 getAccountInfoTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.purse_details_tv:
			startActivity(new Intent(PurseActivity.this, BackRecordActivity.class));
			break;
		case R.id.go_take_money_layout:
			// ignore taps while a request is still running
			if(exchangeCashTask != null && exchangeCashTask.getStatus() == AsyncTask.Status.RUNNING) {
				return ;
			}
			// A new task is built for each tap because an AsyncTask can be executed only once.
			HashMap<String,String> m = new HashMap<String,String>();
			exchangeCashTask = new CommonTask(this,"getDuibaSignUrl",m);
			exchangeCashTask.setCallback(this);
			exchangeCashTask.setShowProgressDialog(true);
			exchangeCashTask.execute();
			
			break;
		case R.id.integral_mall_layout:
			Intent intent2 = new Intent(PurseActivity.this, MainActivity.class);
			intent2.putExtra("flag", "mall");
			startActivity(intent2);
			break;
		case R.id.return_account_rule_layout:
			Intent intent = new Intent(PurseActivity.this,CommonWebViewActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("url", "http://web.example/Instructions/instruction-fanxian.html");
			startActivity(intent);
			break;
		case R.id.my_alipay_layout:
			Intent intent1 = new Intent(PurseActivity.this, ChangeAlipayActivity.class);
			// Passes whatever account text is currently displayed, which onResume set from the
			// cache.
			intent1.putExtra("alipay", alipay_account_tv.getText().toString());
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(SessionTask task) {
		// The CommonTwoTask branch is tested first, so a task matching both types is handled as
		// the account request.
		if(task instanceof CommonTwoTask) {
			  Map<String,String> map = getAccountInfoTask.getCommonStruct().getCommonMap();
			  String points = map.get("points");
			  String amount = map.get("amount");
			  // Unlike onResume, the returned amount is shown without the "0.00" fallback.
			  account_tv.setText(amount);
			  // When logged in, the first cached entry is updated in place and the list is
			  // refilled with just that entry before setUserInfoList is called with only a
			  // context.
			  if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) { 
				  List<UserInfo> list = GlobalValueManager.getInstance(this).getUserInfoList();
				  UserInfo ui = list.get(0);
				  ui.amount = amount;
				  ui.points = points;
				  list.clear();
				  list.add(ui);
				  GlobalValueManager.getInstance(this).setUserInfoList(this);
			  }
			  
		 }
		 else if(task instanceof CommonTask) {
			 // Codes other than "0000" and "9999" produce no visible response.
			 if(exchangeCashTask.getCommonStruct().getCode().equals("0000")) {
				 String url = exchangeCashTask.getCommonStruct().getCommonMap().get("url");
				 Intent intent = new Intent(PurseActivity.this,CommonWebViewActivity.class);
				 intent.putExtra("flag", 1);
				 intent.putExtra("url", url);
	             startActivity(intent);
			 }
			 else if(exchangeCashTask.getCommonStruct().getCode().equals("9999")) {
				 Toast.makeText(this, exchangeCashTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show(); 
			 }
			
		 }
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		// Checks run in order, so an exception matching TException or AException gets a plain
		// message toast even if it is also one of the session types tested below. The two
		// task-type branches behave the same: an expired session shows a toast, a missing login
		// opens the login dialog, and anything else shows the exception message.
		if(e instanceof TException) {
			 Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show(); 
		 }
		 else if(e instanceof AException) {
			 Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show(); 
		 }
		 else if(task instanceof CommonTwoTask) {
			 if(e instanceof SessionExpiredException) {
		        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
		     }
		     else if(e instanceof UserNotLoginException) {
		         userLoginDialog();
		     }
		     else {
		    	 Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		     }
		 }
		 else if(task instanceof CommonTask) {
			 if(e instanceof SessionExpiredException) {
			        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			     }
			     else if(e instanceof UserNotLoginException) {
			         userLoginDialog();
			     }
			     else {
			    	 Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			     }
		 }
		
	} 
}
