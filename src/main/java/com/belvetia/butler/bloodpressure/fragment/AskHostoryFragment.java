/*
 * Lists the user's consultation chats with pull-to-refresh and pull-to-load-more, and opens
 * CounselingRoomActivity for a tapped chat with its doctor info and the chat record as extras.
 * Rows start from the list GlobalValueManager returns, and the first request shows a progress
 * dialog only when that list is empty. Every request goes through getChatListTask, and both
 * onResume and onRefresh restart at page 1. onSuccess merges pages into mList and sets load-more,
 * while onFail rolls the page back and picks a message by exception type.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.activity.CounselingRoomActivity;
import com.belvetia.butler.bloodpressure.adapter.AskHostoryLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetChatListInfoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.List;

public class AskHostoryFragment extends BaseFragment implements SessionTask.Callback,
		XListView.IXListViewListener {
	private XListView askHostoryLv;
	private List<ChatListInfo> mList;
    private int page = 1;
    private AskHostoryLvAdapter adapter = null;
    public  String ask_content;
	private GetChatListInfoTask getChatListInfoTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ask_hostory_fragment_layout, container, false);
		initView(view);
		return view;
	}
	private void initView(View view){
		askHostoryLv = (XListView) view.findViewById(R.id.ask_hostory_lv);
		askHostoryLv.setXListViewListener(this);
		askHostoryLv.setPullLoadEnable(true);
		askHostoryLv.setPullRefreshEnable(true);
		mList = GlobalValueManager.getInstance(getActivity()).getMyChatListInfo();
		// Rows already present are shown at once and refreshed without a dialog; otherwise the
		// request shows a progress dialog. onResume also sends a page-1 request, so the list is
		// requested again each time the screen resumes.
		if (!mList.isEmpty()) {
			adapter = new AskHostoryLvAdapter(getActivity(), mList);
			askHostoryLv.setAdapter(adapter);
			getChatListTask(false);
		}else {
			getChatListTask(true);
		}
		
		askHostoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ChatListInfo cii = (ChatListInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), CounselingRoomActivity.class);
				DoctorInfo di = cii.getDinfo();
				intent.putExtra("doctorInfo", di);
				intent.putExtra("askinfo", cii);
				startActivity(intent);
			}
		});
	}
	/**
	 * flag only controls the progress dialog; the page sent is whatever the page field holds when
	 * the task is created.
	 */
	private void getChatListTask(boolean flag  ){
		getChatListInfoTask = new GetChatListInfoTask(getActivity(),page);
		getChatListInfoTask.setCallback(this);
		getChatListInfoTask.setShowProgressDialog(flag);
		getChatListInfoTask.execute();
	}
	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		getChatListTask(false);
	}
	@Override
	public void onRefresh() {
		page = 1;
		getChatListTask(false);
	}
	@Override
	public void onLoadMore() {
		page += 1;
		getChatListTask(false);
	}
	@Override
	public void onSuccess(SessionTask task) {
		askHostoryLv.stopLoadMore();
		askHostoryLv.stopRefresh();
		if (task instanceof GetChatListInfoTask) {
			List<ChatListInfo> list = getChatListInfoTask.getChatListInfo();
			if (list != null) {
				if (page == 1) {
					mList.clear();
					mList.addAll(list);
					// On page 1 the total list equals the page just received, so fewer than 10
					// rows turns load-more off.
					if (mList.size()<10) {
						askHostoryLv.setPullLoadEnable(false);
					}else {
						askHostoryLv.setPullLoadEnable(true);
					}
					// Reached only for page 1, after mList holds the fresh first page.
					GlobalValueManager.getInstance(getActivity()).setMyChatListInfo(getActivity());
					// A new adapter starts from the refreshed list; an existing one was built over
					// mList, so it only needs to be notified.
					if (adapter == null) {
						adapter = new AskHostoryLvAdapter(getActivity(), mList);
						askHostoryLv.setAdapter(adapter);						
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					mList.addAll(list);
					// Here the check uses the size of the page just received.
					if (list.size()<10) {
						askHostoryLv.setPullLoadEnable(false);
					}else {
						askHostoryLv.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		askHostoryLv.stopLoadMore();
		askHostoryLv.stopRefresh();
		if (task instanceof GetChatListInfoTask) {
			// Rolls back the increment from onLoadMore so a retry asks for the failed page again;
			// page 1 stays 1.
			if (page > 1) {
				page -= 1;
			}
			if (e instanceof SessionExpiredException) {
				Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else if (e instanceof UserNotLoginException) {
				// A user who is not logged in gets the inherited login dialog instead of a toast;
				// any other failure shows a fixed message.
				userLoginDialog();
			}else {
				Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
