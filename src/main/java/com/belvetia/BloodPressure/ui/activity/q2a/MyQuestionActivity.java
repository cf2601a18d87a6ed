/*
 * Lists the user's own questions in a pull-to-refresh list with a tap-to-load-more footer, fetched
 * page by page with GetMyQuestionTask. mList comes from GlobalValueManager.getQuestion(), so
 * earlier results show at once; onResume refreshes only when that list is empty. A pull resets to
 * page 1 and replaces the list, while the footer requests the next page and appends to it. Tapping
 * a row opens MyQADetailActivity with request code 1001, and coming back from it triggers a
 * refresh. Each non-empty result saves the refresh time and calls setQuestion on the manager.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetMyQuestionTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyQuestionActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

	private ImageButton ibBack;

	private PullToRefreshListView lvMQ;
	private MQAdapter adapterMQ;
	/**
	 * Tapping the footer loads the next page; it is hidden when the last fetch returned nothing.
	 */
	private View mListFooter;
	/**
	 * Shared with MQAdapter and changed in place by onSuccess.
	 */
	private List<Question> mList;

	private GetMyQuestionTask mGetMyQuestionTask;
	/**
	 * One-based number of the last page requested: onRefresh resets it to 1, getMore increments
	 * it, and onFail steps it back.
	 */
	private int mPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mList = GlobalValueManager.getInstance(this).getQuestion();

		mGetMyQuestionTask = null;
		mPage = 1;

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mList.isEmpty()) {
			lvMQ.setRefreshing();
			onRefresh(lvMQ);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_my_question;
	}

	@Override
	protected void initViews() {
		super.initViews();

		ibBack = (ImageButton) this.findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		mListFooter = LayoutInflater.from(this).inflate(R.layout.listitem_footer,
				null);
		mListFooter.setOnClickListener(this);

		// With fewer than 10 questions already in mList the footer starts hidden; for example, 7
		// hides it and 10 shows it.
		if (mList.isEmpty()
				|| mList.size() < 10) {
			mListFooter.setVisibility(View.GONE);
		} else {
			mListFooter.setVisibility(View.VISIBLE);
		}

		adapterMQ = new MQAdapter(this, mList);

		lvMQ = (PullToRefreshListView) this.findViewById(R.id.lv_my_question);
		lvMQ.getRefreshableView().addFooterView(mListFooter);
		lvMQ.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
				.getLastUpdate(this, "key_q2a_last_update"));
		lvMQ.setAdapter(adapterMQ);
		lvMQ.setOnRefreshListener(this);
		lvMQ.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ibBack) {
			this.finish();
		} else if (v == mListFooter) {
			getMore();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the detail screen, whatever its resultCode, reloads page 1 so changes
		// made there appear.
		if (requestCode == 1001) {
			lvMQ.setRefreshing();
			onRefresh(lvMQ);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		if (parent == lvMQ.getRefreshableView()) {
			// Header rows count in the list position, so they are subtracted; for example,
			// position 1 with one header maps to mList index 0.
			int i = position
					- lvMQ.getRefreshableView().getHeaderViewsCount();

			Intent intent = new Intent(this, MyQADetailActivity.class);
			intent.putExtra("question", mList.get(i));
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a fetch runs starts nothing; otherwise paging restarts at 1.
		if (mGetMyQuestionTask == null
				|| mGetMyQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;

			mGetMyQuestionTask = new GetMyQuestionTask(this);
			mGetMyQuestionTask.setCallback(this);
			mGetMyQuestionTask.setPage(mPage);
			mGetMyQuestionTask.setShowProgressDialog(false);
			mGetMyQuestionTask.execute();
		}
	}

	/**
	 * If a fetch is running the tap is ignored and mPage is left unchanged; otherwise the next
	 * page is requested.
	 */
	private void getMore() {
		if (mGetMyQuestionTask == null
				|| mGetMyQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage++;

			mGetMyQuestionTask = new GetMyQuestionTask(this);
			mGetMyQuestionTask.setCallback(this);
			mGetMyQuestionTask.setPage(mPage);
			mGetMyQuestionTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetMyQuestionTask) {
			lvMQ.onRefreshComplete();
			
			List<Question> list = mGetMyQuestionTask.getQuestionList();

			// Page 1 replaces the list; later pages append to it.
			if (mPage == 1) {
				mList.clear();
			}

			// An empty page hides the footer, since there is nothing more to load.
			if (!list.isEmpty()) {
				mListFooter.setVisibility(View.VISIBLE);

				for (Question q : list) {
					mList.add(q);
				}

				adapterMQ.notifyDataSetChanged();

				SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
						Locale.getDefault());
				String time = f.format(new Date());

				lvMQ.setLastUpdatedLabel("上次更新时间：" + time);
				lvMQ.onRefreshComplete();

				GlobalValueManager.getInstance(this).setLastUpdate(this, "key_q2a_last_update", time);
				// Called on the same manager that supplied mList in onCreate, after the new
				// questions are added.
				GlobalValueManager.getInstance(this).setQuestion(this);
			} else {
				mListFooter.setVisibility(View.GONE);
				adapterMQ.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetMyQuestionTask) {
			lvMQ.onRefreshComplete();
			// Undoes getMore's increment so the next tap retries the same page; for example, a
			// failed page 3 returns mPage to 2. Page 1 is never lowered.
			if (mPage > 1) {
				mPage--;
			}
		}
	}

	private class MQAdapter extends BaseAdapter {

		private Context mContext;
		private List<Question> mList;

		public MQAdapter(Context context, List<Question> list) {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_q2a, null);
			}

			Question question = mList.get(position);

			ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);

			if (TextUtils.isEmpty(question.getHead_portrait())) {
				ivHead.setImageResource(R.drawable.ic_head);
			} else {
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				builder.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(
						question.getHead_portrait(), ivHead, builder.build());
			}

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);

			tvTitle.setText(question.getPet_name());
			tvContent.setText(question.getQuestion());

			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
			TextView tvReward = (TextView) convertView.findViewById(R.id.tv_reward_score);
			
			// Reward and drawable are cleared in the else branch so a recycled row keeps no
			// earlier item's reward. setBounds is needed because setCompoundDrawables draws using
			// the drawable's own bounds.
			if(question.getReward() > 0){
				tvReward.setText(question.getReward()+"");
				Drawable imageLeft = getResources().getDrawable(R.drawable.reward_score);
				imageLeft.setBounds(0, 0, imageLeft.getMinimumWidth(), imageLeft.getMinimumHeight());
				tvReward.setCompoundDrawables(imageLeft, null, null, null);
			} else {
				tvReward.setText("");
				tvReward.setCompoundDrawables(null, null, null, null);
			}
			tvTime.setText(question.getTime_s());
			// Count is shown as the reply total; adding the empty string turns the number into
			// text.
			tvReply.setText(question.getCount() + "");
			
			return convertView;
		}
	}
}
