/*
 * Lists bound blood pressure monitors and lets the user unbind one. Rows reuse recycled views
 * through a ViewHolder kept in each view's tag. The unbind button opens a two-button confirmation
 * dialog. Confirming stores the row in clickPosition and starts a CommonTwoTask calling
 * "operateDevice" with this adapter as callback. onSuccess then removes that row and refreshes the
 * list.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.DeviceInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.HashMap;
import java.util.List;

public class MyDeviceLvAdapter extends BaseAdapter implements SessionTask.Callback{

	private Context context;
	private List<DeviceInfo> list;
	private CommonTwoTask unbindTask;
	/**
	 * Row whose unbind request is pending; a second confirm before the first task finishes
	 * overwrites it, so onSuccess removes the later row.
	 */
	private int clickPosition;
	public MyDeviceLvAdapter(Context context,List<DeviceInfo> list){
		this.context=context;
		this.list=list;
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
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and cached in the ViewHolder tag, so recycled
		// rows skip findViewById.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.my_device_lv_item, null);
			viewHolder=new ViewHolder();
			viewHolder.deviceIv=(ImageView)convertView.findViewById(R.id.device_iv);
			viewHolder.nameTv=(TextView)convertView.findViewById(R.id.my_device_name_tv);
			viewHolder.unbind_ib=(ImageButton) convertView.findViewById(R.id.unbind_ib);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		String deviceId=list.get(position).device_no;
		// A device_no ending in "-A" or "-B" adds that account label to the name; for example
		// device_no "X-B" with name "Monitor" shows "Monitor-B账户".
		if(deviceId.endsWith("-A")){
			viewHolder.nameTv.setText(list.get(position).device_name+"-A账户");
		}else if(deviceId.endsWith("-B")){
			viewHolder.nameTv.setText(list.get(position).device_name+"-B账户");
		}else{
			viewHolder.nameTv.setText(list.get(position).device_name);
		}
		
		// A new listener is set on every bind so it captures the current position, replacing the
		// listener from the row's previous use.
		viewHolder.unbind_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final SimpleDialog dialog=new SimpleDialog(context,R.style.Theme_dialog,SimpleDialog.TYPE_TWO_BT);
				dialog.show();
				dialog.setMessage("你确定要解除绑定该血压计？");
				dialog.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v == dialog.bt_cancel) {
							dialog.dismiss();
						} else if (v == dialog.bt_confirm) {
							clickPosition=position;
							HashMap<String, String> m = new HashMap<>();
							// Request parameters: type "6", the device number and an empty
							// user_id.
							m.put("type", "6");
							m.put("device_no", list.get(position).device_no);
							m.put("user_id", "");
							unbindTask = new CommonTwoTask(context,"operateDevice", m);
							unbindTask.setCallback(MyDeviceLvAdapter.this);
							unbindTask.setShowProgressDialog(true);
							unbindTask.execute();
							// The dialog closes at once; the result arrives later through
							// onSuccess or onFail.
							dialog.dismiss();
						}
					}
				});
			}
		});
		if (list.get(position).device_type.equals("1")) {
			viewHolder.deviceIv
					.setImageResource(R.drawable.mhealth_bp_icon);
			
		} else if (list.get(position).device_type.equals("2")) {
			viewHolder.deviceIv
					.setImageResource(R.drawable.yuyue_bp_icon);
		}
		return convertView;
	}
	class ViewHolder{
		ImageView deviceIv;
		TextView nameTv;
		ImageButton unbind_ib;
	}
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof CommonTwoTask){
			Toast.makeText(context, "解除绑定成功", Toast.LENGTH_SHORT).show();
			// Removing by clickPosition requires that the list has not changed since the confirm
			// tap.
			list.remove(clickPosition);
			notifyDataSetChanged();
		}
	}
	/**
	 * A failed unbind leaves the list as it was and shows no message.
	 */
	@Override
	public void onFail(SessionTask task, Exception e) {
		
	}

}
