/*
 * Shows a paged, pull-to-refresh list of items of type tType.recommend and opens
 * HealthKnowledgeDetailsActivity for the tapped item. The list comes from GlobalValueManager. If
 * it is empty, page 1 is fetched at once; otherwise the held items are shown without a request.
 * onRefresh and onLoadMore set page and start a SearchHealthKnowledgeTask, and onSuccess either
 * replaces the list for page 1 or appends to it. onFail rolls the page counter back so a failed
 * load-more is requested again.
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
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.adapter.BpKnowledageLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SearchHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.List;

public class ExpertAdviceFragment extends BaseFragment implements XListView.IXListViewListener, SessionTask.Callback {
	
	private XListView expertAdviceLv;
	
	/**
	 * Filled in place and never reassigned after initView.
	 */
	private List<CommonText> allList;
	
	private Context mContext;
	
	/**
	 * Number of the page last requested; onLoadMore raises it before the request and onFail lowers
	 * it again.
	 */
	private int page = 1;
	
	private SearchHealthKnowledgeTask getHealthKnowledgeTask;
	
	/**
	 * Stays null when nothing was held at start, until the first fetch succeeds and onSuccess
	 * creates it.
	 */
	private BpKnowledageLvAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.expert_advice_fragment_layout, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View v){
		expertAdviceLv = (XListView) v.findViewById(R.id.expert_advice_lv);
		expertAdviceLv.setXListViewListener(this);
		expertAdviceLv.setPullLoadEnable(true);
		expertAdviceLv.setPullRefreshEnable(true);
		page = 1;
		allList = GlobalValueManager.getInstance(mContext).getExpertAdviceList();
		if (allList.isEmpty()){
			getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
			getHealthKnowledgeTask.setType(tType.recommend);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(false);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}else {
			adapter = new BpKnowledageLvAdapter(mContext, allList, tType.recommend);
			expertAdviceLv.setAdapter(adapter);
		}
		
		expertAdviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonText ct = (CommonText) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, HealthKnowledgeDetailsActivity.class);
				intent.putExtra("flag", 1);
				// The detail screen receives the item id as a string, together with flag 1 and the
				// recommend type.
				intent.putExtra("id", String.valueOf(ct.getArgs_id()));
				intent.putExtra("tType", tType.recommend);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onSuccess(SessionTask task) {
		expertAdviceLv.stopLoadMore();
		expertAdviceLv.stopRefresh();
		if (task instanceof SearchHealthKnowledgeTask) {
			// Reads the list from the field, which holds the most recently started task, not from
			// the task argument.
			List<CommonText> list = getHealthKnowledgeTask.getHealthKnowledgeList();
			if (list != null) {
				// Fewer than 10 items is taken as the last page: a page of 7 turns load-more off,
				// and a full page of 10 keeps it on.
				if (list.size() < 10) {
					expertAdviceLv.setPullLoadEnable(false);
				} else {
					expertAdviceLv.setPullLoadEnable(true);
				}
				// Page 1 replaces the contents and then calls setExpertAdviceList; later pages
				// append.
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(mContext).setExpertAdviceList(mContext);
				}else {
					allList.addAll(list);
				}
				if (adapter == null) {
					adapter = new BpKnowledageLvAdapter(mContext, allList, tType.recommend);
					expertAdviceLv.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		expertAdviceLv.stopLoadMore();
		expertAdviceLv.stopRefresh();
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		// Example: loading page 3 fails, page drops to 2, and the next load-more asks for 3 again.
		// Page 1 is never lowered.
		if (page > 1) {
			page -= 1;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.recommend);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}

	@Override
	public void onLoadMore() {
		page ++;
		
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.recommend);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}

}
