/*
 * Shows a pull-to-refresh, pull-to-load-more list of video entries and opens a tapped entry's
 * share URL in whatever app handles ACTION_VIEW. The list starts from the one GlobalValueManager
 * returns, and a request for page 1 goes out only when that list is empty. onRefresh and
 * onLoadMore set the page counter and start a new SearchHealthKnowledgeTask. The task reports back
 * through onSuccess, which merges results into the shared list, or through onFail, which rolls the
 * page counter back.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.butler.bloodpressure.adapter.BpKnowledageLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SearchHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.List;

public class AboutVideoFragment extends BaseFragment implements XListView.IXListViewListener,
		SessionTask.Callback {
	private XListView aboutVideoLv;
	private Context mContext;
	/**
	 * Page that the next or current request asks for; it starts at 1 and is moved by refresh,
	 * load-more and failure.
	 */
	private int page = 1;
	private BpKnowledageLvAdapter adapter = null;
	private SearchHealthKnowledgeTask getHealthKnowledgeTask;
	private List<CommonText> allList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.about_video_fragment_layout, container, false);
		initView(view);
		return view;
	}
	private void initView(View view){
		aboutVideoLv = (XListView) view.findViewById(R.id.about_video_lv);
		aboutVideoLv.setXListViewListener(this);
		aboutVideoLv.setPullLoadEnable(true);
		aboutVideoLv.setPullRefreshEnable(true);
		page = 1;
		
		allList = GlobalValueManager.getInstance(mContext).getAboutVideoList();
		// When entries are already present, no request is sent at start, so new data arrives only
		// after the user pulls to refresh.
		if (allList.isEmpty()) {
			getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
			getHealthKnowledgeTask.setType(tType.video);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(false);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}else {
			adapter = new BpKnowledageLvAdapter(mContext, allList,tType.video);
			aboutVideoLv.setAdapter(adapter);
		}
		
		aboutVideoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonText ct = (CommonText) parent.getItemAtPosition(position);
				Uri uri = Uri.parse(ct.getShare_url());
				Intent it = new Intent(Intent.ACTION_VIEW,uri);  
				startActivity(it);
			}
		});
	}
	@Override
	public void onSuccess(SessionTask task) {
		// Both loading indicators stop before any checks, so they end even when the result list is
		// null.
		aboutVideoLv.stopLoadMore();
		aboutVideoLv.stopRefresh();
		if (task instanceof SearchHealthKnowledgeTask) {
			List<CommonText> list = getHealthKnowledgeTask.getHealthKnowledgeList();
			if (list != null) {
				// A page of fewer than 10 entries is taken as the last one: 7 entries turns
				// load-more off, while 10 leaves it on.
				if (list.size()<10) {
					aboutVideoLv.setPullLoadEnable(false);	
				} else {
					aboutVideoLv.setPullLoadEnable(true);
				}
				// Page 1 replaces the contents in place, which keeps the list object the adapter
				// was built over; later pages append.
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(mContext).setAboutVideoList(mContext);
				}else {
					allList.addAll(list);
				}
				// The adapter is created here only when the start path sent a request instead of
				// using entries already present.
				if (adapter == null) {
					adapter = new BpKnowledageLvAdapter(mContext, allList,tType.video);
					aboutVideoLv.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		aboutVideoLv.stopLoadMore();
		aboutVideoLv.stopRefresh();
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		// Undoes the increment from onLoadMore so the same page is asked for again: a failed page
		// 3 leaves page at 2, and the next load-more requests 3 again. Page 1 is never lowered.
		if (page > 1) {
			page -= 1;
		}
	}
	@Override
	public void onRefresh() {
		page = 1;
		// Each request builds a new task object, and getHealthKnowledgeTask points at the latest
		// one, which is the task onSuccess reads its list from.
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.video);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}
	@Override
	public void onLoadMore() {
		page += 1;
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.video);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}
}
