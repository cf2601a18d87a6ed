/*
 * Shows one question with its answers in a pull-to-refresh list, and lets the user like an answer
 * or open a screen to write a new one. The question id comes from the launching intent, and the
 * question is loaded first. Only when that load succeeds are the list and its question header
 * built, and the first answer fetch started. Every later fetch, whether from a pull, a returned
 * answer or a like, reloads page 1 into the list that the activity and adapter share. Failing to
 * load the question closes the screen.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.belvetia.BloodPressure.task.GetAnswerTask;
import com.belvetia.BloodPressure.task.GetQuestionByIdTask;
import com.belvetia.BloodPressure.task.LikeAnswerTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Answer;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.AnswerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Q2ApDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		SessionTask.Callback {

	private PullToRefreshListView lvAnswer;
	private AnswerAdapter adapterAnswer;

	private ImageButton ibBack;
	private ImageButton btnAnswer;

	private Question mQuestion;
	private List<Answer> mList;

	private GetAnswerTask mGetAnswerTask;
	private GetQuestionByIdTask mGetQuestionByIdTask;

	/**
	 * Request code for AnswerActivity; it returns RESULT_OK only after an answer was submitted.
	 */
	private static final int REQUEST_CODE_ANSWER = 0x2b;

	// 从上一个页面传过来的id。
	private int questionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Falls back to id 0 when the extra is missing.
		questionId = getIntent().getIntExtra("questionID", 0);
		mList = new ArrayList<Answer>();
		mGetAnswerTask = null;
		// The question request starts before any list view exists; the list is built in onSuccess
		// once the question arrives.
		getQuestion();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ANSWER && resultCode == RESULT_OK) {
			// A new answer was posted, so the spinner is shown and page 1 is reloaded to include
			// it.
			lvAnswer.setRefreshing();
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

	}

	/**
	 * Must run only after mQuestion is loaded, because the header view reads its fields. The
	 * last-update label comes from the value that onSuccess stores under the same key.
	 */
	public void setListView() {
		adapterAnswer = new AnswerAdapter(this, mList);
		lvAnswer = (PullToRefreshListView) findViewById(R.id.lv_answer);
		lvAnswer.getRefreshableView().addHeaderView(getQuestionView());
		lvAnswer.setLastUpdatedLabel(GlobalValueManager.getInstance(this).getLastUpdate(this,
				"key_q2a_detail_last_update"));
		lvAnswer.setAdapter(adapterAnswer);
		lvAnswer.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ibBack) {
			finish();
		} else if (v == btnAnswer && mQuestion != null) {
			Intent intent = new Intent(this, AnswerActivity.class);
			intent.putExtra("question", mQuestion);
			this.startActivityForResult(intent, REQUEST_CODE_ANSWER);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getAnswers();
	}

	private View getQuestionView() {
		View vQuestion = LayoutInflater.from(this).inflate(R.layout.listitem_question, null);

		ImageView ivHead = (ImageView) vQuestion.findViewById(R.id.iv_head);
		TextView tvTitle = (TextView) vQuestion.findViewById(R.id.tv_title);
		TextView tvTime = (TextView) vQuestion.findViewById(R.id.tv_time);
		TextView tvContent = (TextView) vQuestion.findViewById(R.id.tv_content);
		// Without a portrait URL the default head icon is shown; otherwise it loads with caching,
		// using that icon as a placeholder and 47-pixel rounded corners.
		if (TextUtils.isEmpty(mQuestion.getHead_portrait())) {
			ivHead.setImageResource(R.drawable.ic_head);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.ic_head)
					.displayer(new RoundedBitmapDisplayer(47));
			ImageLoader.getInstance().displayImage(mQuestion.getHead_portrait(), ivHead, builder.build());
		}

		tvTitle.setText(mQuestion.getPet_name());
		tvTime.setText(mQuestion.getTime_s());// 时间
		tvContent.setText(mQuestion.getQuestion());

		return vQuestion;
	}

	private void getAnswers() {
		// Starts a new task only when none is running, so repeated pulls do not send parallel
		// requests. A new instance is created each time because an AsyncTask can execute only
		// once.
		if (mGetAnswerTask == null || mGetAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAnswerTask = new GetAnswerTask(this, mQuestion.getId());
			mGetAnswerTask.setCallback(this);
			// Always page 1, so a refresh replaces the list with the first page rather than adding
			// to it.
			mGetAnswerTask.setPage(1);
			mGetAnswerTask.setShowProgressDialog(false);
			mGetAnswerTask.execute();
		}
	}

	private void getQuestion() {
		// Same single-running-task guard as getAnswers. A progress dialog is shown because the
		// screen is empty until the question arrives.
		if (mGetQuestionByIdTask == null || mGetQuestionByIdTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetQuestionByIdTask = new GetQuestionByIdTask(this, questionId);
			mGetQuestionByIdTask.setCallback(this);
			mGetQuestionByIdTask.setShowProgressDialog(true);
			mGetQuestionByIdTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetAnswerTask) {
			lvAnswer.onRefreshComplete();
			List<Answer> list = mGetAnswerTask.getAnswerList();
			// Cleared and refilled in place because the adapter holds this same list object;
			// assigning a new list here would leave the adapter showing the old one.
			mList.clear();
			for (Answer answer : list) {
				mList.add(answer);
			}
			adapterAnswer.notifyDataSetChanged();

			// The time is formatted month/day/year with 24-hour time, then stored so the label
			// persists for the next visit.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
			String currentTime = simpleDateFormat.format(new Date());
			lvAnswer.setLastUpdatedLabel("上次更新时间" + currentTime);// 设置最后刷新时间
			lvAnswer.onRefreshComplete();

			GlobalValueManager.getInstance(this).setLastUpdate(this,
					"key_q2a_detail_last_update", currentTime);

		} else if (task instanceof GetQuestionByIdTask) {
			mQuestion = mGetQuestionByIdTask.getQuestion();
			Log.e("devuser=========================mQuestion", mQuestion.getPet_name() + "          "
					+ mQuestion.getQuestion() + "       " + mQuestion.getId());
			// The list is built only now because its header needs the loaded question; the answer
			// fetch follows immediately.
			setListView();
			lvAnswer.setRefreshing();
			getAnswers();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetAnswerTask) {
			lvAnswer.onRefreshComplete();
		}
		// Without the question nothing can be shown, so the user is told and the screen closes.
		if (task instanceof GetQuestionByIdTask) {
			Log.e("devuser=========================mQuestion", "获取失败");
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
			finish();

		}
	}

	/**
	 * Displays the activity's answer list, which it shares rather than copies. It keeps one like
	 * task for all rows, so only one like request runs at a time.
	 */
	private class AnswerAdapter extends BaseAdapter {

		private Context mContext;
		private List<Answer> mList;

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
			// Rows are recycled, so every field below is reset on each bind, not only for new
			// rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_answer, null);
			}
			Answer answer = mList.get(position);

			ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);

			if (TextUtils.isEmpty(answer.getHead_portrait())) {
				ivHead.setImageResource(R.drawable.ic_head);
			} else {
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.ic_head)
						.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(answer.getHead_portrait(), ivHead, builder.build());
			}

			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvTitle.setText(answer.getPet_name());
			tvContent.setText(answer.getAnswer());

			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvTime.setText(answer.getTime_s());
			TextView tvLike = (TextView) convertView.findViewById(R.id.tv_like);
			// Concatenating with an empty string turns the like count into a string before it is
			// displayed.
			tvLike.setText(answer.getZan() + "");
			// A fresh listener is attached on every bind so a recycled row likes the answer it now
			// shows.
			tvLike.setOnClickListener(new LikeListener(mContext, answer.getId()));

			return convertView;
		}

		/**
		 * Sends a like for one answer id and reports the result. After a success it reloads the
		 * activity's answers so the new count appears.
		 */
		private class LikeListener implements View.OnClickListener, SessionTask.Callback {

			private int mId;
			private Context mContext;

			public LikeListener(Context context, int id) {
				super();
				mContext = context;
				mId = id;
			}

			@Override
			public void onClick(View v) {
				// Checks the adapter-wide task, so clicks on any row are ignored while a like is
				// still in progress.
				if (mLikeAnswerTask == null || mLikeAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
					mLikeAnswerTask = new LikeAnswerTask(mContext, mId);
					mLikeAnswerTask.setCallback(this);
					mLikeAnswerTask.execute();
				}
			}

			@Override
			public void onSuccess(SessionTask task) {
				if (task instanceof LikeAnswerTask) {
					String message = getString(R.string.q2a_answer_like_success);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					lvAnswer.setRefreshing();
					getAnswers();
				}
			}

			@Override
			public void onFail(SessionTask task, Exception e) {
				if (task instanceof LikeAnswerTask) {
					String message = getString(R.string.q2a_answer_like_fail);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
