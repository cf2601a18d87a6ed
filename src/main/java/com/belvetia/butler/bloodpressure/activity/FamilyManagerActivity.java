/*
 * Shows the user's relatives in a pull-to-refresh list and starts three kinds of server request
 * from it. A GetFamilyTask fills the list, a CommonTwoTask sends an invitation to a phone number,
 * and a CommonTask switches to the tapped relative and then opens FamilyAllActivity. All three
 * report to the same onSuccess and onFail, which tell them apart by instanceof checks in a fixed
 * order. Results are then read from the matching field, so each field must still hold the task
 * that is calling back. An edit toggle switches the adapter between display flags 0 and 1.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.FamilyLvAdapter;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.dialog.AddFamilyDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetFamilyTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 亲人列表界面
 */
public class FamilyManagerActivity extends BaseActivity implements XListView.IXListViewListener, SessionTask.Callback, View.OnClickListener {

	private XListView family_lv;
	
	private List<FamilyInfo> allList;
	
	private GetFamilyTask getFamilyTask;
	
	private CommonTwoTask addFamilyTask;
	
	private FamilyLvAdapter adapter;
	
	private String mainId;
	
	private LinearLayout add_family_layout;
	
	private LinearLayout no_info_layout;
	
	private ImageButton back_ib;
	
