/*
 * Lists the questions the current user has posted, fetched ten per page through the
 * "getQuestionByUserId" call. It also has an empty-state panel and a button that opens
 * CommunityReportActivity. initViews runs its body only when a user id is stored: it binds the
 * views, shows any cached questions from GlobalValueManager and starts a fetch of page 1.
 * onRefresh and onLoadMore start further GetCommunityQuestionTask requests, and onSuccess and
 * onFail consume them, sharing the page counter and mList. onResume removes the last opened
 * question when the delete flag has been set.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityReportActivity;
import com.belvetia.butler.bloodpressure.adapter.CommunityNewLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class MyTopicFragment extends BaseFragment implements SessionTask.Callback,
		XListView.IXListViewListener, android.view.View.OnClickListener {

	private Context mContext;
	private XListView my_topic_lv;
	private CommunityNewLvAdapter myQuestionAdapter = null;
	private List<Question> mList;
	private int page = 1;
	private int clickPosition;
	private LinearLayout no_info_layout;//没有提问时显示
	private Button report_btn;
	private String user_id;

	private GetCommunityQuestionTask getCommunityQuestionTask;
	private static final int COUNT_PER_PAGE = 10;// 每页的数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.my_topic_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
	
			user_id = GlobalValueManager.getInstance(mContext).getString(mContext,
					"key_user_id");
			// With no stored user id nothing below runs, so the views, mList and the task field
			// all stay unset for this fragment.
			if(user_id!=null&&user_id.length()>0){
			
			no_info_layout = (LinearLayout) view
					.findViewById(R.id.no_info_layout);
			report_btn = (Button) view.findViewById(R.id.report_btn);
			report_btn.setOnClickListener(this);
			
			my_topic_lv = (XListView) view.findViewById(R.id.my_topic_lv);
			my_topic_lv.setXListViewListener(this);
			my_topic_lv.setPullLoadEnable(false);
			my_topic_lv.setPullRefreshEnable(true);
			mList = GlobalValueManager.getInstance(mContext).getMyQuestion();
			// Both branches request page 1. With a cache, its rows are shown at once and the fetch
			// runs quietly. Without one, the empty-state panel and a progress dialog are shown
			// until the fetch returns.
			if (mList != null && !mList.isEmpty()) {
				HashMap<String, String> extraParams = new HashMap<String, String>();
				extraParams.put("user_id", user_id);
				extraParams.put("page", page + "");
				getCommunityQuestionTask = new GetCommunityQuestionTask(
						mContext, "getQuestionByUserId", extraParams);
				getCommunityQuestionTask.setCallback(this);
				getCommunityQuestionTask.setShowProgressDialog(false);
				getCommunityQuestionTask.setCountPerPage(COUNT_PER_PAGE);
				getCommunityQuestionTask.execute();
			} else {
				no_info_layout.setVisibility(View.VISIBLE);
				my_topic_lv.setVisibility(View.GONE);
				HashMap<String, String> extraParams = new HashMap<String, String>();
				extraParams.put("user_id", user_id);
				extraParams.put("page", page + "");
				getCommunityQuestionTask = new GetCommunityQuestionTask(
						mContext, "getQuestionByUserId", extraParams);
				getCommunityQuestionTask.setCallback(this);
				getCommunityQuestionTask.setShowProgressDialog(true);
				getCommunityQuestionTask.setCountPerPage(COUNT_PER_PAGE);
				getCommunityQuestionTask.execute();
			}

			// Binds the cached rows; with an empty cache the adapter is created later, in
			// onSuccess.
			if (!mList.isEmpty()) {
				myQuestionAdapter = new CommunityNewLvAdapter(getActivity(),
						mList);
				my_topic_lv.setAdapter(myQuestionAdapter);
			}

			my_topic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Remembered so that onResume can drop this row if the delete flag is set
					// while another screen is open.
					clickPosition = position;
					Question question = (Question) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(),
							CommunityDetailsActivity.class);
					intent.putExtra("question", question);
					startActivity(intent);

				}
			});
			}
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// The index is clickPosition minus one, so a tap on list position 3 removes mList entry 2.
		// The flag is cleared afterwards so a later resume doesn't remove another row.
		if (GlobalValueManager.getInstance(mContext).getBoolean(mContext,
				"key_new_community_delete")) {
			mList.remove(clickPosition - 1);
			myQuestionAdapter.notifyDataSetChanged();
			GlobalValueManager.getInstance(mContext).setBoolean(mContext,
					"key_new_community_delete", false);
		}
	}

	@Override
	public void onRefresh() {
		// A pull while a fetch is still running does nothing, so page is not moved twice and the
		// field still points at the task whose result onSuccess will read.
		if (getCommunityQuestionTask != null
				&& getCommunityQuestionTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		page = 1;

		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("user_id", user_id);
		extraParams.put("page", page + "");
		getCommunityQuestionTask = new GetCommunityQuestionTask(mContext,
				"getQuestionByUserId", extraParams);
		getCommunityQuestionTask.setCallback(this);
		getCommunityQuestionTask.setShowProgressDialog(false);
		getCommunityQuestionTask.setCountPerPage(COUNT_PER_PAGE);
		getCommunityQuestionTask.execute();

	}

	@Override
	public void onLoadMore() {
		if (getCommunityQuestionTask != null
				&& getCommunityQuestionTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}

		// page is advanced before the request and stepped back in onFail, so a failed page 4
		// leaves page at 3 and the next pull asks for page 4 again.
		page++;
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("user_id", user_id);
		extraParams.put("page", page + "");
		getCommunityQuestionTask = new GetCommunityQuestionTask(mContext,
				"getQuestionByUserId", extraParams);
		getCommunityQuestionTask.setCallback(this);
		getCommunityQuestionTask.setShowProgressDialog(false);
		getCommunityQuestionTask.setCountPerPage(COUNT_PER_PAGE);
		getCommunityQuestionTask.execute();

	}

	@Override
	public void onSuccess(SessionTask task) {
		my_topic_lv.stopLoadMore();
		my_topic_lv.stopRefresh();
		if (task instanceof GetCommunityQuestionTask) {
			// The result is read from the field rather than from the task argument.
			List<Question> list = getCommunityQuestionTask.getQuestions();
			// Ten or more rows turn load-more on, so a page of exactly 10 lets the user pull once
			// more even if nothing follows it.
			if (list.size() >= COUNT_PER_PAGE) {
				my_topic_lv.setPullLoadEnable(true);
			} else {
				my_topic_lv.setPullLoadEnable(false);
			}
			// An empty first page switches to the empty-state panel but leaves mList and the
			// adapter as they were. An empty later page changes only the load-more state.
			if (page == 1) {
				if (list != null && list.size() > 0) {
					no_info_layout.setVisibility(View.GONE);
					my_topic_lv.setVisibility(View.VISIBLE);
					mList.clear();
					mList.addAll(list);
					// Called after mList is refilled, so GlobalValueManager is called with the new
					// first page already in place.
					GlobalValueManager.getInstance(getActivity()).setMyQuestion(mContext);
					if (myQuestionAdapter == null) {
						myQuestionAdapter = new CommunityNewLvAdapter(mContext,
								mList);
						my_topic_lv.setAdapter(myQuestionAdapter);
					} else {
						myQuestionAdapter.notifyDataSetChanged();
					}
				} else {
					no_info_layout.setVisibility(View.VISIBLE);
					my_topic_lv.setVisibility(View.GONE);
				}
			} else {
				if (list != null) {
					mList.addAll(list);
					myQuestionAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		my_topic_lv.stopLoadMore();
		my_topic_lv.stopRefresh();
		if (task instanceof GetCommunityQuestionTask && page > 1) {
			page--;
		}
		// Thrift and AException messages are shown for any task. Session expiry shows a fixed
		// string and a missing login opens the login dialog, but only for the question task; other
		// exceptions from other tasks show nothing.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetCommunityQuestionTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();

			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the report button is handled; it opens CommunityReportActivity with no extras.
		switch (v.getId()) {
		case R.id.report_btn:
			startActivity(new Intent(mContext, CommunityReportActivity.class));
			break;
		}

	}

}
