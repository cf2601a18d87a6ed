/*
 * Shows a pull-to-refresh, paged list of reward-type questions and opens a question's detail
 * screen when a row is tapped. The list starts from cached data in GlobalValueManager and is
 * refreshed by a GetQuestionTask. Pulling down, onResume and a successful detail result all call
 * onRefresh, which reloads page 1. The footer row calls getMore, which asks for the next page.
 * Only one task runs at a time. onSuccess and onFail share mPage with those two methods: they
 * clear or append rows, or undo the page step, and the inner adapter renders the same list that
 * mList holds.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetQuestionTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.thrift.QuestionType;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.Q2ADetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Q2AFragmentReward extends BaseFragment
		implements PullToRefreshBase.OnRefreshListener<ListView>,SessionTask.Callback {

	/**
	 * Request code passed to startActivityForResult in onItemClick and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_ANSWER_QUESTION = 54;
	
	private PullToRefreshListView lvQ2A;
	private View mListFooter;
	private Q2AAdapter adapterQ2A;
	
	/**
	 * The adapter keeps this same reference, so clearing or appending here is what the list shows
	 * after notifyDataSetChanged.
	 */
	private List<Question> mList;
	/**
	 * Page number of the last requested page. onRefresh resets it to 1, getMore increments it
	 * before the request, and onFail steps it back.
	 */
	private int mPage;
	private GetQuestionTask mGetQuestionTask;
	
	private BloodPressureActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BloodPressureActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list comes from GlobalValueManager, so cached rows can appear before any network
		// request completes.
		mList = GlobalValueManager.getInstance(mContext).getQuestionReward();
		mGetQuestionTask = null;
		mPage = 1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty cache triggers an immediate reload. If the flag below also triggers one, the
		// second onRefresh call finds the first task RUNNING and starts nothing.
		if(mList.isEmpty()){
			lvQ2A.setRefreshing();
			onRefresh(lvQ2A);
		}
		
		if(!Q2AFragments.isNewData){
			lvQ2A.setRefreshing();
			onRefresh(lvQ2A);
			// Setting the shared flag back to true means this forced reload happens once per time
			// another class clears it.
			Q2AFragments.isNewData=true;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ANSWER_QUESTION:
			// Only an OK result reloads, so backing out of the detail screen keeps the current
			// list and page.
			if (resultCode == Activity.RESULT_OK) {
				lvQ2A.setRefreshing();
				onRefresh(lvQ2A);
			}
			break;

		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_q1a;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mListFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		// The footer shows only when at least 10 rows are cached: 7 rows hide it, 10 rows show it.
		if (mList.isEmpty() || mList.size() < 10) {
			mListFooter.setVisibility(View.GONE);
		} else {
			mListFooter.setVisibility(View.VISIBLE);
		}
		adapterQ2A = new Q2AAdapter(mContext, mList);
		
		lvQ2A = (PullToRefreshListView) findViewById(R.id.lv_q2a);
		// The footer is added before setAdapter, so it sits below the last question row.
		lvQ2A.getRefreshableView().addFooterView(mListFooter);
		lvQ2A.setLastUpdatedLabel(
				GlobalValueManager.getInstance(mContext).getLastUpdate(mContext,
						"key_q2a_last_update"));
		lvQ2A.setAdapter(adapterQ2A);
		lvQ2A.setOnRefreshListener(this);
		lvQ2A.getRefreshableView().setOnItemClickListener(this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mListFooter) {
			getMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (parent == lvQ2A.getRefreshableView()) {
			// Row positions include the list's header views. With one header, a tap at position 3
			// maps to mList index 2.
			position -= lvQ2A.getRefreshableView()
					.getHeaderViewsCount();
			Intent data = new Intent(mContext, Q2ADetailActivity.class);
			data.putExtra("question", mList.get(position));
			startActivityForResult(data, REQUEST_CODE_ANSWER_QUESTION);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A new page-1 task starts only if no question task is running, so repeated pulls or
		// resume calls do not stack requests.
		if (mGetQuestionTask == null || mGetQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			mGetQuestionTask = new GetQuestionTask(mContext);
			mGetQuestionTask.setCallback(this);
			mGetQuestionTask.setPage(mPage);
			mGetQuestionTask.setqType(QuestionType.REWARD);
			mGetQuestionTask.setShowProgressDialog(false);
			mGetQuestionTask.execute();
		}
	}

	/**
	 * Loads the next page and appends it in onSuccess. The page is incremented only when a task
	 * can start, so ignored clicks do not skip pages.
	 */
	private void getMore() {
		if (mGetQuestionTask == null || mGetQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage++;
			mGetQuestionTask = new GetQuestionTask(mContext);
			mGetQuestionTask.setCallback(this);
			mGetQuestionTask.setPage(mPage);
			mGetQuestionTask.setqType(QuestionType.REWARD);
			mGetQuestionTask.execute();
		}
	}
	
	
	

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetQuestionTask) {
			lvQ2A.onRefreshComplete();
			// The result is read from the field, which holds the most recently started task, not
			// from the task parameter.
			List<Question> list = mGetQuestionTask.getQuestionList();
			// Page 1 replaces the list; later pages append to it. An empty page 1 therefore leaves
			// the list empty.
			if (mPage == 1) {
				mList.clear();
			}
			// An empty page hides the footer, which stops further getMore clicks until a refresh
			// returns rows again. The last-updated label and the cache are only written when rows
			// arrived.
			if (!list.isEmpty()) {
				mListFooter.setVisibility(View.VISIBLE);
				for (Question q : list) {
					mList.add(q);
				}
				adapterQ2A.notifyDataSetChanged();
				
				//  更新时间
				SimpleDateFormat  dateFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.getDefault());   //设置时间格式
				Date date=new Date();  
				String time=dateFormat.format(date);
				
				lvQ2A.setLastUpdatedLabel("上次更新时间："+ time);
				lvQ2A.onRefreshComplete();
				GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, 
						"key_q2a_last_update", time);
				// Called after mList has been changed; it receives only the context, not the list.
				GlobalValueManager.getInstance(mContext).setQuestionReward(mContext);
				
			} else {
				mListFooter.setVisibility(View.GONE);
				adapterQ2A.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetQuestionTask) {
			lvQ2A.onRefreshComplete();
			// Undoing the increment makes a retry ask for the same page. For example, if page 3
			// fails, mPage returns to 2 and the next getMore requests 3 again. A failed page 1
			// stays at 1.
			if (mPage > 1) {
				mPage--;
			}
		}
	}

	private class Q2AAdapter extends BaseAdapter {

		private Context mContext;
		private List<Question> mList;

		public Q2AAdapter(Context context, List<Question> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick does not use the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is reset on each call so no value
			// from a previous question remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_q2a, null);
			}
			Question question = mList.get(position);
			ImageView ivHead = (ImageView) convertView
					.findViewById(R.id.iv_head);
			// Questions with no avatar URL get the default head drawable; otherwise the image
			// loader shows that same drawable until the download finishes.
			if (TextUtils.isEmpty(question.getHead_portrait())) {
				ivHead.setImageResource(R.drawable.ic_head);
			} else {
				Log.d("Q2A", "图片"+question.getHead_portrait());
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				builder.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(question.getHead_portrait(), ivHead,builder.build());
			}
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			tvTitle.setText(question.getPet_name());
			tvContent.setText(question.getQuestion());
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tvReply = (TextView) convertView
					.findViewById(R.id.tv_reply);
			TextView tvReward = (TextView) convertView.findViewById(R.id.tv_reward_score);

			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first. The else branch clears both text and icon so a recycled row does
			// not keep an earlier reward.
			if (question.getReward() > 0) {
				tvReward.setText(""+question.getReward());
				Drawable rewardDrawable = getResources().getDrawable(R.drawable.reward_score);
				rewardDrawable.setBounds(0, 0, rewardDrawable.getMinimumWidth(), rewardDrawable.getMinimumHeight());
				tvReward.setCompoundDrawables(rewardDrawable, null, null, null);
			} else {
				tvReward.setText("");
				tvReward.setCompoundDrawables(null, null, null, null);
			}
			
			tvTime.setText(question.getTime_s());
			tvReply.setText(question.getCount() + "");
			return convertView;
		}

	}

}
