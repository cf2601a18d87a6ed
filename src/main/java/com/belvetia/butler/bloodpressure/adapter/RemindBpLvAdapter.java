/*
 * Each row shows a reminder's time, title, weekday repeat and remark, coloured by whether it is
 * switched on. Binding a row arms or cancels that reminder's alarm from isRemind. The row's toggle
 * listener writes the new state into the item before the request goes out. The listener also
 * records the toggle, its checked state and its position in shared fields, and onSuccess and
 * onFail read these to confirm or roll back that item. Those fields therefore always describe the
 * most recent toggle.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Lists blood-pressure measurement reminders and sends a modifyRemind request whenever a row's
 * toggle changes; the adapter is its own callback for that request.
 */
public class RemindBpLvAdapter extends BaseAdapter implements SessionTask.Callback {
	private Context context;
	private List<MedicineRemind> list;
	/**
	 * Indexed by bit position in setRepeat: bit 0 maps to weeks[0] (周一) and bit 6 to weeks[6]
	 * (周日).
	 */
	private String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * The latest toggle's state, written by the listener and read by the callbacks. A second
	 * toggle made before the first request answers overwrites it.
	 */
	private boolean isTbChecked;
	private ToggleButton tbFlag;
	private int positionFlag = 0;
	private CommonTwoTask editMedicineRemindTask;

	public RemindBpLvAdapter(Context context, List<MedicineRemind> list) {
		super();
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so the listener below is
		// always attached to a fresh ToggleButton.
		View view = LayoutInflater.from(context).inflate(
				R.layout.bp_remind_lv_item, null);
		final MedicineRemind remind = list.get(position);
		RelativeLayout rl_remind = (RelativeLayout) view.findViewById(R.id.rl_remind);
		TextView dateTv = (TextView) view
				.findViewById(R.id.bp_remind_lv_item_date);
		TextView contentTv = (TextView) view
				.findViewById(R.id.bp_remind_lv_item_content);
		TextView bp_remind_repeat = (TextView) view
				.findViewById(R.id.bp_remind_repeat);
		TextView bp_remind_remark = (TextView) view
				.findViewById(R.id.bp_remind_remark);
		final ToggleButton tb = (ToggleButton) view
				.findViewById(R.id.tb_bp_remind_tb);

		remind.remind_time.split(":");
		dateTv.setText(remind.remind_time);
		contentTv.setText(remind.title);
		bp_remind_repeat.setText(setRepeat(Integer.parseInt(remind.repeat_type)));
		bp_remind_remark.setText(remind.remark);
		// setChecked runs before the listener is attached, so restoring the stored state here
		// never starts a request. Every binding also re-arms or cancels the alarm through
		// AlarmManagerUtil to match isRemind.
		if (list.get(position).isRemind.equals("1")) {
			tb.setChecked(true);
			AlarmManagerUtil.enBpRemindAlarm(context, list.get(position), true);
			rl_remind.setBackgroundColor(context.getResources().getColor(R.color.white));
			dateTv.setTextColor(context.getResources().getColor(R.color.black_33));
			contentTv.setTextColor(context.getResources().getColor(R.color.black_33));
			bp_remind_repeat.setTextColor(context.getResources().getColor(R.color.black_33));
		} else {
			tb.setChecked(false);
			AlarmManagerUtil.enBpRemindAlarm(context, list.get(position), false);
			rl_remind.setBackgroundColor(context.getResources().getColor(R.color.page_bg_color));
			dateTv.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
			contentTv.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
			bp_remind_repeat.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
		}
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isTbChecked = isChecked;
				tbFlag = tb;
				// 修改提醒开关状态
				MedicineRemind mr = list.get(position);
				// The item changes before the server answers, and onFail puts the old value back.
				mr.isRemind = isTbChecked ? "1" : "0";

				// 网络修改开关状态
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("remind_id", mr.remind_id);
				map.put("title", mr.title);
				map.put("content", mr.content);
				map.put("repeat", mr.repeat);
				map.put("isRemind", mr.isRemind);
				map.put("remind_time", mr.remind_time);
				map.put("type", mr.type);
				map.put("begin_time", "1");
				map.put("repeat_type", mr.repeat_type);
				map.put("remind_type", mr.remind_type);
				map.put("remark", mr.remark);
				// Together with isTbChecked and tbFlag, this tells the callbacks which item the
				// request was for.
				positionFlag = position;
				editMedicineRemindTask = new CommonTwoTask(context,	"modifyRemind", map);
				editMedicineRemindTask.setCallback(RemindBpLvAdapter.this);
				editMedicineRemindTask.setShowProgressDialog(true);
				editMedicineRemindTask.execute();
			}
		});
		return view;
	}

	@Override
	public void onSuccess(SessionTask task) {

		if (task instanceof CommonTwoTask) {

			// The toggle is already in this state, so CompoundButton does not call the listener
			// again and no second request starts.
			tbFlag.setChecked(isTbChecked);

			// 修改成功后，将Remind项修改
			list.get(positionFlag).isRemind = isTbChecked ? "1" : "0";
			this.notifyDataSetChanged();

			// Refreshes the globally held reminder list once the server has accepted the change.
			GlobalValueManager.getInstance(context).setMesRemindList(context);
			
			// The alarm is armed or cancelled only after success, matching the new isRemind.
			MedicineRemind mr = list.get(positionFlag);
			if(isTbChecked){
				AlarmManagerUtil.enBpRemindAlarm(context, mr, true);
			}else{
				AlarmManagerUtil.enBpRemindAlarm(context, mr, false);
			}
			
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof CommonTwoTask) {
			// Restores the value held before the toggle, which is the opposite of isTbChecked.
			// notifyDataSetChanged then rebuilds the rows, so the toggle and colours show the
			// restored state.
			list.get(positionFlag).isRemind = isTbChecked ? "0" : "1";
			this.notifyDataSetChanged();
		}
		// Checked in this order. TException and AException give the same server-error toast. Other
		// errors show a message only for CommonTwoTask: session expired and not logged in map to
		// string resources, and anything else gets a generic failure text.
		if (e instanceof TException) {
			Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
		} else {
			if (task instanceof CommonTwoTask) {
				if (e instanceof SessionExpiredException) {
					Toast.makeText(context, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (e instanceof UserNotLoginException) {
					Toast.makeText(context, R.string.user_not_login,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Turns the repeat_type bit mask into a comma-joined list of weekdays, reading bits from the
	 * least significant. For example, 5 is "101", so bits 0 and 2 are set and the result is
	 * "周一,周三". A mask with no set bits, such as 0, gives "每天".
	 */
	private String setRepeat(int repeat) {
		StringBuilder sb = new StringBuilder("");
		String cycle = "";
		String str_repeat = Integer.toBinaryString(repeat);
		System.out.println("int=" + repeat);
		System.out.println("string=" + str_repeat);
		System.out.println("length=" + str_repeat.length());
		for (int i = 0; i < str_repeat.length(); i++) {
			System.out.println("i=" + i + "  char=" + str_repeat.charAt(i));
			if (str_repeat.charAt(str_repeat.length() - i - 1) == '1') {
				sb.append(weeks[i] + ",");
			}
		}
		if (sb.length() == 0) {
			cycle = "每天";
		} else {
			// Drops the comma appended after the last day.
			cycle = sb.substring(0, sb.length() - 1);
		}
		return cycle;
	}
}
