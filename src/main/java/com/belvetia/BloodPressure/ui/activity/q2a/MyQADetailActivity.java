/*
 * Shows one question, passed in the intent extra "question", as a header above a pull-to-refresh
 * list of its answers fetched with GetAnswerTask. Answers load on create and on every pull, and
 * each successful load replaces the contents of mList, which the adapter holds by reference. The
 * refresh time is saved under "key_q2a_detail_last_update". Each row offers an accept link while
 * the question's reward flag is 0, and a like count that posts a like and then reloads. A
 * successful accept sets the reward flag to 1, which switches rows to the accepted marker.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.content.Context;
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
import com.belvetia.BloodPressure.task.AcceptAnswerTask;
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

public class MyQADetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		SessionTask.Callback {

	private ImageButton ibBack;

	private PullToRefreshListView lvAnswer;
	private AnswerAdapter adapterAnswer;
	/**
	 * Shared by reference with AnswerAdapter, so onSuccess changes it in place instead of
	 * replacing it and the adapter sees the new answers.
	 */
	private List<Answer> mList;

	private Question mQuestion;
	private AcceptAnswerTask mAcceptAnswerTask;
	private GetAnswerTask mGetAnswerTask;
	
	/**
	 * Row position of the answer whose accept was last requested; the adapter's onSuccess uses it
	 * to mark that answer accepted.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mQuestion is later dereferenced without a null check, so callers must supply this extra.
		mQuestion = (Question) getIntent().getSerializableExtra("question");

		mList = new ArrayList<Answer>();
		// A null task lets the first check in getAnswers start a load.
		mGetAnswerTask = null;

		getAnswers();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_qa_my_detail;
	}

	protected void initViews() {
		super.initViews();

		ibBack = (ImageButton) this.findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		adapterAnswer = new AnswerAdapter(this, mList);

		lvAnswer = (PullToRefreshListView) this.findViewById(R.id.lv_answer);
		// The question is a header view, not an adapter item, so it sits above every answer row.
		lvAnswer.getRefreshableView().addHeaderView(getQuestionView());
		// Restores the label that onSuccess saved when answers last loaded.
		lvAnswer.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
				.getLastUpdate(this, "key_q2a_detail_last_update"));
		lvAnswer.setAdapter(adapterAnswer);
		lvAnswer.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ibBack) {
			this.finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getAnswers();
	}

	/**
	 * An empty portrait URL falls back to the default head drawable. Otherwise ImageLoader shows
	 * that drawable as a stub while loading, caches in memory and on disk, and rounds the corners
	 * with radius 47.
	 */
	private View getQuestionView() {
		View vQuestion = LayoutInflater.from(this).inflate(
				R.layout.listitem_question, null);

		ImageView ivHead = (ImageView) vQuestion.findViewById(R.id.iv_head);
		TextView tvTitle = (TextView) vQuestion.findViewById(R.id.tv_title);
		TextView tvTime = (TextView) vQuestion.findViewById(R.id.tv_time);
		TextView tvContent = (TextView) vQuestion
				.findViewById(R.id.tv_content);

		if (TextUtils.isEmpty(mQuestion.getHead_portrait())) {
			ivHead.setImageResource(R.drawable.ic_head);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
			ImageLoader.getInstance().displayImage(
					mQuestion.getHead_portrait(), ivHead, builder.build());
		}

		tvTitle.setText(mQuestion.getPet_name());
		tvTime.setText(mQuestion.getTime_s());
		tvContent.setText(mQuestion.getQuestion());

		return vQuestion;
	}

	private void getAnswers() {
		// Only one GetAnswerTask runs at a time; a pull during a load starts nothing and finishes
		// with the running task's callback. Page 1 is always requested, so each load replaces the
		// list rather than extending it.
		if (mGetAnswerTask == null
				|| mGetAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAnswerTask = new GetAnswerTask(this, mQuestion.getId());
			mGetAnswerTask.setCallback(this);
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

			// Clearing and refilling the same list keeps the adapter's reference valid.
			mList.clear();

			for (Answer answer : list) {
				mList.add(answer);
			}

			adapterAnswer.notifyDataSetChanged();

			SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
					Locale.getDefault());
			String time = f.format(new Date());

			lvAnswer.setLastUpdatedLabel("上次更新时间" + time);

			lvAnswer.onRefreshComplete();

			// Persisted so that initViews can show it the next time the screen opens.
			GlobalValueManager.getInstance(this).setLastUpdate(this,
					"key_q2a_detail_last_update", time);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetAnswerTask) {
			// Only the refresh indicator is stopped; the answers already shown stay.
			lvAnswer.onRefreshComplete();
		}
	}

	/**
	 * Also the callback for AcceptAnswerTask, so accept results arrive in this adapter's onSuccess
	 * and onFail.
	 */
	private class AnswerAdapter extends BaseAdapter implements
			SessionTask.Callback {

		private Context mContext;
		private List<Answer> mList;

		/**
		 * One LikeAnswerTask shared by every row's LikeListener, so at most one like request runs
		 * across the whole list.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_answer_detail, null);
			}

			Answer answer = mList.get(position);

			ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);

			if (TextUtils.isEmpty(answer.getHead_portrait())) {
				ivHead.setImageResource(R.drawable.ic_head);
			} else {
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				builder.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(
						answer.getHead_portrait(), ivHead, builder.build());
			}

			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tvAccept = (TextView) convertView.findViewById(R.id.tv_accept);
			ImageView ivAccept = (ImageView) convertView.findViewById(R.id.iv_accept);

			// With reward flag 0, every row shows the accept link. Otherwise the link is hidden
			// and the marker shows only where accepted is 1.
			if (mQuestion.getReward_flag() == 0) {
				tvAccept.setVisibility(View.VISIBLE);
			} else {
				tvAccept.setVisibility(View.GONE);
				if (1 == answer.getAccepted()) {
					ivAccept.setVisibility(View.VISIBLE);
				} else {
					ivAccept.setVisibility(View.GONE);
				}
			}

			// The tag is rewritten on every bind, so a recycled view reports the position it
			// currently shows.
			tvAccept.setTag(position);
			tvAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					if (mAcceptAnswerTask == null
							|| mAcceptAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
						flag=id;
					}
					// accept drops the request if an accept task is already running.
					accept(mList.get(id).getId());
				}
			});

			tvTitle.setText(answer.getPet_name());
			tvContent.setText(answer.getAnswer());

			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvTime.setText(answer.getTime_s());

			TextView tvLike = (TextView) convertView.findViewById(R.id.tv_like);
			tvLike.setText(answer.getZan() + "");
			// A new listener on each bind carries this row's answer id.
			tvLike.setOnClickListener(new LikeListener(mContext, answer
					.getId()));

			return convertView;
		}

		/**
		 * Posts acceptance of answer aid for the current question; taps while a previous accept
		 * runs are ignored.
		 */
		private void accept(int aid) {
			if (mAcceptAnswerTask == null
					|| mAcceptAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
				mAcceptAnswerTask = new AcceptAnswerTask(MyQADetailActivity.this,
						mQuestion.getId(), aid);
				mAcceptAnswerTask.setCallback(this);
				mAcceptAnswerTask.execute();
			}
		}

		/**
		 * Per-row like handler: guests of account type 4 get the login dialog, and everyone else
		 * starts the shared like task for mId.
		 */
		private class LikeListener implements View.OnClickListener,
				SessionTask.Callback {

			private Context mContext;
			private int mId;

			public LikeListener(Context context, int id) {
				mContext = context;
				mId = id;
			}

			@Override
			public void onClick(View v) {
				// this account type has to log in before liking
				if (ProfileManager.getInstance().getType(mContext) == 4) {
					userLoginDialog();
				} else {
					if (mLikeAnswerTask == null
							|| mLikeAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
						mLikeAnswerTask = new LikeAnswerTask(
								mContext, mId);
						mLikeAnswerTask.setCallback(this);
						mLikeAnswerTask.execute();
					}
				}
			}

			@Override
			public void onSuccess(SessionTask task) {
				if (task instanceof LikeAnswerTask) {
					String message = getString(R.string.q2a_answer_like_success);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();

					// Shows the refresh indicator and reloads page 1 so the updated like count
					// appears.
					lvAnswer.setRefreshing();
					getAnswers();
				}
			}

			@Override
			public void onFail(SessionTask task, Exception e) {
				if (task instanceof LikeAnswerTask) {
					// Server-side AException messages are shown as they are; any other failure
					// gets the generic like-failed string.
					if (e instanceof AException) {
						Toast.makeText(mContext, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					} else {
						String message = getString(R.string.q2a_answer_like_fail);
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		}

		@Override
		public void onSuccess(SessionTask task) {
			if (task instanceof AcceptAnswerTask) {
				// Flag 1 moves every row in getView from the accept-link branch to the
				// accepted-marker branch.
				mQuestion.setReward_flag((byte) 1);
				adapterAnswer.notifyDataSetChanged();
				
				// flag holds the position stored when the accept was tapped.
				mList.get(flag).setAccepted((byte) 1);

				Toast.makeText(MyQADetailActivity.this, "采纳成功", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFail(SessionTask task, Exception e) {
			if (task instanceof AcceptAnswerTask) {
				// Shows the exception's own message for any accept failure.
				Toast.makeText(MyQADetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
