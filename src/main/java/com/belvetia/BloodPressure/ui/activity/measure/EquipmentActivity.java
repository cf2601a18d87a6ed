/*
 * Shows the devices bound to the current account in a pull-to-refresh list, and binds or unbinds
 * devices through background session tasks. The list loads when the views are set up and again on
 * each pull. A scan result coming back from EquipmentScanActivity starts a bind, and the cancel
 * icon on a row starts an unbind. One callback pair, onSuccess and onFail, handles all three task
 * kinds. It tells them apart by type and updates the shared mList, which the adapter displays
 * directly.
 */
package com.belvetia.BloodPressure.ui.activity.measure;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.BindDeviceTask;
import com.belvetia.BloodPressure.task.BindDeviceUnTask;
import com.belvetia.BloodPressure.task.GetDeviceListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Device;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制设备扫描页面
 * 
 * 
 */
public class EquipmentActivity extends BaseActivity implements SessionTask.Callback,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private BindDeviceTask mBindDeviceTask;
	private BindDeviceUnTask mUnBindDeviceTask;
	/**
	 * Row index recorded when an unbind is requested; onSuccess removes this index from mList once
	 * the unbind succeeds.
	 */
	private int jiebang=0;
	private GetDeviceListTask mGetDeviceListTask;

	private PullToRefreshListView lvEquipment;
	private DeviceAdapter mDeviceAdapter;
	private List<Device> mList;
	private Button btnEquipment;
	private ImageButton ibMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_equipments;
	}

	@Override
	protected void initViews() {
		super.initViews();
		ibMenu = (ImageButton) findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		btnEquipment=(Button) findViewById(R.id.btn_equipment_scan);
		btnEquipment.setOnClickListener(this);
		lvEquipment = (PullToRefreshListView) findViewById(R.id.lv_equipment);
		// The adapter keeps this same list object, so later changes to mList followed by
		// notifyDataSetChanged update the screen.
		mList = new ArrayList<Device>();
		mDeviceAdapter = new DeviceAdapter(this, mList);
		lvEquipment.setAdapter(mDeviceAdapter);
		lvEquipment.setOnRefreshListener(this);
		getDeviceList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ibMenu) {
			finish();
		} else if (v == btnEquipment) {
			Intent intent = new Intent(EquipmentActivity.this,EquipmentScanActivity.class);
			this.startActivityForResult(intent, 0);
		}
	}
	/**
	 * Only resultCode is checked; the scan screen is the only activity started for a result here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			Bundle bundle = data.getExtras();  
	        String scanResult = bundle.getString("result");
	        if(scanResult.contains("http://device-vendor.example/2weima.php?DEV=")){
	        	// Keeps everything after the first '=' in the result, so a result ending in
	        	// "DEV=ABC123" yields "ABC123".
	        	String s=scanResult.substring(scanResult.indexOf("=")+1);
	        	// A scan that arrives while a bind is still running is dropped, as is a blank id.
	        	if(mBindDeviceTask == null || mBindDeviceTask.getStatus() != AsyncTask.Status.RUNNING){
	    			if(!TextUtils.isEmpty(s.trim())){
		    			mBindDeviceTask = new BindDeviceTask(this, s);
		    			mBindDeviceTask.setCallback(this);
		    			mBindDeviceTask.execute();
		    		}
	    		}
	        }else{
	        	// Results without the expected prefix show an image-only reminder instead of
	        	// binding.
	        	showToast(this, 1000);
	        }
		}
	}

	private void unBindDevice(String device) {
			// The same guard as the other task starters: a request made while the previous task of
			// this kind is running is ignored, not queued.
			if (mUnBindDeviceTask == null || mUnBindDeviceTask.getStatus() != AsyncTask.Status.RUNNING) {
				mUnBindDeviceTask = new BindDeviceUnTask(this, device);
				mUnBindDeviceTask.setCallback(this);
				mUnBindDeviceTask.execute();
			}
	}

	private void getDeviceList() {
		if (mGetDeviceListTask == null || mGetDeviceListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetDeviceListTask = new GetDeviceListTask(this);
			mGetDeviceListTask.setCallback(this);
			mGetDeviceListTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Results are read from the task fields, not from the passed task, so only the most
		// recently started task of each kind is consulted.
		if(task instanceof BindDeviceTask){
			Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
			Device device=mBindDeviceTask.getDevice();
			mList.add(device);
			mDeviceAdapter.notifyDataSetChanged();
		}else if(task instanceof BindDeviceUnTask){
			// The row is removed only when the unbind result equals 1; any other value leaves the
			// list unchanged and shows nothing.
			if(1==mUnBindDeviceTask.getDevice()){
				Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
				mList.remove(jiebang);
				mDeviceAdapter.notifyDataSetChanged();
			}
		}else if (task instanceof GetDeviceListTask) {
			// Ends the pull-to-refresh indicator before the list contents are replaced with the
			// fresh server list.
			lvEquipment.onRefreshComplete();
			List<Device> list =mGetDeviceListTask.getDeviceList();
			mList.clear();
			for (Device dev : list) {
				mList.add(dev);
			}
			mDeviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof BindDeviceTask){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof BindDeviceUnTask){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof GetDeviceListTask){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			// Also ends the refresh indicator here, so a failed load does not leave the pull
			// spinner running.
			lvEquipment.onRefreshComplete();
		}
	}
	/**
	 * Builds a toast whose only content is the reminder drawable, shown for the given duration.
	 */
	public static void showToast(Context context, int duration) {
        Toast toast = new Toast(context);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.friendly_reminder);
        toast.setDuration(duration);
        toast.setView(imageView);
        
        toast.show();
    }

	/**
	 * Displays each device's number, with a cancel icon that starts an unbind; getItemId returns 0
	 * for every row.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private Context mContext;
		private List<Device> mlist;

		public DeviceAdapter(Context c, List<Device> mlist) {
			mContext = c;
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_device, null);

			Device device = mlist.get(position);

			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_device);
			tvContent.setText(device.getDevice_number());

			ImageView image = (ImageView) convertView.findViewById(R.id.device_cancle);
			// The position is stored as a tag because a recycled convertView keeps its listener,
			// and the tag holds the row the view now shows.
			image.setTag(position);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// jiebang changes only when no unbind is running. While one is in flight, it
					// keeps pointing at that row, and unBindDevice drops the new request.
					if (mUnBindDeviceTask == null || mUnBindDeviceTask.getStatus() != AsyncTask.Status.RUNNING) {
						jiebang=(Integer)v.getTag();
					}
					unBindDevice(mList.get((Integer) v.getTag()).getDevice_number());
				}
			});

			return convertView;

		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDeviceList();
	}

}
