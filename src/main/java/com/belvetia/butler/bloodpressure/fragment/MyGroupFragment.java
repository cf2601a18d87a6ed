/*
 * Shows the user's chat groups in a pull-to-refresh list, fetched page by page through the
 * "getChatGroup" call, and opens the group chat screen when a row is tapped. onCreateView binds
 * the list and takes the cached group list from GlobalValueManager. onResume, onRefresh and
 * onLoadMore each fill the shared map with request parameters and start a new
 * GetChatGroupListTask. onSuccess and onFail are that task's callbacks. page_num is the state they
 * share: the request methods set it before a task starts, and the callbacks use it to choose
 * between replacing and appending rows, or to step it back after a failure.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.GroupChatActivity;
import com.belvetia.butler.bloodpressure.adapter.GroupLvAdapter;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetChatGroupListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class MyGroupFragment extends Fragment implements SessionTask.Callback, XListView.IXListViewListener {

	private Context mContext;
	private XListView my_group_lv;
	private GroupLvAdapter adapter;
	private List<GroupInfo> allList;
	private GetChatGroupListTask getChatGroupListTask;
	private String user_id;
	private int page_num = 1;
	/**
	 * Request parameters, cleared and refilled before every fetch; each new task is handed this
	 * same map instance.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.my_group_fragment, container,
				false);

		// Sent as "user_id" in every request; it is read once here, before onResume can start any
		// fetch.
		user_id = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_easemob_id");
		my_group_lv = (XListView) view.findViewById(R.id.my_group_lv);
		my_group_lv.setXListViewListener(this);
		my_group_lv.setPullLoadEnable(true);
		my_group_lv.setPullRefreshEnable(true);
		// onResume calls isEmpty on this list, so the cache has to hand back a list rather than
		// null; onSuccess later refills it in place.
		allList = GlobalValueManager.getInstance(mContext).getMyGroupList();

		my_group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, GroupChatActivity.class);
				intent.putExtra("flag", 2);
				// The group object travels as an intent extra, so GroupInfo has to be Parcelable
				// or Serializable.
				intent.putExtra("group", groupInfo);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no cached groups, the fetch shows a progress dialog. Otherwise the cached list is
		// shown at once and refreshed without a dialog. Both branches request the first page again.
		page_num = 1;
		if (allList.isEmpty()) {
			map.clear();
			map.put("id", "");
			map.put("user_id", user_id);
			map.put("group_name", "");
			map.put("page_num", "" + page_num);
			map.put("type", "0");
			getChatGroupListTask = new GetChatGroupListTask(mContext,
					"getChatGroup", map);
			getChatGroupListTask.setCallback(this);
			getChatGroupListTask.setShowProgressDialog(true);
			getChatGroupListTask.execute();
		} else {
			adapter = new GroupLvAdapter(mContext, allList);
			my_group_lv.setAdapter(adapter);
			map.clear();
			map.put("id", "");
			map.put("user_id", user_id);
			map.put("group_name", "");
			map.put("page_num", "" + page_num);
			map.put("type", "0");
			getChatGroupListTask = new GetChatGroupListTask(mContext,
					"getChatGroup", map);
			getChatGroupListTask.setCallback(this);
			getChatGroupListTask.setShowProgressDialog(false);
			getChatGroupListTask.execute();
		}
	}

	@Override
	public void onRefresh() {
		page_num = 1;
		map.clear();
		map.put("id", "");
		map.put("user_id", user_id);
		map.put("group_name", "");
		map.put("page_num", "" + page_num);
		map.put("type", "0");
		getChatGroupListTask = new GetChatGroupListTask(mContext,
				"getChatGroup", map);
		getChatGroupListTask.setCallback(this);
		getChatGroupListTask.setShowProgressDialog(false);
		getChatGroupListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and onFail steps it back, so after a failed page
		// 3 the next pull asks for page 3 again.
		page_num++;
		map.clear();
		map.put("id", "");
		map.put("user_id", user_id);
		map.put("group_name", "");
		map.put("page_num", "" + page_num);
		map.put("type", "0");
		getChatGroupListTask = new GetChatGroupListTask(mContext,
				"getChatGroup", map);
		getChatGroupListTask.setCallback(this);
		getChatGroupListTask.setShowProgressDialog(false);
		getChatGroupListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		my_group_lv.stopLoadMore();
		my_group_lv.stopRefresh();
		if (task instanceof GetChatGroupListTask) {
			// Results are read from the field, which holds the task created last, not from the
			// task argument.
			List<GroupInfo> list = getChatGroupListTask.getChatGroupList();
			if (list != null && list.size() > 0) {
				// A first page replaces the rows; later pages append to them.
				if (page_num == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(mContext).setMyGroupList(mContext);
					// Pages are taken to hold ten rows: a first page of 7 turns pulling for more
					// off, and a first page of 10 keeps it on.
					if (list.size() < 10) {
						my_group_lv.setPullLoadEnable(false);
					} else {
						my_group_lv.setPullLoadEnable(true);
					}
				} else {
					allList.addAll(list);
				}
				// A new adapter is bound on the first page, or when none exists yet, such as after
				// a first load that started with an empty cache.
				if (adapter == null || page_num == 1) {
					adapter = new GroupLvAdapter(mContext, allList);
					my_group_lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// An empty first page binds an adapter with no list. An empty later page leaves
				// the rows and the load-more state as they were.
				if (page_num == 1) {
					adapter = new GroupLvAdapter(mContext, null);
					my_group_lv.setAdapter(adapter);
				}
			}

		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		my_group_lv.stopLoadMore();
		my_group_lv.stopRefresh();
		// Only a paged fetch rolls page_num back, and it never goes below 1, because onRefresh and
		// onResume always request page 1.
		if (task instanceof GetChatGroupListTask && page_num > 1) {
			page_num--;
		}
		// Thrift and AException failures always show their message; other exceptions do so only
		// when they come from the group list task.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetChatGroupListTask) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
