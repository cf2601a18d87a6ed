/*
 * Shows the newest community questions in a pull-to-refresh list, with a header block of pinned
 * top questions above it. Both lists start from cached copies held by GlobalValueManager, then a
 * page request for question type "3" is sent. Each accepted question page triggers a top-question
 * request, so the pinned header is rebuilt after every question load. Only the latest question
 * task's result is used, and page tracks which page was asked for. Clicking a row opens the
 * details screen through the activity, and onResume reads flags left by that screen to refresh the
 * list or patch the clicked row.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.GroupMainActivity;
import com.belvetia.butler.bloodpressure.adapter.CommunityNewLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.GetTopQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

public class NewTopicFragment extends BaseFragment implements
		SessionTask.Callback, XListView.IXListViewListener, android.view.View.OnClickListener {
	private Context mContext;
	private XListView communityLv;	
	private CommunityNewLvAdapter communityLvAdapter = null;
	/**
	 * Both lists come from GlobalValueManager in initViews and are afterwards only cleared and
	 * refilled, never replaced, so the adapter and the header code keep working on the same
	 * objects.
	 */
	private List<Question> mList,mTopList;
	private GetCommunityQuestionTask getQuestionTask;
	private GetTopQuestionTask getTopQuestionTask;
	/**
	 * Page number of the last question request, starting at 1; onRefresh resets it, onLoadMore
	 * raises it and onFail lowers it again.
	 */
	private int page = 1;
	private LinearLayout ll;
	private View top;
	private View topView;
	/**
	 * List position of the last clicked row, header rows included; 0 means there is no pending
	 * click for onResume to handle.
	 */
	private int clickPosition = 0;
	private RelativeLayout group_layout;
	public static int REQUEST_QUESTION_DETAILS = 1002;
	/**
	 * When false, the next initViews skips the automatic refresh unless the cached list is empty;
	 * initViews then sets it back to true.
	 */
	private boolean needRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.new_topic_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		top = LayoutInflater.from(mContext).inflate(
				R.layout.list_top, null);
		ll = (LinearLayout) top.findViewById(R.id.ll_top);
		communityLv = (XListView) view.findViewById(R.id.community_new_lv);
		// The top block becomes a header row of the list, so item positions passed to click
		// listeners count it too.
		communityLv.addHeaderView(top);
		communityLv.setXListViewListener(this);
		communityLv.setPullLoadEnable(true);
		communityLv.setPullRefreshEnable(true);
		group_layout = (RelativeLayout) view.findViewById(R.id.group_layout);
		group_layout.setOnClickListener(this);

		mTopList = GlobalValueManager.getInstance(mContext).getTopQuestion();
		if (!mTopList.isEmpty()) {
			// Clears any rows already in the header before adding one row per cached top question.
			ll.removeAllViews();
			for (int i = 0; i < mTopList.size(); i++) {
				topView = LayoutInflater.from(mContext).inflate(
						R.layout.stick_top, null);
				TextView top_topic = (TextView) topView
						.findViewById(R.id.top_topic);
				top_topic.setText(mTopList.get(i).getQuestion());
				topView.setTag(mTopList.get(i));
				topView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								CommunityDetailsActivity.class);
						Question q = (Question) arg0.getTag();
						intent.putExtra("question", q);
						// Started through the activity, so the result goes to the activity's
						// onActivityResult with request code REQUEST_QUESTION_DETAILS.
						getActivity().startActivityForResult(intent,
								REQUEST_QUESTION_DETAILS);
					}
				});
				ll.addView(topView);
				// Short separators go between rows and a long one after the last; e.g. three
				// questions give row, short, row, short, row, long.
				if (i != mTopList.size() - 1) {
					View line_short = LayoutInflater.from(mContext).inflate(
							R.layout.view_line_short, null);
					ll.addView(line_short);
				} else {
					View line_long = LayoutInflater.from(mContext).inflate(
							R.layout.view_line_long, null);
					ll.addView(line_long);
				}
			}		
		}
		
		mList = GlobalValueManager.getInstance(mContext).getNewQuestion();
		communityLvAdapter = new CommunityNewLvAdapter(mContext, mList);
		communityLv.setAdapter(communityLvAdapter);
		// The adapter asks for a redraw through this listener; only flag 1 leads to
		// notifyDataSetChanged, and other flags are ignored.
		communityLvAdapter
				.setNotifyDataSetChangeListener(new CommunityNewLvAdapter.NotifyDataSetChangeListener() {

					@Override
					public void obtainMessage(int flag) {
						if (flag == 1) {
							communityLvAdapter.notifyDataSetChanged();
						}
					}
				});
		communityLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Saved so onResume can find this row again when the details screen
						// returns.
						clickPosition = position;
						Question question = (Question) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(mContext,
								CommunityDetailsActivity.class);
						intent.putExtra("question", question);
						getActivity().startActivityForResult(intent,
								REQUEST_QUESTION_DETAILS);
					}
				});
		// Refreshes on every creation unless setRefresh was called first; an empty cache forces a
		// refresh even then.
		if (mList.isEmpty() || needRefresh) {
			onRefresh();
		}
		needRefresh = true;
	}

	public void setRefresh() {
		needRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The delete flag reloads the whole list from page 1 and is then cleared, so it acts once
		// per deletion.
		if (GlobalValueManager.getInstance(mContext).getBoolean(mContext,
				"key_new_community_delete")) {
			onRefresh();
			GlobalValueManager.getInstance(mContext).setBoolean(mContext,
					"key_new_community_delete", false);
		}
		if (clickPosition > 0) {
			if (GlobalValueManager.getInstance(mContext).getBoolean(mContext,
					"key_new_community_praise_count")) {
				// Two is taken off the list position to index mList, so two rows are expected
				// before the first question; e.g. clicking position 5 refers to mList index 3.
				Question q = mList.get(clickPosition-2);
				if(communityLvAdapter!=null)
				communityLvAdapter.notifyDataSetChanged();
				GlobalValueManager.getInstance(mContext).setBoolean(mContext,
					"key_new_community_praise_count", false);
			}
			if (GlobalValueManager.getInstance(mContext).getBoolean(mContext,
					"key_new_community_comment_count")) {
				Question q = mList.get(clickPosition-2);
				// The comment count is kept as a numeric string, so it is parsed, raised by one
				// and written back, e.g. "4" becomes "5", without waiting for a reload.
				q.setCount("" + (Integer.parseInt(q.getCount()) + 1));
				if(communityLvAdapter!=null)
				communityLvAdapter.notifyDataSetChanged();
				GlobalValueManager.getInstance(mContext).setBoolean(mContext,
					"key_new_community_comment_count", false);
			}
			// Reset so the same click is not applied again on a later resume.
			clickPosition = 0;
		}
	}

	private void getTopQuestion(){
		getTopQuestionTask = new GetTopQuestionTask(mContext);
		getTopQuestionTask.setCallback(this);
		getTopQuestionTask.setShowProgressDialog(false);
		getTopQuestionTask.execute();
	}
	@Override
	public void onRefresh() {
		// A refresh asks for page 1 with 10 items per page, so onSuccess will replace mList
		// instead of appending to it.
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		map.put("page", "" + page);
		getQuestionTask = new GetCommunityQuestionTask(mContext, // context
				"getQuestion", // function
				map); // extra params for function
		getQuestionTask.setCallback(this);
		getQuestionTask.setShowProgressDialog(false);
		getQuestionTask.setCountPerPage(10);
		getQuestionTask.execute();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; if it fails, onFail lowers it so the next
		// load-more asks for the same page again, e.g. page 3 fails, page returns to 2, the next
		// call asks for 3.
		page ++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		map.put("page", "" + page);
		getQuestionTask = new GetCommunityQuestionTask(mContext, // context
				"getQuestion", // function
				map); // extra params for function
		getQuestionTask.setCallback(this);
		getQuestionTask.setShowProgressDialog(false);
		getQuestionTask.setCountPerPage(10);
		getQuestionTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both spinners stop before the task check, so even a dropped result ends the gesture's
		// animation.
		communityLv.stopLoadMore();
		communityLv.stopRefresh();
		if(task instanceof GetCommunityQuestionTask){
			// A newer question request replaces getQuestionTask, so results of older ones are
			// dropped; e.g. a load-more still running when the user refreshes is ignored.
			if (task != getQuestionTask) {
				return;
			}
			List<Question> list = getQuestionTask.getQuestions();
			// Page 1 replaces the list, later pages are appended; a null list leaves the rows as
			// they were.
			if (page == 1) {
				if(list!=null){
					mList.clear();
					mList.addAll(list);
					GlobalValueManager.getInstance(mContext).setNewQuestion(mContext);
					if (communityLvAdapter == null) {
						communityLvAdapter = new CommunityNewLvAdapter(mContext,
							mList);
						communityLv.setAdapter(communityLvAdapter);
					} else {
						communityLvAdapter.notifyDataSetChanged();
					}				
				}
			} else {
				if(list!=null){
					mList.addAll(list);
					communityLvAdapter.notifyDataSetChanged();
				}
			}
			// Chained after each accepted question page, so the pinned header refreshes together
			// with the list.
			getTopQuestion();
		}else if(task instanceof GetTopQuestionTask){
			List<Question> list = getTopQuestionTask.getQuestions();
			if (list != null) {
				mTopList.clear();
				mTopList.addAll(list);
				GlobalValueManager.getInstance(mContext).setTopQuestion(mContext);
				// The header is emptied whenever a non-null list arrives, so an empty result
				// removes all pinned rows.
				ll.removeAllViews();
				if (!mTopList.isEmpty()) {
					for (int i = 0; i < mTopList.size(); i++) {
						topView = LayoutInflater.from(mContext).inflate(
								R.layout.stick_top, null);
						TextView top_topic = (TextView) topView
								.findViewById(R.id.top_topic);
						top_topic.setText(mTopList.get(i).getQuestion());
						topView.setTag(mTopList.get(i));
						topView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										CommunityDetailsActivity.class);
								Question q = (Question) arg0.getTag();
								intent.putExtra("question", q);
								getActivity().startActivityForResult(intent,
										REQUEST_QUESTION_DETAILS);
							}
						});
						ll.addView(topView);
						if (i != mTopList.size() - 1) {
							View line_short = LayoutInflater.from(mContext)
									.inflate(R.layout.view_line_short, null);
							ll.addView(line_short);
						} else {
							View line_long = LayoutInflater.from(mContext)
									.inflate(R.layout.view_line_long, null);
							ll.addView(line_long);
						}
					}
				}
			}
		}
		
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Only a failed question request undoes the page increment; a failed top-question request
		// leaves page unchanged.
		if (task == getQuestionTask && page > 1) {
			page--;
		}
		communityLv.stopLoadMore();
		communityLv.stopRefresh();
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_layout:
			// The group screen opens only when the stored login flag is set; otherwise
			// userLoginDialog(1) is called.
			if (GlobalValueManager.getInstance(mContext)
					.getBoolean(mContext, "key_is_login")) {
				startActivity(new Intent(mContext, GroupMainActivity.class));
			} else {
				userLoginDialog(1);
			}
			break;

		default:
			break;
		}
	}
}
