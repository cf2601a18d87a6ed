/*
 * Shows one question, passed in as the "question" extra, as a fixed header above a pull-to-refresh
 * list of its answers. Answers load through GetAnswerTask, which reports back to onSuccess or
 * onFail; onSuccess refills mList, the same list object the adapter reads, and then saves a
 * last-updated time. The answer button opens AnswerActivity for a result, and a successful answer
 * reloads the list and sets RESULT_OK here too. Each row's like counter starts a LikeAnswerTask,
 * and a successful like reloads the answers.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.GetAnswerTask;
import com.belvetia.BloodPressure.task.LikeAnswerTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.Answer;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 问答页面详情
public class Q2ADetailActivity extends BaseActivity implements 
		PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {
	
	/**
	 * Sent with the AnswerActivity launch and matched in onActivityResult, so only results from
	 * that screen trigger a reload.
	 */
	private static final int REQUEST_CODE_ANSWER = 0x2B;
	
	private ImageButton ibBack;
	private ImageButton btnAnswer;
	private PullToRefreshListView lvAnswer;
	private AnswerAdapter adapterAnswer;
	/**
	 * This same instance is handed to AnswerAdapter, so it must be cleared and refilled in place,
	 * never replaced, or the list view stops seeing new data.
	 */
	private List<Answer> mList;
	/**
	 * Kept so getAnswers can tell whether a load is still running; null until the first load.
	 */
	private GetAnswerTask mGetAnswerTask;
	private Question mQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mQuestion and mList are set before super.onCreate because initViews reads them to build
		// the header and the adapter. lvAnswer is only used after super.onCreate, once initViews
		// has assigned it.
		mQuestion = (Question) getIntent().getSerializableExtra("question");
		mList = new ArrayList<Answer>();
		mGetAnswerTask = null;
		
		super.onCreate(savedInstanceState);
		
		// Shows the refresh header for this first load; onSuccess or onFail hides it again.
		lvAnswer.setRefreshing();
		getAnswers();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only a confirmed answer from AnswerActivity counts; a cancelled answer screen leaves the
		// list and this screen's result unchanged.
		if (requestCode == REQUEST_CODE_ANSWER && resultCode == RESULT_OK) {
			// 刷新头部
			lvAnswer.setRefreshing();
			// 数据变化通知
			setResult(RESULT_OK);
			// 获取答案
			getAnswers();
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_q2a_detail;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		btnAnswer = (ImageButton) findViewById(R.id.btn_answer);
		btnAnswer.setOnClickListener(this);
		
		adapterAnswer = new AnswerAdapter(this, mList);
		
		lvAnswer = (PullToRefreshListView) findViewById(R.id.lv_answer);
		lvAnswer.getRefreshableView().addHeaderView(getQuestionView());
		// Restores the time saved by the last successful load under the same key that onSuccess
		// writes.
		String time = GlobalValueManager.getInstance(this).getLastUpdate(this, 
				"key_q2a_detail_last_update");
		lvAnswer.setLastUpdatedLabel(time);
		lvAnswer.setAdapter(adapterAnswer);
		lvAnswer.setOnRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// When the profile type is 4, the answer button shows the login dialog instead of opening
		// AnswerActivity; the back button still works in that case.
		if (ProfileManager.getInstance().getType(this) == 4 &&
				v == btnAnswer) {
			userLoginDialog();
		}else if (v == ibBack) {
			finish();
		} else if (v == btnAnswer) {
			Intent intent = new Intent(this, AnswerActivity.class);
			intent.putExtra("question", mQuestion);
			startActivityForResult(intent, REQUEST_CODE_ANSWER);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getAnswers();
	}
	
	private View getQuestionView() {
		View vQuestion = LayoutInflater.from(this).inflate(
				R.layout.listitem_question, null);
		ImageView ivHead = (ImageView) vQuestion.findViewById(R.id.iv_head);
		TextView tvTitle = (TextView) vQuestion.findViewById(R.id.tv_title);
		TextView tvTime = (TextView) vQuestion.findViewById(R.id.tv_time);
		TextView tvContent = (TextView) vQuestion.findViewById(R.id.tv_content);
		
		if (TextUtils.isEmpty(mQuestion.getHead_portrait())) {
			ivHead.setImageResource(R.drawable.ic_head);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
			ImageLoader.getInstance().displayImage(
					mQuestion.getHead_portrait(), 
					ivHead, builder.build());
		}
		
		tvTitle.setText(mQuestion.getPet_name());
		tvTime.setText(mQuestion.getTime_s());
		tvContent.setText(mQuestion.getQuestion());
		
		return vQuestion;
	}
	
	/**
	 * At most one load runs at a time. A pull while a load is running starts nothing new, and the
	 * refresh header clears when the running load finishes.
	 */
	private void getAnswers() {
		if (mGetAnswerTask == null || 
				mGetAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAnswerTask = new GetAnswerTask(this, mQuestion.getId());
			mGetAnswerTask.setCallback(this);
			// Always requests page 1, so each load replaces the whole list rather than adding to
			// it.
			mGetAnswerTask.setPage(1);
			mGetAnswerTask.setShowProgressDialog(false);
			mGetAnswerTask.execute();
		}
	}


	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetAnswerTask) {
			lvAnswer.onRefreshComplete();
			List<Answer> list = mGetAnswerTask.getAnswerList();
			// Refills the shared list in place. For example, 3 old answers and 5 returned leave
			// exactly 5 rows.
			mList.clear();
			for (Answer item : list) {
				mList.add(item);
			}
			adapterAnswer.notifyDataSetChanged();
			
			// Formats the current time, e.g. 03/07/2024 14:05:09. The label shows it after a fixed
			// prefix, but only the bare time is stored.
			String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
	        lvAnswer.setLastUpdatedLabel("上次更新时间" + time);
	        lvAnswer.onRefreshComplete();
	        GlobalValueManager.getInstance(this).setLastUpdate(this, 
	        		"key_q2a_detail_last_update", time);
		}
	}
	
	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetAnswerTask) {
			// Only the refresh header is cleared; the rows already shown stay as they were.
			lvAnswer.onRefreshComplete();
		}
	}
	
	/**
	 * Binds each Answer to a row and owns the like request shared by all rows.
	 */
	private class AnswerAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<Answer> mList;
		/**
		 * One like request for the whole adapter, so a tap on any row is ignored while another
		 * row's like is still running.
		 */
		private LikeAnswerTask mLikeAnswerTask;
		
		public AnswerAdapter(Context context, List<Answer> list) {
			mContext = context;
			mList = list;
			mLikeAnswerTask = null;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call and no value from an
			// earlier answer is left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_answer, null);
			}
			Answer answer = mList.get(position);
			ImageView ivHead = (ImageView)convertView.findViewById(R.id.iv_head);
			if (TextUtils.isEmpty(answer.getHead_portrait())) {
				ivHead.setImageResource(R.drawable.ic_head);
			}else {
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				builder.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(answer.getHead_portrait(), ivHead, builder.build());
			}
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			tvTitle.setText(answer.getPet_name());
			tvContent.setText(answer.getAnswer());
			TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			tvTime.setText(answer.getTime_s());
			TextView tvLike = (TextView)convertView.findViewById(R.id.tv_like);
			tvLike.setText(answer.getZan() + "");
			// A new listener is set on every bind so a recycled row likes the answer it now shows,
			// not the one it showed before.
			tvLike.setOnClickListener(new LikeListener(mContext, answer.getId()));
			
			return convertView;
		}
		
		private class LikeListener implements View.OnClickListener,SessionTask.Callback{
			private Context mContext;
			private int mId;
			public LikeListener(Context context,int id) {
				mContext = context;
				mId = id;
			}
			@Override
			public void onClick(View v) {
				// Same profile-type check as the answer button: type 4 gets the login dialog
				// instead of a like.
				if (ProfileManager.getInstance().getType(mContext) == 4) {
					Q2ADetailActivity.this.userLoginDialog();
				}else {
					if (mLikeAnswerTask == null || mLikeAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
						mLikeAnswerTask = new LikeAnswerTask(mContext, mId);
						mLikeAnswerTask.setCallback(this);
						mLikeAnswerTask.execute();
					}
				}
			}
			@Override
			public void onSuccess(SessionTask task) {
				if (task instanceof LikeAnswerTask) {
					String message = getString(R.string.q2a_answer_like_success);
		    		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		    		// Reloads all answers so the new like count comes from the server.
		    		lvAnswer.setRefreshing();
					getAnswers();
				}	
			}
			@Override
			public void onFail(SessionTask task, Exception e) {
				if (task instanceof LikeAnswerTask) {
					// An AException's own message is shown as is; any other failure gets the
					// generic like-failed text.
					if (e instanceof AException) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}else {
						String message = getString(R.string.q2a_answer_like_fail);
			    		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
		    	}
			}
		}
	}
	
}
