/*
 * Lists every health plan as a card in two alternating columns and opens a plan's detail screen
 * when a logged-in user taps its card. The plan list comes from the GlobalValueManager cache in
 * initViews. Each onResume draws from it and starts a GetHealthPlanTask. A non-empty result
 * replaces the list contents, redraws the columns and is saved back to the cache. onRefresh
 * re-runs the same fetch.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.belvetia.butler.bloodpressure.activity.MethodDetailActivity;
import com.belvetia.butler.bloodpressure.adapter.HealthMethodAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetHealthPlanTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class NewMethodFragment extends BaseFragment implements SessionTask.Callback,XListView.IXListViewListener {
	private Context mContext;
	private GetHealthPlanTask mGetHealthPlanTask;
	private List<HealthPlan> mList;
	private LinearLayout ll_left;
	private LinearLayout ll_right;
	private HealthMethodAdapter adapter;
	/**
	 * Cards built on the last draw, in plan order, before being split between the columns.
	 */
	private List<View> viewList = new ArrayList<View>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.new_method_fragment_layout, container, false);
		initViews(view);
		return view;
	}


	private void initViews(View view) {
		ll_left = (LinearLayout) view.findViewById(R.id.layout01);
		ll_right = (LinearLayout) view.findViewById(R.id.layout02);
		mList = GlobalValueManager.getInstance(mContext).getHealthPlanList();
	}

	@Override
	public void onResume(){
		super.onResume();
		// With cached plans the cards appear at once and the refresh runs with no dialog; with
		// none, the fetch shows a progress dialog.
		if(!mList.isEmpty()){
           initWaterFallView();
           getHealthPlanTask(false);
		}else{
		   getHealthPlanTask(true);
		}
	}
	
	
	/**
	 * Indexed by list position, wrapping round when there are more than five plans.
	 */
	private int[] pics = new int[]{R.drawable.ziwoguanli,R.drawable.baojiancao,R.drawable.yundong,
			R.drawable.meishi,R.drawable.zuyu};

	private void initWaterFallView(){
		if (!mList.isEmpty()) {
		// Cleared first so each redraw rebuilds a card for every plan in mList, with no plan
		// filtered out.
		viewList.clear();
		for(int i = 0; i < mList.size(); i++){
			HealthPlan plan = mList.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.health_method_gv_item, null);
			LinearLayout ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
			// The listener keeps the position and the mList object itself, so a tap reads whatever
			// plan sits at that position when tapped.
			ll_card.setOnClickListener(new MyListener(i, mList));
			TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			TextView tv_used = (TextView) view.findViewById(R.id.tv_used_count);
			TextView tv_summary = (TextView) view.findViewById(R.id.tv_method_summary);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_method_title);
			ImageView iv_method = (ImageView) view.findViewById(R.id.iv_method_img);
			
			tv_title.setText(plan.getTitle());
			tv_summary.setText(plan.getSummary());
			tv_used.setText("" + plan.getUse_num());
			tv_comment.setText("" + plan.getComment_num());
			iv_method.setImageResource(pics[i % pics.length]);
			viewList.add(view);
		}
		// Both columns are emptied before refilling so a redraw does not append to the earlier
		// cards.
		ll_left.removeAllViews();
		ll_right.removeAllViews();
		// 偶数位放左列，奇数位放右列
		for(int j = 0; j < viewList.size();j++){
			if(j % 2 == 0){
				ll_left.addView(viewList.get(j));
			}else{
				ll_right.addView(viewList.get(j));
			}
		}
		}
	}
	
	private class MyListener implements View.OnClickListener {
		private int index;
		private List<HealthPlan> mList;
		
		public MyListener(int index, List<HealthPlan> mList) {
			this.index = index;
			this.mList = mList;
		}


		@Override
		public void onClick(View v) {
			// Reads the stored login flag at tap time; without it, userLoginDialog is shown
			// instead of the detail screen.
			boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
			if (isLogin) {
				Intent intent = new Intent(mContext, MethodDetailActivity.class);
				intent.putExtra("plan", mList.get(index));
				startActivity(intent);
			}else{
				userLoginDialog();
			}
		}
	}
	
	private void getHealthPlanTask(boolean isShowProgressDialog){
		mGetHealthPlanTask = new GetHealthPlanTask(mContext);
		mGetHealthPlanTask.setCallback(this);
		mGetHealthPlanTask.setShowProgressDialog(isShowProgressDialog);
		// Passes false to setProgressDialogCancle on every fetch, whether or not a dialog is
		// shown.
		mGetHealthPlanTask.setProgressDialogCancle(false);
		mGetHealthPlanTask.execute();
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof GetHealthPlanTask){
			// Reads the list from the task held in mGetHealthPlanTask, the most recently started
			// one, rather than from the task argument; a null or empty result keeps the current
			// cards and cache.
			List<HealthPlan> list = mGetHealthPlanTask.getHealthPlanList();
			if(list!=null && list.size()>0){
				mList.clear();
				mList.addAll(list);
				initWaterFallView();   
				GlobalValueManager.getInstance(mContext).setHealthPlanList(mContext);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof GetHealthPlanTask){
			// Shows the exception message as a toast; the current cards stay.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onRefresh() {
		// Re-runs the plan fetch with no progress dialog.
		getHealthPlanTask(false);
	}
     
	/**
	 * Nothing is loaded beyond the single plan fetch.
	 */
	@Override
	public void onLoadMore() {
		
	}

     
}
