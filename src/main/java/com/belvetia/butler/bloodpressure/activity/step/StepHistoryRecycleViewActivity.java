/*
 * Lists the current user's step records. The local database is shown first, then a "getStep"
 * request asks the server for records outside the locally known id range. Any returned rows are
 * stored, and the list is reloaded from the database. allList is the same list object the adapter
 * holds, so it is cleared and refilled in place and the adapter is notified, never replaced. The
 * progress dialog appears only when there were no local records to show.
 */
package com.belvetia.butler.bloodpressure.activity.step;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.adapter.step.StepHistoryRecyclerViewAdapter;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计步历史记录：先显示本地记录，再从服务器取本地没有的记录存到本地后刷新
 */
public class StepHistoryRecycleViewActivity extends BaseActivity implements SessionTask.Callback {
	private RecyclerView step_history_rv;
	private StepHistoryRecyclerViewAdapter adapter;
	/** 显示的记录，适配器持有同一个列表 */
	private List<Step> allList = new ArrayList<Step>();
	private CommonTwoTask mGetStepTask;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_history_recycle_view);
		DisplayUtil.initSystemBar(this);
		step_history_rv = (RecyclerView) findViewById(R.id.step_history_rv);
		step_history_rv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new StepHistoryRecyclerViewAdapter(this, allList);
		step_history_rv.setAdapter(adapter);

		// Expects "key_user_id" to hold an integer string; parseInt throws on anything else,
		// including null.
		userId = Integer.parseInt(GlobalValueManager.getInstance(this).getString(this, "key_user_id"));
		allList.addAll(DataBaseManager.getInstance(this).getStepList(userId));
		adapter.notifyDataSetChanged();
		// An empty local list means nothing is on screen yet, so that case alone shows the
		// progress dialog.
		getStepInfo(allList.isEmpty());
	}

	public void finish(View view) {
		finish();
	}

	/**
	 * 获取本地最小、最大记录id以外的记录，本地没有数据时显示进度
	 */
	private void getStepInfo(boolean showProgress) {
		// Index 0 is sent as minId and index 1 as maxId, so the server returns only records
		// outside the range already stored.
		int[] value = DataBaseManager.getInstance(this).getStepMMId(userId);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("maxId", "" + value[1]);
		map.put("minId", "" + value[0]);
		map.put("user_id", "" + userId);
		mGetStepTask = new CommonTwoTask(this, "getStep", map);
		mGetStepTask.setCallback(this);
		mGetStepTask.setShowProgressDialog(showProgress);
		mGetStepTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Reads the result from the field rather than the task parameter; this is the only task
		// the screen starts.
		CommonStruct cs = mGetStepTask.getCommonStruct();
		// Only code "0000" updates anything. Other codes leave the list as it is, with no message.
		if (cs.getCode().equals("0000")) {
			List<Step> list = new ArrayList<Step>();
			// Server keys map to Step fields with two renames: step_id becomes id and target_step
			// becomes destination_step.
			for (Map<String, String> m : cs.getCommonList()) {
				Step step = new Step();
				step.id = m.get("step_id");
				step.count = m.get("count");
				step.destination_step = m.get("target_step");
				step.distance = m.get("distance");
				step.calorie = m.get("calorie");
				step.time = m.get("time");
				step.user_id = m.get("user_id");
				list.add(step);
			}
			if (list.size() > 0) {
				DataBaseManager.getInstance(this).addStep(list);
			}
			// Reloading from the database instead of appending the new rows keeps the display
			// equal to what the database returns after the insert.
			allList.clear();
			allList.addAll(DataBaseManager.getInstance(this).getStepList(userId));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Shows the exception message as a toast; local records already on screen stay.
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
