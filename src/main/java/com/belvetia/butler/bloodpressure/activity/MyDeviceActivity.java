/*
 * Shows the user's devices as a list that can only be refreshed by pulling. onCreate sends an
 * "operateDevice" request, and onRefresh sends it again with the same three parameters but no
 * progress dialog. onSuccess turns each returned map into a DeviceInfo and puts in a new adapter,
 * or shows the empty layout when nothing came back. Load-more is off, and onLoadMore is empty, so
 * the list always holds exactly one response.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.MyDeviceLvAdapter;
import com.belvetia.butler.bloodpressure.bean.DeviceInfo;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, SessionTask.Callback {
	private ImageButton back_ib;
	private CommonTwoTask getDeviceListTask;
	private XListView lv;
	private MyDeviceLvAdapter adapter = null;
	private LinearLayout no_info_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device);
		DisplayUtil.initSystemBar(this);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.devices_lv);
		lv.setXListViewListener(this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(false);
				
		// type "4" with empty device_no and device_type is the request used here to fetch the
		// list; onRefresh builds the same map.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("type", "4");
		map.put("device_no", "");
		map.put("device_type", "");
		getDeviceListTask = new CommonTwoTask(this, "operateDevice", map);
		getDeviceListTask.setCallback(this);
		getDeviceListTask.setShowProgressDialog(true);
		getDeviceListTask.execute();

	}

	@Override
	public void onRefresh() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("type", "4");
		map.put("device_no", "");
		map.put("device_type", "");
		getDeviceListTask = new CommonTwoTask(this, "operateDevice", map);
		getDeviceListTask.setCallback(this);
		getDeviceListTask.setShowProgressDialog(false);
		getDeviceListTask.execute();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		default:
			break;
		}
	}

	

	@Override
	public void onSuccess(SessionTask task) {
		lv.stopRefresh();
		if(task instanceof CommonTwoTask){
			// Reads the result through the getDeviceListTask field, not the task argument, so it
			// uses whichever task was created last.
			List<Map<String,String>> maps = getDeviceListTask.getCommonStruct().getCommonList();
			List<DeviceInfo> list = new ArrayList<DeviceInfo>();
			
			// Only the name, number and type keys are copied; a key missing from a map leaves that
			// DeviceInfo field null.
			for(Map<String,String> map: maps){
				DeviceInfo di = new DeviceInfo();
				di.device_name = map.get("device_name");
				di.device_no = map.get("device_no");
				di.device_type = map.get("device_type");
				list.add(di);
			}
			
			// list is never null at this point, so only its size matters. For example, 0 maps hide
			// the list and show no_info_layout.
			if (list != null && list.size() > 0) {
				no_info_layout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				// A new adapter on each success means a refresh replaces the list's contents
				// instead of appending to it.
				adapter = new MyDeviceLvAdapter(this,list);
				lv.setAdapter(adapter);
			}else{
				no_info_layout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
			
		}
		
	}

	@Override
	public void onFail(final SessionTask task, Exception e) {
		lv.stopRefresh();
		// As in the other screens, TException and AException are handled first for any task;
		// session expiry and the login dialog apply only to a CommonTwoTask.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT)
						.show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

}
