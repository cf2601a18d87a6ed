/*
 * Shows the user's saved items in a paged list with pull-to-refresh and load-more. The cached list
 * is shown first, and then page 1 is fetched. Each fetch is a GetCollectTask carrying the page
 * number. onSuccess replaces allList on page 1 or appends to it on later pages, then updates the
 * adapter. onRefresh sets page back to 1, onLoadMore raises it, and onFail lowers it again, so
 * page always names the last page that loaded. A tap on an item opens a screen chosen by the
 * item's type string.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.MyCollectLvAdapter;
import com.belvetia.butler.bloodpressure.bean.CollectInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetCollectTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity
		implements SessionTask.Callback, XListView.IXListViewListener,View.OnClickListener {

	private Context mContext;
	private XListView lv_my_collect;
	private Button go_hk_btn, go_drugstore_btn;
	private GetCollectTask getCollectTask;
	/**
	 * Page number of the newest request, starting at 1; it goes in the "page" request parameter as
	 * text.
	 */
	private int page = 1;
	private MyCollectLvAdapter adapter = null;
	private LinearLayout no_info_layout;
	/**
	 * Starts as the cached list from GlobalValueManager. The adapter is built on this same list,
	 * and changes are then shown with notifyDataSetChanged rather than a new adapter.
	 */
	private List<CollectInfo> allList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect_layout);
		DisplayUtil.initSystemBar(this);

		mContext = this;
		initViews();
	}

	private void initViews() {
		go_hk_btn = (Button) findViewById(R.id.go_hk_btn);
		go_drugstore_btn = (Button) findViewById(R.id.go_drugstore_btn);
		go_hk_btn.setOnClickListener(this);
		go_drugstore_btn.setOnClickListener(this);
		
		lv_my_collect = (XListView) findViewById(R.id.my_collect_lv);
		lv_my_collect.setXListViewListener(this);
		lv_my_collect.setPullLoadEnable(true);
		lv_my_collect.setPullRefreshEnable(true);
		page = 1;// 第一次加载，页数为1

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		allList = GlobalValueManager.getInstance(mContext).getMyCollect();

		lv_my_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				CollectInfo ci = (CollectInfo) parent.getItemAtPosition(position);
				// Type "5" opens the share URL with ACTION_VIEW; "9" and "2" pass flag 1 and the
				// item's args id to the drug or knowledge detail screen; "3" and "4" pass the
				// whole CollectInfo as an extra. Any other type does nothing.
				if(ci.getType().equals("5")){
					Uri uri = Uri.parse(ci.getShare_url());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else if(ci.getType().equals("9")){
					Intent intent = new Intent(MyCollectActivity.this, DrugDetailsActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("id", ci.getArgs_id());
					startActivity(intent);
				} else if(ci.getType().equals("2")){
					Intent intent = new Intent(MyCollectActivity.this, HealthKnowledgeDetailsActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("id", ci.getArgs_id());
					startActivity(intent);
				} else if(ci.getType().equals("3") || ci.getType().equals("4")){
					Intent intent = new Intent(MyCollectActivity.this, ScrapContentActivity.class);
					intent.putExtra("ci", ci);
					startActivity(intent);
				}
				
			}

		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no cached items, page 1 is fetched with a progress dialog. Otherwise the cache is
		// shown at once and page 1 is fetched without one. This runs on every return to the
		// screen, so page is reset each time.
		if (null == allList || allList.isEmpty()) {
			page = 1;// 第一次加载，页数为1
			getCollectTask(true);
		} else {
			adapter = new MyCollectLvAdapter(mContext, allList);
			lv_my_collect.setAdapter(adapter);
			page = 1;// 第一次加载，页数為1
			getCollectTask(false);
		}
	}

	/**
	 * Public and taking a View, which is the form an XML onClick handler must have; it only closes
	 * the screen.
	 */
	public void finish(View view) {
		finish();
	}

	/**
	 * Starts a new request only when the previous one is no longer RUNNING, so repeated onResume
	 * calls do not stack fetches. The flag only decides whether the progress dialog is shown.
	 */
	private void getCollectTask(boolean flag) {
		if (getCollectTask == null
				|| getCollectTask.getStatus() != AsyncTask.Status.RUNNING) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			getCollectTask = new GetCollectTask(this, "getCollect", map);
			getCollectTask.setCallback(this);
			getCollectTask.setShowProgressDialog(flag);
			getCollectTask.execute();
		}

	}

	@Override
	public void onSuccess(final SessionTask task) {
		// Both indicators are stopped whichever gesture started the request, because one callback
		// serves refresh and load-more.
		lv_my_collect.stopLoadMore();
		lv_my_collect.stopRefresh();
		if (task instanceof GetCollectTask) {
			// Only the most recently created task's result is used; it is read from the field.
			if (task != getCollectTask) {
				return;
			}
			final CommonStruct cs = getCollectTask.getRequestStatusResult();
			// Any code other than "0000" leaves the list and page untouched and shows nothing.
			if (cs.getCode().equals("0000")) {
				List<CollectInfo> list = getCollectTask.getCollectList();
				if (list != null && list.size() > 0) {
					// 加载完成之后判断集合数量，如果小于10，说明没有下一页数据,则隐藏“更多”按钮
					if (list.size() < 10) {
						lv_my_collect.setPullLoadEnable(false);
					} else {
						lv_my_collect.setPullLoadEnable(true);
					}

					if (page == 1) {// 如果是第一页数据
						no_info_layout.setVisibility(View.GONE);
						lv_my_collect.setVisibility(View.VISIBLE);
						// Page 1 replaces everything, including cached entries that no longer
						// exist on the server.
						allList.clear();
						allList.addAll(list);
						
						// 缓存数据
						GlobalValueManager.getInstance(mContext).setMyCollect(mContext);
					} else {
						allList.addAll(list);
					}
					if (null == adapter) {
						adapter = new MyCollectLvAdapter(mContext, allList);
						lv_my_collect.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (page == 1) {
					no_info_layout.setVisibility(View.VISIBLE);
					lv_my_collect.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onFail(final SessionTask task, Exception e) {
		lv_my_collect.stopLoadMore();
		lv_my_collect.stopRefresh();
		// A failed next-page request leaves page where it was before that request.
		if (task == getCollectTask && page > 1) {
			page--;
		}

		// TException and AException are checked first for any task. The session and login cases
		// are checked only after them, and only for a GetCollectTask.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetCollectTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Unlike getCollectTask(boolean), this does not wait for a running request. It replaces
		// the field, and the check in onSuccess then ignores the older request's result.
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		getCollectTask = new GetCollectTask(this, "getCollect", map);
		getCollectTask.setCallback(this);
		getCollectTask.setShowProgressDialog(false);
		getCollectTask.execute();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request so the request asks for the next page; onFail lowers
		// it again.
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		getCollectTask = new GetCollectTask(this, "getCollect", map);
		getCollectTask.setCallback(this);
		getCollectTask.setShowProgressDialog(false);
		getCollectTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_hk_btn:
			startActivity(new Intent(this, HealthKnowledgeActivity.class));
			break;
		case R.id.go_drugstore_btn:
			startActivity(new Intent(this, MedicManageActivity.class));
			break;
		default:
			break;
		}
	}

}
