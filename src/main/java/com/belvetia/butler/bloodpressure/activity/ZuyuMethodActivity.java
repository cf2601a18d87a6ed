/*
 * Lists items in a ListView and opens ZuyuDetailActivity for the tapped item. It first shows the
 * list cached in GlobalValueManager, if that list is not empty. It then always runs a
 * GetZuyuListTask, which refills the list with the fetched items and passes the context to the
 * manager's setZuyuList.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.butler.bloodpressure.adapter.ZuyuLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetZuyuListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.List;

public class ZuyuMethodActivity extends BaseActivity implements SessionTask.Callback {

	private ListView lv_zuyu;
	private Context mContext;
	private ZuyuLvAdapter adapter;
	private List<CommonText> mList;
	private GetZuyuListTask mGetZuyuListTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuyu_method_layout);
		mContext = getApplicationContext();
		initViews();
	}
	private void initViews(){
		lv_zuyu=(ListView)findViewById(R.id.lv_zuyu_method);
		lv_zuyu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent=new Intent(mContext,ZuyuDetailActivity.class);
					// Passes the tapped CommonText as the "zuyu" extra that ZuyuDetailActivity
					// reads.
					intent.putExtra("zuyu", mList.get(position));
					startActivity(intent);
			}
		});
		mList=GlobalValueManager.getInstance(mContext).getZuyuList();
		// The adapter is created only when cached items exist; otherwise onSuccess creates it.
		if(!mList.isEmpty()){
			adapter=new ZuyuLvAdapter(mContext,mList);
			lv_zuyu.setAdapter(adapter);
		}
		getZuyuListTask();
	}
	public void finish(View view) {
		finish();
	}
	private void getZuyuListTask(){
		mGetZuyuListTask=new GetZuyuListTask(mContext);
		// No progress dialog, since cached data may already be on screen.
		mGetZuyuListTask.setShowProgressDialog(false);
		mGetZuyuListTask.setCallback(this);
		mGetZuyuListTask.execute();
	}
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof GetZuyuListTask){
			List<CommonText> list=((GetZuyuListTask)task).getZuyuList();
			// Refills mList in place instead of replacing it, so an adapter built earlier from
			// mList only needs to be notified.
			mList.clear();
			mList.addAll(list);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				adapter=new ZuyuLvAdapter(mContext,mList);
				lv_zuyu.setAdapter(adapter);
			}
			GlobalValueManager.getInstance(mContext).setZuyuList(mContext);
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		// Shown for any failed task; the cached list, if any, stays on screen.
		Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
	}
}
