/*
 * Lists blood-pressure tips with pull-to-refresh and pull-to-load-more, and opens
 * HealthKnowledgeDetailsActivity with the tapped tip's id, flag 1 and the tips type. It shows any
 * entries GlobalValueManager already holds at once and always requests page 1 at start, with a
 * progress dialog only when there is nothing to show. Every request builds a new
 * SearchHealthKnowledgeTask kept in getHealthKnowledgeTask. onSuccess acts only on the result of
 * that latest task and merges it into allList, while onFail rolls the page counter back.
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

public class BpKnowledgeFragment extends BaseFragment implements XListView.IXListViewListener,
		SessionTask.Callback {
	private XListView bpKnowledgeLv;
	private Context mContext;
	private int page = 1;
	private BpKnowledageLvAdapter adapter = null;
	private SearchHealthKnowledgeTask getHealthKnowledgeTask;
	private List<CommonText> allList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.bp_knowledge_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view){
		bpKnowledgeLv = (XListView) view.findViewById(R.id.bp_knowledge_lv);
		bpKnowledgeLv.setXListViewListener(this);
		bpKnowledgeLv.setPullLoadEnable(true);
		bpKnowledgeLv.setPullRefreshEnable(true);
		page = 1;
		
		allList = GlobalValueManager.getInstance(mContext).getBpKnowledgeList();
		// Both branches send the page-1 request; an empty list differs only in getting a progress
		// dialog and no adapter until results arrive.
		if (allList.isEmpty()) {
			getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
			getHealthKnowledgeTask.setType(tType.tips);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(true);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}else {
			adapter = new BpKnowledageLvAdapter(mContext, allList,tType.tips);
			bpKnowledgeLv.setAdapter(adapter);
			getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
			getHealthKnowledgeTask.setType(tType.tips);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(false);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}
		
		bpKnowledgeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonText ct = (CommonText) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,HealthKnowledgeDetailsActivity.class);
				intent.putExtra("flag", 1);
				// The id is passed as a String built from the value getArgs_id returns.
				intent.putExtra("id", String.valueOf(ct.getArgs_id()));
				intent.putExtra("tType", tType.tips);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onSuccess(SessionTask task) {
		// A result from a task that a later refresh or load-more has replaced is dropped, so an
		// older request cannot overwrite newer data: if a refresh starts while page 2 is loading,
		// page 2's result is ignored.
		if (task != getHealthKnowledgeTask) {
			return;
		}
		bpKnowledgeLv.stopLoadMore();
		bpKnowledgeLv.stopRefresh();
		if (task instanceof SearchHealthKnowledgeTask) {
			List<CommonText> list = getHealthKnowledgeTask.getHealthKnowledgeList();
			if (list != null) {
				// A page of fewer than 10 tips is treated as the last: 9 turns load-more off, 10
				// keeps it on.
				if (list.size()<10) {
					bpKnowledgeLv.setPullLoadEnable(false);	
				} else {
					bpKnowledgeLv.setPullLoadEnable(true);
				}
				// Page 1 replaces the list contents in place, so the adapter built over allList
				// keeps working; other pages append.
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(mContext).setBpKnowledgeList(mContext);
				}else {
					allList.addAll(list);
				}
				// Null only when the start request ran with an empty list.
				if (adapter == null) {
					adapter = new BpKnowledageLvAdapter(mContext, allList,tType.tips);
					bpKnowledgeLv.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		bpKnowledgeLv.stopLoadMore();
		bpKnowledgeLv.stopRefresh();
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		// A failed load-more gives back its page number so the next pull retries it; the page
		// never drops below 1.
		if (page > 1) {
			page -= 1;
		}
	}
	@Override
	public void onRefresh() {
		page = 1;
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.tips);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}
	@Override
	public void onLoadMore() {
		page += 1;
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.tips);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}

}
