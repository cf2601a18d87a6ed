/*
 * Shows a two-page introduction to measuring over a mobile network connection, with a dot
 * indicator under the pager and a scan button on each page. On every resume it asks the server,
 * through a CommonTwoTask, which device of type "3" is bound. When the reply's "flag" is "1",
 * onSuccess replaces the text on both pages with a notice that the device is already bound. The
 * scan buttons open CameraScanActivity only when the stored "key_is_login" flag is true and
 * otherwise open the login dialog. Task failures are shown as toasts or, when the user is not
 * logged in, as the login dialog.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ViewPagerAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class GprsMeasureActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback{

	private ImageButton back_ib;
	private ImageButton device_switch_ib;

	private ViewPager vp;
	private List<View> views;
	/**
	 * One indicator dot per pager page. The array size must match the two pages added in onCreate
	 * and the fixed bound of 2 used in setPoints and onPageSelected.
	 */
	private ImageView[] pointIvs = new ImageView[2];
	private LinearLayout pointLayout;
	private ViewPagerAdapter vpDapter;
	
	private ImageButton scan_one_ib;
	private ImageButton scan_two_ib;
	
	/**
	 * Kept as a field so that onSuccess can read this task's CommonStruct after it completes.
	 */
	private CommonTwoTask checkBindTask;
	private TextView oneTv;
	private TextView twoTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gprs_measure);
		
		DisplayUtil.initSystemBar(this);
		
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		device_switch_ib = (ImageButton) findViewById(R.id.device_switch_ib);
		device_switch_ib.setOnClickListener(this);
		
		vp = (ViewPager) findViewById(R.id.auto_viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.point_layout);
		views = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		
		View oneView = mInflater.inflate(R.layout.auto_gprs_introduce_one, null);
		oneTv = (TextView) oneView.findViewById(R.id.one_tv);
		scan_one_ib = (ImageButton) oneView.findViewById(R.id.scan_one_ib);
		scan_one_ib.setOnClickListener(this);
		
		View twoView = mInflater.inflate(R.layout.auto_gprs_introduce_two, null);
		twoTv = (TextView) twoView.findViewById(R.id.two_tv);
		scan_two_ib = (ImageButton) twoView.findViewById(R.id.scan_two_ib);
		scan_two_ib.setOnClickListener(this);
		
		views.add(oneView);
		views.add(twoView);
		
		vpDapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpDapter);
		// Keeps the dot row in step with swipes by marking the selected page's dot as pressed and
		// the other as normal.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				vp.setCurrentItem(position);
				for (int i = 0; i < 2; i++) {
					if (position == i) {
						pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
					} else {
						pointIvs[i].setImageResource(R.drawable.ad_point_normal);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Starts on the first page, which matches setPoints drawing dot 0 as pressed.
		vp.setCurrentItem(0);
		
		// Must run after pointLayout is found, because the dots are added to it; the listener
		// above only uses pointIvs once a page change happens.
		setPoints();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume rather than once, so the bound state is checked again after
		// returning from CameraScanActivity or the login flow.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		checkBindTask = new CommonTwoTask(this, "queryBindingDeviceType", map);
		checkBindTask.setCallback(this);
		checkBindTask.setShowProgressDialog(true);
		checkBindTask.execute();
		
	}

	private void setPoints() {
		for (int i = 0; i < 2; i++) {
			pointIvs[i] = new ImageView(this);
			if (i == 0) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}

			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, so each dot gets a 10 px gap on its left, whatever the screen
			// density.
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			pointLayout.addView(pointIvs[i]);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.device_switch_ib:
			// This screen is finished after DeviceSwitchActivity opens, so Back from the switch
			// screen does not return here.
			startActivity(new Intent(GprsMeasureActivity.this, DeviceSwitchActivity.class));
			finish();
			break;
		case R.id.scan_one_ib:
			// Both scan buttons apply the same rule: scan only when the stored login flag is set,
			// otherwise open dialog 1.
			if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
				startActivity(new Intent(GprsMeasureActivity.this, CameraScanActivity.class));
			} else {
				userLoginDialog(1);
			}
			break;
		case R.id.scan_two_ib:
			if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
				startActivity(new Intent(GprsMeasureActivity.this, CameraScanActivity.class));
			} else {
				userLoginDialog(1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTwoTask) {
			// Reads the result from the field rather than from the task argument; both are the
			// same task when this callback comes from checkBindTask.
			CommonStruct cs = checkBindTask.getCommonStruct();
			String flag = cs.getCommonMap().get("flag");
			// Only "1" changes the screen. Any other value keeps the texts from the layouts.
			if (flag.equals("1")) {
				oneTv.setText("你已经绑定鱼跃YE680A(GPRS版)血压计");
				twoTv.setText("你已经绑定鱼跃YE680A(GPRS版)血压计");
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception reason) {
		// Transport and application exceptions are checked first and shown as raw messages for any
		// task. Session errors are handled only for CommonTwoTask.
		if (reason instanceof TException) {
			Toast.makeText(this, reason.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (reason instanceof AException) {
			Toast.makeText(this, reason.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			if (task instanceof CommonTwoTask) {
				if (reason instanceof SessionExpiredException) {
					Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
				} else if (reason instanceof UserNotLoginException) {
					// A not-logged-in failure opens the same login dialog as the scan buttons
					// instead of showing a toast.
					userLoginDialog(1);
				} else {
					Toast.makeText(this, reason.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
