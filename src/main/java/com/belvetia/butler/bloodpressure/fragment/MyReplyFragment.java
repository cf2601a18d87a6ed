/*
 * Lists the answers the signed-in user has posted, ten per page, and opens the related question
 * when a row is tapped. initViews either shows the login dialog or binds the list. It shows the
 * cached answers from GlobalValueManager, or fetches page 1 when there are none. onRefresh and
 * onLoadMore set page and call getMyAnswerTask, whose GetMyAnswerTask reports back through
 * onSuccess or onFail.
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
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.adapter.MyAnswerLvAdapter;
import com.belvetia.butler.bloodpressure.bean.MyAnswer;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetMyAnswerTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

public class MyReplyFragment extends BaseFragment implements SessionTask.Callback,
		XListView.IXListViewListener {

	private Context mContext;
	private XListView my_answer_lv;
	private MyAnswerLvAdapter myAnswerAdapter = null;
	private List<MyAnswer> mList;
	private int page = 1;

	private GetMyAnswerTask getMyAnswerTask;
	private static final int COUNT_PER_PAGE = 10;// 每页的数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.my_reply_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {


		// When not logged in, only the login dialog is shown: my_answer_lv stays unset and no
		// refresh or load-more listener is registered for this view.
		if (!GlobalValueManager.getInstance(mContext).getBoolean(mContext,
				"key_is_login")) {
			userLoginDialog();
		} else {
			my_answer_lv = (XListView) view.findViewById(R.id.my_reply_lv);
			my_answer_lv.setXListViewListener(this);
			my_answer_lv.setPullLoadEnable(false);
			my_answer_lv.setPullRefreshEnable(true);
			// A cached list is shown without a request; only an empty or missing cache triggers a
			// fetch of the current page, which is 1 at this point.
			mList = GlobalValueManager.getInstance(mContext).getMyAnswer();
			if (mList != null && !mList.isEmpty()) {
				myAnswerAdapter = new MyAnswerLvAdapter(mContext, mList);
				my_answer_lv.setAdapter(myAnswerAdapter);
			} else {
				getMyAnswerTask(page);
			}

			my_answer_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MyAnswer myAnswer = (MyAnswer) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(mContext,
							CommunityDetailsActivity.class);
					// Only the question id goes to the details screen, not the answer object.
					intent.putExtra("questionID", myAnswer.getQuestion_id());
					startActivity(intent);

				}
			});
		}


	}

	/**
	 * Builds a new task for each call, with the page number as its only extra parameter and no
	 * progress dialog.
	 */
	private void getMyAnswerTask(int page) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("page", page+"");
		getMyAnswerTask = new GetMyAnswerTask(mContext, extraParams);
		getMyAnswerTask.setCallback(this);
		getMyAnswerTask.setShowProgressDialog(false);
		getMyAnswerTask.execute();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getMyAnswerTask(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		getMyAnswerTask(page);
	}

	@Override
	public void onSuccess(SessionTask task) {
		my_answer_lv.stopLoadMore();
		my_answer_lv.stopRefresh();
		if (task instanceof GetMyAnswerTask) {
			List<MyAnswer> list = getMyAnswerTask.getMyAnswerList();
			// Load-more stays available only when a page comes back exactly full: 10 rows turn it
			// on, while 9 or 11 turn it off.
			if (list.size() == COUNT_PER_PAGE) {
				my_answer_lv.setPullLoadEnable(true);
			} else {
				my_answer_lv.setPullLoadEnable(false);
			}

			// Page 1 replaces the list contents in place and then calls setMyAnswer. Later pages
			// append to the same list and redraw through the existing adapter.
			if (page == 1) {
				if (list != null) {
					mList.clear();
					mList.addAll(list);
					GlobalValueManager.getInstance(getActivity()).setMyAnswer(mContext);
					if (myAnswerAdapter == null) {
						myAnswerAdapter = new MyAnswerLvAdapter(getActivity(), mList);
						my_answer_lv.setAdapter(myAnswerAdapter);
					} else {
						myAnswerAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (list != null) {
					mList.addAll(list);
					myAnswerAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		my_answer_lv.stopLoadMore();
		my_answer_lv.stopRefresh();
		// Undoes the increment from onLoadMore so the same page is requested next time; page 1 is
		// never lowered.
		if (task instanceof GetMyAnswerTask && page > 1) {
			page--;
		}
		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

}
