/*
 * Shows the user's daily self-management history as a list of text entries that supports
 * pull-to-refresh and pull-to-load-more, fetched page by page through CommonTwoTask's
 * "operateSelfManagement" call. The list starts from GlobalValueManager's cached copy, and each
 * page the server returns is appended to that same list object. The page field acts as the shared
 * cursor: refresh resets it to 1, load-more advances it, and a failed load rolls it back.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.SelfManageHistoryLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailySelfManageHistoryActivity extends BaseActivity implements
		SessionTask.Callback, XListView.IXListViewListener {

	private Context mContext;

	private List<String> mList;
	private XListView lv_history;

	private SelfManageHistoryLvAdapter adapter;

	private CommonTwoTask mGetSelfManageHistoryTask;
	/**
	 * One-based page number sent with each request; it changes before the request is made, so the
	 * callbacks must undo a failed advance.
	 */
	private int page = 1;

	/**
	 * Request parameters reused across calls; each call clears them so no value from an earlier
	 * request survives.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_self_manage_history);
		DisplayUtil.initSystemBar(this);
		mContext = this;
		initViews();
	}

	private void initViews() {
		mList = GlobalValueManager.getInstance(mContext)
				.getDailySelfManageHistoryList();
		lv_history = (XListView) findViewById(R.id.lv_history);
		// With nothing cached, the first fetch shows a progress dialog; with cached rows, those
		// rows appear at once and page 1 is fetched again quietly.
		if (mList.isEmpty()) {
			GetSelfManageHistoryTask(true);
		} else {
			adapter = new SelfManageHistoryLvAdapter(mContext, mList);
			lv_history.setAdapter(adapter);
			GetSelfManageHistoryTask(false);
		}

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						DailySelfManageDetailActivity.class);
				// The detail screen receives the row's raw content string and opens read-only
				// through the edit flag.
				intent.putExtra("data", (String) parent.getAdapter().getItem(
						position));
				intent.putExtra("edit", false);
				startActivity(intent);
			}
		});
		lv_history.setPullLoadEnable(true);
		lv_history.setPullRefreshEnable(true);
		lv_history.setXListViewListener(this);
	}

	/**
	 * Takes a View so it matches the click-handler signature; it only closes the screen.
	 */
	public void finish(View view) {
		this.finish();
	}

	/**
	 * The flag only decides whether the task shows a progress dialog; the page sent is whatever
	 * the page field holds at call time.
	 */
	private void GetSelfManageHistoryTask(boolean flag) {
		map.clear();
		map.put("content", "");
		map.put("type", "1");
		map.put("page", page + "");
		mGetSelfManageHistoryTask = new CommonTwoTask(this,
				"operateSelfManagement", map);
		mGetSelfManageHistoryTask.setCallback(this);
		mGetSelfManageHistoryTask.setShowProgressDialog(flag);
		mGetSelfManageHistoryTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTwoTask) {
			// Both indicators are stopped whichever gesture started the request, because only one
			// kind of request exists.
			lv_history.stopLoadMore();
			lv_history.stopRefresh();
			CommonStruct cs = ((CommonTwoTask) task).getCommonStruct();
			if (cs.getCode().equals("0000")) {
				List<Map<String, String>> mapList = cs.getCommonList();
				List<String> list = new ArrayList<String>();
				// Each result map contributes only its content value, so rows stay plain strings.
				for (Map m : mapList) {
					list.add((String) m.get("content"));
				}
				// A page shorter than 20 rows is treated as the last: 12 rows turns load-more off,
				// while exactly 20 leaves it on, so an empty next page may still be requested.
				if (list.size() < 20) {
					lv_history.setPullLoadEnable(false);
				} else {
					lv_history.setPullLoadEnable(true);
				}
				// Clearing only after a page-1 reply keeps the old rows visible during a refresh.
				if (page == 1) {
					mList.clear();
				}
				mList.addAll(list);
				if (adapter == null) {
					adapter = new SelfManageHistoryLvAdapter(mContext, mList);
					lv_history.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Only a first-page reply is passed to the manager's setter; later pages are not.
				if (page == 1) {
					GlobalValueManager.getInstance(mContext)
							.setDailySelfManageHistoryList(mContext);
				}
			} else if (page > 1) {
				// A non-success code on page 3 sets page back to 2, so the next load-more asks for
				// page 3 again.
				page--;
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
		// The same rollback as a rejected reply; page 1 is never decremented, so a failed refresh
		// leaves it at 1.
		if (page > 1) {
			page--;
		}
		lv_history.stopLoadMore();
		lv_history.stopRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		GetSelfManageHistoryTask(false);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request so the task sends the next page number.
		page++;
		GetSelfManageHistoryTask(false);
	}
}
