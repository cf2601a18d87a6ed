/*
 * Shows the user's Fanxian records in a pull-to-refresh, load-more XListView, and opens
 * FanxianRecordDetailActivity with the tapped Fanxian. Every request goes through
 * getUserFanxianListTask(flag), which sends the current page value. onRefresh sets page to 1 and
 * onLoadMore increments it before calling. onSuccess replaces and caches mList for page 1 and
 * appends otherwise, while onFail steps the page back. mList starts as GlobalValueManager's cached
 * list and is changed only in place.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.FanxianRecordDetailActivity;
import com.belvetia.butler.bloodpressure.adapter.BackRecordLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetUserFanxianListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class FanxianRecordFragment extends BaseFragment implements XListView.IXListViewListener, SessionTask.Callback {
	private XListView backRecordLv;
	private BackRecordLvAdapter adapter = null;
	private int page = 1;
	private Context mContext;
	private GetUserFanxianListTask getUserFanxianListTask;
	private List<Fanxian> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fanxian_record_fragment_layout, container,
				false);
		
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		backRecordLv = (XListView) view.findViewById(R.id.lv_fanxian_record);
		backRecordLv.setPullLoadEnable(true); // 设置允许加载更多
		backRecordLv.setPullRefreshEnable(true); // 设置允许刷新
		backRecordLv.setXListViewListener(this); // 设置监听
		backRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fanxian fx = (Fanxian) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, FanxianRecordDetailActivity.class);
				intent.putExtra("fanxian", fx);
				startActivity(intent);
			}
		});

		mList = GlobalValueManager.getInstance(mContext).getFanxianList();
		// With cached records the list shows immediately and page 1 is fetched without a dialog;
		// an empty cache fetches with a progress dialog.
		if (mList != null && !mList.isEmpty()) {
			adapter = new BackRecordLvAdapter(mContext, mList);
			backRecordLv.setAdapter(adapter);
			page = 1;
			getUserFanxianListTask(false);
		} else {
			page = 1;
			getUserFanxianListTask(true);
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		getUserFanxianListTask(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		getUserFanxianListTask(false);
	}

	/**
	 * Builds a new map per call holding the current page and replaces the task field, so onSuccess
	 * reads results from the latest task.
	 */
	private void getUserFanxianListTask(boolean flag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		getUserFanxianListTask = new GetUserFanxianListTask(mContext, map);
		getUserFanxianListTask.setCallback(FanxianRecordFragment.this);
		getUserFanxianListTask.setShowProgressDialog(flag);
		System.out.println("----------getUserFanxianListTask executed");
		getUserFanxianListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		backRecordLv.stopLoadMore();
		backRecordLv.stopRefresh();
		// Any GetUserFanxianListTask reply is handled here, but results are read from the field,
		// which holds the newest request.
		if (task instanceof GetUserFanxianListTask) {
			List<Fanxian> list = getUserFanxianListTask.getFanxianList();
			if (list != null) {
				
				// A page with fewer than 10 records, for example 4, disables load-more. The only
				// call in this class that enables it is in initViews.
				if (list.size() < 10) {
					backRecordLv.setPullLoadEnable(false);
				}
				// Page 1 replaces the contents and calls setFanxianList; later pages append
				// without that call.
				if (page == 1) {
					mList.clear();
					mList.addAll(list);
					GlobalValueManager.getInstance(mContext).setFanxianList(mContext);
				} else {
					mList.addAll(list);
				}
				// The adapter is created here when initViews found no cached records to build it
				// from.
				if (adapter == null) {
					adapter = new BackRecordLvAdapter(mContext, mList);
					backRecordLv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		backRecordLv.stopLoadMore();
		backRecordLv.stopRefresh();
		// Undoes the increment from onLoadMore: a failed request for page 3 leaves page at 2, and
		// page is never lowered below 1.
		if (task instanceof GetUserFanxianListTask && page > 1) {
			page--;
		}
		// Transport errors and AException are shown as toasts with their message first; the
		// session and login branches see only other exception types.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetUserFanxianListTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, "获取兑换列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
