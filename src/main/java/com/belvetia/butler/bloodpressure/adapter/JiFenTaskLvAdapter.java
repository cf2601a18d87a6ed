/*
 * Lists points tasks and sends a tap on an unfinished task to the screen where it can be done.
 * getView shows each task's name, its points with a "+" prefix and a status label. Only unfinished
 * tasks get a click listener, which parses task_id and passes it to jumpto. jumpto maps known ids
 * to activities started from the adapter's context; for id 31 it calls the listener registered
 * through setNotifyOperListener instead.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeActivity;
import com.belvetia.butler.bloodpressure.activity.InstructActivity;
import com.belvetia.butler.bloodpressure.activity.InviteActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalInfoActivity;
import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;

import java.util.List;

public class JiFenTaskLvAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskForJiFen> list;

	/**
	 * Receives message 2 for task 31; it must be set before such a task can be tapped.
	 */
	private NotifyOperListener notifyOperListener;

	public JiFenTaskLvAdapter(Context context, List<TaskForJiFen> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.jifen_task_lv_item, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_task_title);
		TextView tv_point = (TextView) view.findViewById(R.id.tv_task_points);
		TextView tv_isFinish = (TextView) view
				.findViewById(R.id.tv_task_isfinish);

		final TaskForJiFen task = list.get(position);

		tv_title.setText(task.name);

		tv_point.setText("+" + task.points);

		// status "1" means done: the label turns blue and no listener is attached, so finished
		// tasks do not respond to taps.
		if (task.status.equals("1")) {
			tv_isFinish.setText("已完成");
			tv_isFinish.setTextColor(mContext.getResources().getColor(
					R.color.tab_blue));
		} else {
			//查看规则
			if (task.task_id.equals("0")) {
				// task_id "0" is the rules entry, shown in blue with a rules label instead of the
				// red unfinished label.
				tv_isFinish.setText("查看规则");
				tv_isFinish.setTextColor(mContext.getResources().getColor(
						R.color.tab_blue));			}else{
				tv_isFinish.setText("未完成");
				tv_isFinish.setTextColor(mContext.getResources().getColor(
						R.color.red));
			}
			tv_isFinish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// task_id must be a decimal integer, because parseInt throws
					// NumberFormatException otherwise. Example: "30" opens the invite screen.
					jumpto(Integer.parseInt(task.task_id));
				}
			});
		}

		return view;
	}

	/**
	 * 做积分任务，需要跳转的页面
	 * 
	 * @param id
	 *            任务 id，31 时通知监听器
	 */
	private void jumpto(int id) {

		// Ids not matched below, for example 5, do nothing when tapped.
		if (id == 9) {
			mContext.startActivity(new Intent(mContext,
					PersonalInfoActivity.class));
		} else
		if (id == 8) {
			mContext.startActivity(new Intent(mContext, MainActivity.class));

		} else if (id == 7) {
			mContext.startActivity(new Intent(mContext,
					HealthKnowledgeActivity.class));

		} else if (id == 28) {
			// Ids 28 and 29 both open the main screen with the extra flag "community", which
			// MainActivity can read from the intent.
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("flag", "community");
			mContext.startActivity(intent);
		} else if (id == 29) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("flag", "community");
			mContext.startActivity(intent);
		} else if (id == 30) {
			Intent intent = new Intent(mContext, InviteActivity.class);
			mContext.startActivity(intent);

		} else if (id == 31) {
			// No activity is started here; the listener decides what message 2 leads to.
			notifyOperListener.obtainMessage(2);
		} else if (id == 0) {
			Intent intent = new Intent(mContext, InstructActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	public void setNotifyOperListener(NotifyOperListener notifyOperListener) {
		this.notifyOperListener = notifyOperListener;
	}

	/**
	 * Callback for tasks handled outside the adapter; the adapter only ever passes 2 to
	 * obtainMessage.
	 */
	public interface NotifyOperListener {
		public void obtainMessage(int msg);
	}
}
