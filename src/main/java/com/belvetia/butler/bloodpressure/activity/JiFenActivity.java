/*
 * Lists the user's point-earning tasks and keeps the cached points data up to date. On each resume
 * it reads the cached task list and points data from GlobalValueManager. When a cache is empty it
 * fetches with a progress dialog; otherwise it shows the cache at once and refreshes quietly.
 * onSuccess tells the three task types apart: the task list refills the list and adapter, the
 * points data is stored and its score saved under "key_jifen", and an invite-code submission shows
 * the server message. A list item reporting flag 2 opens the invite-code dialog.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.butler.bloodpressure.adapter.JiFenTaskLvAdapter;
import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;
import com.belvetia.butler.bloodpressure.dialog.SetInviteCodeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetContentTask;
import com.belvetia.butler.bloodpressure.task.GetTaskJiFenTask;
import com.belvetia.butler.bloodpressure.task.GetTaskListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.HashMap;
import java.util.List;

/**
 * 当前积分的接口
 */
public class JiFenActivity extends BaseActivity implements SessionTask.Callback {

	private TextView tv_nextlevel;
	// 当天任务
	private ListView lv_today_task;
	private JiFenTaskLvAdapter adapter;
	private Context mContext;
	private UserInfo userInfo;
	/**
	 * onSuccess clears and refills this same list object, which the adapter was given, so
	 * notifyDataSetChanged shows the new items.
	 */
	private List<TaskForJiFen> jifenList; 
	private List<JiFenData> dataList;
	/**
	 * Latest points record; it is kept as the single element of dataList.
	 */
	private JiFenData jiFenData;
	
	private GetTaskListTask getTaskListTask;
	private GetTaskJiFenTask getTaskJiFenTask;
	/**
	 * Kept so that inputInvitationCode can skip a new submission while one is still running.
	 */
	private GetContentTask mGetContentTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen_layout);
		mContext = getApplicationContext();
		initViews();
	}

	private void initViews() {
		// 当天任务
		lv_today_task = (ListView)findViewById(R.id.lv_jifen_task);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		jifenList=GlobalValueManager.getInstance(this).getTaskForJiFenList();
		// An empty cache means a blocking fetch with a dialog; cached items are shown at once and
		// refreshed in the background.
		if(jifenList==null||jifenList.isEmpty()){
			 getJiFenList(true);
	    }else{
	      adapter = new JiFenTaskLvAdapter(JiFenActivity.this, jifenList);
	      lv_today_task.setAdapter(adapter);
	      getJiFenList(false);
	    }
		
			dataList = GlobalValueManager.getInstance(this).getJiFenDataList();
			if(dataList==null||dataList.isEmpty()){
				getJiFenData(true);
			}else{
				jiFenData=dataList.get(0);
				getJiFenData(false);
			}
			
		  
		
	 
	    // Set only when the adapter already exists; an adapter first built in onSuccess gets its
	    // listener there.
	    if(adapter!=null)
		  adapter.setNotifyOperListener(new JiFenTaskLvAdapter.NotifyOperListener() {
		    @Override
			public void obtainMessage(int flag) {
				if(flag == 2) { 
					//填写邀请码
					inputInvitationCode();
				}
			}
		});

	}

	private void getJiFenList(boolean isShowDialog) {
		// The task-list request is sent with an empty parameter map.
		getTaskListTask =new GetTaskListTask(this, new HashMap<String, String>());
		getTaskListTask.setCallback(this);
		getTaskListTask.setShowProgressDialog(isShowDialog);
		getTaskListTask.execute();
	}

	private void getJiFenData(boolean isShowDialog) {
		getTaskJiFenTask = new GetTaskJiFenTask(this);
		getTaskJiFenTask.setCallback(this);
		getTaskJiFenTask.setShowProgressDialog(isShowDialog);
		getTaskJiFenTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		
		if (task instanceof GetTaskListTask) {
			 List<TaskForJiFen> list= getTaskListTask.getJifenList();
			 if(list != null) {
			      jifenList.clear();
			      jifenList.addAll(list);
			      if(adapter == null) {
				   adapter = new JiFenTaskLvAdapter(JiFenActivity.this, jifenList);
				   lv_today_task.setAdapter(adapter);
				   adapter.setNotifyOperListener(new JiFenTaskLvAdapter.NotifyOperListener() {
						@Override
						public void obtainMessage(int flag) {
							if(flag == 2) { 
								//填写邀请码
								inputInvitationCode();
							}
						}
				   });
			      }else{
					// The adapter already holds jifenList, so a change notice is enough to show
					// the refilled items.
					adapter.notifyDataSetChanged();
			   }
		   }
			
			
		} else if (task instanceof GetTaskJiFenTask) {
			  JiFenData data=getTaskJiFenTask.getJiFenData();
			  if(data != null) {
				   dataList.clear();
				   dataList.add(data);
				   jiFenData = data;
			  }
			  // Runs even when no new data came back, in which case the record cached at resume is
			  // used.
			  GlobalValueManager.getInstance(this).setJiFenData(this);
			  setJiFenView(jiFenData);
			  
		} else if (task instanceof GetContentTask) {
			Object message = mGetContentTask.getResultMap().get("message");
			Toast.makeText(this, (CharSequence) message, Toast.LENGTH_SHORT).show();
		  
		}
		

	}

	@Override
	public void onFail(SessionTask task, Exception exception) {
		// Only invite-code failures are shown; failed list or points refreshes stay silent and
		// leave the cached content on screen.
		if (task instanceof GetContentTask) {
			Toast.makeText(this,exception.getMessage(),Toast.LENGTH_SHORT).show();
		}
		

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void finish(View view) {
		this.finish();
	}


 
	/**
	 * 更新积分信息
	 * @param jiFenData
	 */
	 private void setJiFenView(JiFenData jiFenData){
		        int jifen=jiFenData.getJifen();
				// Stores the score as text, for example 120 becomes "120".
				GlobalValueManager.getInstance(this).setString(JiFenActivity.this, "key_jifen", jifen+"");
			 
	   }

	 
		/**
		 * 填写邀请码
		 */
		public void inputInvitationCode() {
			final SetInviteCodeDialog dialog = new SetInviteCodeDialog(
					JiFenActivity.this);
			dialog.show();
			dialog.setOnClickInviteDialogListener(new SetInviteCodeDialog.OnClickInviteDialogListener() {
				@Override
				public void setInviteCode(String number) {
					// A tap while a submission is running is ignored and the dialog stays open.
					if (mGetContentTask == null
							|| mGetContentTask.getStatus() != AsyncTask.Status.RUNNING) {
						mGetContentTask = new GetContentTask(
								JiFenActivity.this, number);
						mGetContentTask.setCallback(JiFenActivity.this);
						mGetContentTask.setShowProgressDialog(true);
						mGetContentTask.execute();
						// The dialog closes only once a submission has started.
						dialog.cancel();
					}

				}
			});
		}
	 

}