	/**当点击单个亲人时相关参数*/
	private String friendId;
	private String switchUserName;
	private CommonTask switchLoginTask;
	/**编辑按钮*/
	private TextView edit_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manager);
		DisplayUtil.initSystemBar(this);
		family_lv = (XListView) findViewById(R.id.family_lv);
		family_lv.setXListViewListener(this);
		family_lv.setPullLoadEnable(false);
		family_lv.setPullRefreshEnable(true);
		
		add_family_layout = (LinearLayout) findViewById(R.id.add_family_layout);
		add_family_layout.setOnClickListener(this);
		
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		edit_tv.setOnClickListener(this);
		
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		
		// onSuccess clears and refills this same list object, which the adapter was built on, so
		// notifyDataSetChanged is enough to show new data.
		allList = GlobalValueManager.getInstance(this).getFamilyList();
		// When entries already exist they appear at once and the refresh runs without a progress
		// dialog. An empty list gets a dialog and leaves adapter null until onSuccess creates it.
		if(!allList.isEmpty()){
			adapter = new FamilyLvAdapter(FamilyManagerActivity.this, allList);
			family_lv.setAdapter(adapter);
			
			HashMap<String,String> map = new HashMap<String,String>();
			getFamilyTask = new GetFamilyTask(this, "getMyFamily", map);
			getFamilyTask.setCallback(this);
			getFamilyTask.setShowProgressDialog(false);
			getFamilyTask.execute();
		}else{
			HashMap<String,String> map = new HashMap<String,String>();
			getFamilyTask = new GetFamilyTask(this, "getMyFamily", map);
			getFamilyTask.setCallback(this);
			getFamilyTask.setShowProgressDialog(true);
			getFamilyTask.execute();
		}
		// Sent as main_userId when a relative is tapped. It is read here, before any tap can
		// happen.
		mainId = GlobalValueManager.getInstance(this).getString(this,"key_main_id");
		
		family_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped relative's id and name are kept in fields because onSuccess only
				// receives the task. It needs the name for the next screen and stores the id
				// afterwards.
				FamilyInfo fi = (FamilyInfo) parent.getItemAtPosition(position);
				friendId = fi.family_id;
				switchUserName = fi.pet_name;
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("family_id", fi.family_id);
				map.put("main_userId", mainId);
				switchLoginTask = new CommonTask(FamilyManagerActivity.this, "switchLoginUser", map);
				switchLoginTask.setCallback(FamilyManagerActivity.this);
				switchLoginTask.setShowProgressDialog(true);
				switchLoginTask.execute();
			}
		});
	}
	
	/**
	 * Replaces getFamilyTask, so onSuccess reads the list from the latest refresh.
	 */
	@Override
	public void onRefresh() {
		HashMap<String,String> map = new HashMap<String,String>();
		getFamilyTask = new GetFamilyTask(this, "getMyFamily", map);
		getFamilyTask.setCallback(this);
		getFamilyTask.setShowProgressDialog(false);
		getFamilyTask.execute();
	}

	/**
	 * Load-more is switched off in onCreate, so this is never expected to do anything.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onSuccess(SessionTask sessionTask) {
		// Ends the pull-to-refresh animation whichever task finished, including tasks that were
		// not refreshes.
		family_lv.stopRefresh();
		if(sessionTask instanceof GetFamilyTask){
			List<FamilyInfo> list = getFamilyTask.getFamilyList();
			// A null or empty result only swaps in no_info_layout. allList keeps its old entries
			// in that case, so the edit check still counts them.
			if(list != null && list.size() > 0){
				family_lv.setVisibility(View.VISIBLE);
				no_info_layout.setVisibility(View.GONE);
				allList.clear();
				allList.addAll(list);
				if(adapter == null){
					adapter = new FamilyLvAdapter(FamilyManagerActivity.this, allList);
					family_lv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else{
				family_lv.setVisibility(View.GONE);
				no_info_layout.setVisibility(View.VISIBLE);
			}
		}else if(sessionTask instanceof CommonTwoTask){
			// Only the code string "0000" counts as a sent invitation. Any other code shows the
			// server's message instead.
			if(addFamilyTask.getCommonStruct().getCode().equals("0000")){
				Toast.makeText(FamilyManagerActivity.this, "邀请已经发送成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(FamilyManagerActivity.this, addFamilyTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(sessionTask instanceof CommonTask){
			// Once the switch succeeds, the new screen gets the relative's nickname, and friendId
			// is stored under key_user_id.
			Intent intent = new Intent(FamilyManagerActivity.this, FamilyAllActivity.class);
			intent.putExtra("name", switchUserName);
			startActivity(intent);
			GlobalValueManager.getInstance(this).setString(this, "key_user_id", friendId);
		}
	}

	@Override
	public void onFail(SessionTask sessionTask, Exception excp) {
		family_lv.stopRefresh();
		// Thrift and AException errors show their message for any task before the per-task
		// branches are reached. Those branches add a fixed session-expired text and a login dialog
		// for not-logged-in users.
		if (excp instanceof TException) {
			Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (excp instanceof AException) {
			Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (sessionTask instanceof GetFamilyTask) {
			if (excp instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			}else if(excp instanceof UserNotLoginException){
				userLoginDialog();
			}else {
				Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(sessionTask instanceof CommonTwoTask){
			if (excp instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			}else if(excp instanceof UserNotLoginException){
				userLoginDialog();
			}else {
				Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(sessionTask instanceof CommonTask){
			if (excp instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			}else if(excp instanceof UserNotLoginException){
				userLoginDialog();
			}else {
				Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_ib:
			finish();
			break;
			
		case R.id.edit_tv:
			// This check also keeps adapter non-null below. A non-empty allList only ever arises
			// after onCreate or onSuccess has created the adapter.
			if(allList == null || allList.size() <=0){
				Toast.makeText(this, "您还没有亲人，还不能点击编辑哦~", Toast.LENGTH_SHORT).show();
				return;
			}
			// The button's own label holds the mode: "编辑" moves to flag 1 and shows "取消", and any
			// other label goes back to flag 0.
			if(edit_tv.getText().toString().equals("编辑")){
				adapter.setFlag(1);
				edit_tv.setText("取消");
				adapter.notifyDataSetChanged();
			}else{
				adapter.setFlag(0);
				edit_tv.setText("编辑");
				adapter.notifyDataSetChanged();
			}
			break;
		
		case R.id.add_family_layout://添加亲人
			final AddFamilyDialog dialog = new AddFamilyDialog(FamilyManagerActivity.this);
			dialog.show();
			dialog.setOnClickFamilyDialogListener(new AddFamilyDialog.OnClickFamilyDialogListener() {
				
				@Override
				public void getPhoneNumber(String number) {
					HashMap<String,String> addMap = new HashMap<String,String>();
					addMap.put("user_acct", number);
					// The dialog is cancelled as soon as the request starts. The outcome is
					// reported only by the toast in onSuccess or onFail.
					addFamilyTask = new CommonTwoTask(FamilyManagerActivity.this, "applicationAddRelatives", addMap);
					addFamilyTask.setCallback(FamilyManagerActivity.this);
					addFamilyTask.setShowProgressDialog(true);
					addFamilyTask.execute();
					
					dialog.cancel();
				}
			});
			break;
		}
	}
}
