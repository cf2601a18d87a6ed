/*
 * Binds a list of DailyTaskInfo entries to list rows, inflating one daily_task_lv_item row per
 * position. The left text is a label chosen by the task's type code, and the right text is the
 * reminder time shown as hours and minutes.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.DailyTaskInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailyTaskAdapter extends BaseAdapter {
	private Context mContext;
	private List<DailyTaskInfo> mList;
	/**
	 * One HH:mm formatter is shared by every row; it formats in the device's default time zone.
	 */
	private SimpleDateFormat mFormat;
	
	public DailyTaskAdapter(Context mContext, List<DailyTaskInfo> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mFormat=new SimpleDateFormat("HH:mm");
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.daily_task_lv_item, null);
		TextView tv_left = (TextView) convertView.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) convertView.findViewById(R.id.tv_right);
		DailyTaskInfo info=mList.get(position);
		// Stays empty for a type code outside 1 to 5, so such a row shows a blank label; type 3
		// appends args_1 with a step unit and type 5 appends the remark.
		String str_left="";
		//1自我管理 2降压保健操:连续播放 3运动疗法 4饮食方案 5足浴疗法
		switch (info.getType()) {
		case 1:
			str_left="自我管理";
			break;
		case 2:
			str_left="降压保健操：连续播放";
			break;
		case 3:
			str_left="运动疗法:"+info.getArgs_1()+"步";
			break;
		case 4:
			str_left="饮食方案";
			break;
		case 5:
			str_left="足浴疗法:"+info.getRemark();
			break;
		}
		tv_left.setText(str_left);
		// A remind_time of -1 marks a task with no reminder, and the right text is then left as
		// the layout sets it; any other value is read as epoch milliseconds.
		if(info.getRemind_time()!=-1){
			tv_right.setText(mFormat.format(new Date(info.getRemind_time())));
		}
		return convertView;
	}

}
