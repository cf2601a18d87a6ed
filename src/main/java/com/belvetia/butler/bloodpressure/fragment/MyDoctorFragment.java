/*
 * Lists the user's doctors in a pull-to-refresh, pull-to-load XListView, fetching pages of 10 with
 * GetMyDoctorListTask. The list object comes from GlobalValueManager and is filled in place, then
 * stored back after each first-page load. onRefresh and onLoadMore set the page counter and launch
 * a task. The SessionTask callbacks onSuccess and onFail stop both loading indicators and replace
 * or append results; on failure they roll back a page increment. Tapping a doctor opens
 * CounselingRoomActivity with that doctor and the question text taken from the fragment arguments.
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
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.activity.CounselingRoomActivity;
import com.belvetia.butler.bloodpressure.adapter.MyDoctorLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetMyDoctorListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.List;

import org.apache.thrift.TException;

public class MyDoctorFragment extends BaseFragment implements SessionTask.Callback, XListView.IXListViewListener{
	private XListView myDoctorLv;
	private MyDoctorLvAdapter adapter = null;
	private List<DoctorInfo> mList;
	private GetMyDoctorListTask getMyDoctorListTask;
	public String ask_content;//咨询问题内容
	/**
	 * 1-based page counter; onSuccess treats page 1 as a full replace and any higher page as an
	 * append.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_doctor_fragment_layout, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		ask_content = getArguments().getString("ask_content");
		
		myDoctorLv = (XListView) view.findViewById(R.id.my_doctor_lv);
		myDoctorLv.setPullLoadEnable(true);
		myDoctorLv.setPullRefreshEnable(true);
		myDoctorLv.setXListViewListener(this);
		
		mList = GlobalValueManager.getInstance(getActivity()).getMyDoctorList();
		if(mList != null){
			adapter = new MyDoctorLvAdapter(getActivity(), mList);
			myDoctorLv.setAdapter(adapter);
			// Fewer than 10 cached entries means no further page exists; for example, 7 doctors
			// turns pull-to-load off.
			if(mList.size() < 10){
				myDoctorLv.setPullLoadEnable(false);
			}else{
				myDoctorLv.setPullLoadEnable(true);
			}
		}
		
		//如果列表为空，请求网络数据,此处为首次进入时方便用户直接拉取数据
		if(mList.isEmpty()){
			// Fetches page 1 right away on first entry when the cached list is empty.
			page = 1;
			getMyDoctorListTask = new GetMyDoctorListTask(getActivity());
			getMyDoctorListTask.setCallback(this);
			getMyDoctorListTask.setCountPerPage(10);
			getMyDoctorListTask.setPage(page);
			getMyDoctorListTask.setShowProgressDialog(false);
			getMyDoctorListTask.execute();
		}

		myDoctorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DoctorInfo di = (DoctorInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), CounselingRoomActivity.class);
				intent.putExtra("doctorInfo", di);//传递医生信息
				intent.putExtra("askinfo", new ChatListInfo().setContent(ask_content));//传递咨询文本
				startActivity(intent);	
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果我的医生列表发生了改变，则刷新数据
		boolean m_ischange = GlobalValueManager.getInstance(getActivity()).getBoolean(getActivity(),
				"key_patient_doctor_change_relation_flag");
		// The flag is reset as soon as the refresh task is launched, not when it finishes, so the
		// next resume does not refetch.
		if(m_ischange){
			onRefresh();
			GlobalValueManager.getInstance(getActivity()).setBoolean(getActivity(), 
					"key_patient_doctor_change_relation_flag", false);//刷新后 置为false
		}
	}
	@Override
	public void onRefresh() {
		page = 1;
		getMyDoctorListTask = new GetMyDoctorListTask(getActivity());
		getMyDoctorListTask.setCallback(this);
		getMyDoctorListTask.setCountPerPage(10);
		getMyDoctorListTask.setPage(page);
		getMyDoctorListTask.setShowProgressDialog(false);
		getMyDoctorListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request goes out; onFail steps it back if the load fails.
		page ++;
		getMyDoctorListTask = new GetMyDoctorListTask(getActivity());
		getMyDoctorListTask.setCallback(this);
		getMyDoctorListTask.setCountPerPage(10);
		getMyDoctorListTask.setPage(page);
		getMyDoctorListTask.setShowProgressDialog(false);
		getMyDoctorListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		myDoctorLv.stopLoadMore();
		myDoctorLv.stopRefresh();
		if(task instanceof GetMyDoctorListTask){
			List<DoctorInfo> list = getMyDoctorListTask.getDoctorList();
			if(list != null){
				if(page == 1){//下拉刷新
					// A full page of 10 suggests more may follow: 10 results keep pull-to-load on,
					// while 9 turn it off.
					if(list.size() < 10){
						myDoctorLv.setPullLoadEnable(false);
					}else{
						myDoctorLv.setPullLoadEnable(true);
					}
					mList.clear();
					mList.addAll(list);
					// Stores the refreshed list back in the global manager after a page-1 replace.
					GlobalValueManager.getInstance(getActivity()).setMyDoctorList(getActivity());
					if(adapter == null){
						adapter = new MyDoctorLvAdapter(getActivity(), mList);
						myDoctorLv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{//上拉加载更多
					mList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}		
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Example: a failed load of page 3 returns page to 2, so the next pull requests page 3
		// again. Page 1 is never lowered.
		if(task == getMyDoctorListTask && page > 1){
			page --;
		}
		myDoctorLv.stopLoadMore();
		myDoctorLv.stopRefresh();	
		// Exceptions of type TException and AException are checked before the task type, so their
		// messages are shown for any task.
		if (e instanceof TException) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof GetMyDoctorListTask){
			if(e instanceof SessionExpiredException){
				Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else if(e instanceof UserNotLoginException){
				//未登录时不提示
			}else{
				Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
