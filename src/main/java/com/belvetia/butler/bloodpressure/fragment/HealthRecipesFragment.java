/*
 * Shows a paged, pull-to-refresh list of items of type tType.recipes and opens
 * HealthKnowledgeDetailsActivity for the tapped item. The list comes from GlobalValueManager. If
 * it is empty, page 1 is requested right away; otherwise the held items are shown as they are.
 * onRefresh resets page to 1, and onLoadMore raises it; both start a SearchHealthKnowledgeTask.
 * onSuccess replaces the contents for page 1 or appends later pages. onFail steps page back so the
 * same page is asked for again.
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

public class HealthRecipesFragment extends BaseFragment implements XListView.IXListViewListener, SessionTask.Callback {

	/**
	 * Filled in place and never reassigned after initView, so the adapter reads the same object.
	 */
	private List<CommonText> allList;
	
	private XListView healthRecipesLv;
	
	private SearchHealthKnowledgeTask getHealthKnowledgeTask;
	
	/**
	 * Page of the last request; raised before a load-more and lowered again if that request fails.
	 */
	private int page = 1;
	
	/**
	 * Created in initView when items are already held, otherwise in onSuccess after the first
	 * successful fetch.
	 */
	private BpKnowledageLvAdapter adapter = null;
	
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.health_recipes_fragment_layout, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View v){
		healthRecipesLv = (XListView) v.findViewById(R.id.health_recipes_lv);
		healthRecipesLv.setXListViewListener(this);
		healthRecipesLv.setPullLoadEnable(true);
		healthRecipesLv.setPullRefreshEnable(true);
		page = 1;
		allList = GlobalValueManager.getInstance(mContext).getHealthRecipesList();
		if (allList.isEmpty()) {
			getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
			getHealthKnowledgeTask.setType(tType.recipes);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(false);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}else {
			adapter = new BpKnowledageLvAdapter(mContext, allList, tType.recipes);
			healthRecipesLv.setAdapter(adapter);
		}
		
		healthRecipesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonText ct = (CommonText) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, HealthKnowledgeDetailsActivity.class);
				intent.putExtra("flag", 1);
				// The detail screen gets the item id as a string, flag 1 and the recipes type.
				intent.putExtra("id", String.valueOf(ct.getArgs_id()));
				intent.putExtra("tType", tType.recipes);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		healthRecipesLv.stopLoadMore();
		healthRecipesLv.stopRefresh();
		if (task instanceof SearchHealthKnowledgeTask) {
			// Takes the list from the field, meaning the most recently started task, rather than
			// from the task argument.
			List<CommonText> list = getHealthKnowledgeTask.getHealthKnowledgeList();
			if (list != null) {
				// A page shorter than 10 items is treated as the end: 4 items switch load-more
				// off, and 10 switch it back on.
				if (list.size() < 10) {
					healthRecipesLv.setPullLoadEnable(false);
				} else {
					healthRecipesLv.setPullLoadEnable(true);
				}
				// Page 1 replaces the contents and then calls setHealthRecipesList; any later page
				// is appended.
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(mContext).setHealthRecipesList(mContext);
				}else {
					allList.addAll(list);
				}
				if (adapter == null) {
					adapter = new BpKnowledageLvAdapter(mContext,allList, tType.recipes);
					healthRecipesLv.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		healthRecipesLv.stopLoadMore();
		healthRecipesLv.stopRefresh();
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		// Failing on page 2 returns page to 1, so the next load-more requests page 2 again. Page 1
		// is never decremented.
		if (page > 1) {
			page -= 1;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.recipes);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}

	@Override
	public void onLoadMore() {
		page++;
		
		getHealthKnowledgeTask = new SearchHealthKnowledgeTask(mContext, "");
		getHealthKnowledgeTask.setType(tType.recipes);
		getHealthKnowledgeTask.setCallback(this);
		getHealthKnowledgeTask.setShowProgressDialog(false);
		getHealthKnowledgeTask.setPage(page);
		getHealthKnowledgeTask.execute();
	}

}
