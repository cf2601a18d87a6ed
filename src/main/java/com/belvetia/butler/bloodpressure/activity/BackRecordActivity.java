/*
 * Shows a paged, pull-to-refresh list of Fanxian records and opens a detail screen for the tapped
 * item. The list starts from the one held by GlobalValueManager and is reloaded from page 1
 * whether or not that list is empty. Each request sends the current page number through a
 * GetUserFanxianListTask. onSuccess replaces the list on page 1 or appends to it on later pages.
 * onFail moves the page counter back after a failed load-more.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BackRecordLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetUserFanxianListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class BackRecordActivity extends BaseActivity implements XListView.IXListViewListener, SessionTask.Callback {

	private XListView backRecordLv;
	private List<Fanxian> mList;
	private BackRecordLvAdapter adapter = null;
	/**
	 * A 1-based page number sent with each request. onRefresh resets it, onLoadMore raises it, and
	 * onFail lowers it again.
	 */
	private int page = 1;
	private GetUserFanxianListTask getUserFanxianListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_layout);
		DisplayUtil.initSystemBar(this);
		
		initViews();
	}
	
	private void initViews(){
		backRecordLv = (XListView) findViewById(R.id.lv_fanxian_record);
		backRecordLv.setPullLoadEnable(true);
		backRecordLv.setPullRefreshEnable(true);
		backRecordLv.setXListViewListener(this);
		backRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fanxian fx = (Fanxian) parent.getItemAtPosition(position);
				Intent intent = new Intent(BackRecordActivity.this, FanxianRecordDetailActivity.class);
				intent.putExtra("fanxian", fx);
				startActivity(intent);
			}
		});
		mList = GlobalValueManager.getInstance(this).getFanxianList();
		// With no stored list, the first load shows a progress dialog. With a stored list, that
		// list is shown at once and the refresh runs without a dialog.
		if(mList == null || mList.isEmpty()){//从网络拿
			if (mList == null) {
				mList = new ArrayList<Fanxian>();
			}
			page = 1;
			getUserFanxianListTask(true);
		}else{
			// The adapter is made here only when data is already present; otherwise onSuccess
			// creates it when the first page arrives.
			adapter = new BackRecordLvAdapter(this, mList);
			backRecordLv.setAdapter(adapter);
			//从网络拿
			page = 1;
			getUserFanxianListTask(false);
		}
	}
	
	public void finish(View view) {
		finish();
	}
	

	@Override
	public void onRefresh() {
		page = 1;
		// Turns load-more back on, since a short page may have switched it off.
		backRecordLv.setPullLoadEnable(true);
		getUserFanxianListTask(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		getUserFanxianListTask(false);
	}
	
	private void getUserFanxianListTask(boolean flag){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", "" + page);
		getUserFanxianListTask = new GetUserFanxianListTask(this, map);
		getUserFanxianListTask.setCallback(this);
		getUserFanxianListTask.setShowProgressDialog(flag);
		System.out.println("----------getUserFanxianListTask executed");
		getUserFanxianListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		backRecordLv.stopLoadMore();
		backRecordLv.stopRefresh();
		// Only the most recently started task is handled, so a task that finishes after a newer
		// one has started is ignored, apart from stopping the list animations.
		if (task == getUserFanxianListTask) {
			// Reads from the task that finished.
			List<Fanxian> list = ((GetUserFanxianListTask) task).getFanxianList();
			if (list != null) {
				// A page with fewer than 10 items is taken as the last one. For example, 7 items
				// turns off load-more until the next refresh.
				if (list.size() < 10) {
					backRecordLv.setPullLoadEnable(false);
				}
				// Page 1 replaces the whole list and stores it through GlobalValueManager. Later
				// pages are appended to it.
				if(page == 1){
					mList.clear();
					mList.addAll(list);
					GlobalValueManager.getInstance(mContext).setFanxianList(mContext);
				}else{
					mList.addAll(list);
				}
				if(adapter == null){
					adapter = new BackRecordLvAdapter(mContext, mList);
					backRecordLv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		backRecordLv.stopLoadMore();
		backRecordLv.stopRefresh();
		// A failed load of page 3 sets page back to 2, so the next load-more asks for page 3
		// again. Page 1 is never lowered.
		if (task instanceof GetUserFanxianListTask && page > 1) {
			page--;
		}
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetUserFanxianListTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, "获取钱包明细失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
