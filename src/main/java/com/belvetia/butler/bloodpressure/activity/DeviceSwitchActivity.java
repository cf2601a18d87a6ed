/*
 * Offers three ways to measure blood pressure. A choice opens the matching measurement screen,
 * stores it under key_auto_measure_flag in GlobalValueManager as "1", "2" or "3", and closes this
 * screen. The Bluetooth-based choices depend on the Android version, and one also depends on a
 * stored RUIGUANG_TYPE preference.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

public class DeviceSwitchActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton back_ib;
	private RelativeLayout yuyue_gprs_layout, mhealth_layout,
			yuyue_bluetooth_switch_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_switch);
		DisplayUtil.initSystemBar(this);
		initUI();
	}

	private void initUI() {
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		yuyue_gprs_layout = (RelativeLayout) findViewById(R.id.yuyue_gprs_layout);
		yuyue_gprs_layout.setOnClickListener(this);

		mhealth_layout = (RelativeLayout) findViewById(R.id.mhealth_layout);
		mhealth_layout.setOnClickListener(this);

		yuyue_bluetooth_switch_layout = (RelativeLayout) findViewById(R.id.yuyue_bluetooth_switch_layout);
		yuyue_bluetooth_switch_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			this.finish();
			break;

		case R.id.mhealth_layout:
			Intent intent = new Intent();
			// API level 18 is where Android's Bluetooth Low Energy support begins; older systems
			// always get AutoMeasureActivity.
			if (Build.VERSION.SDK_INT < 18) {
				// 手机版本低于4.3
				intent.setClass(mContext, AutoMeasureActivity.class);
				startActivity(intent);
			} else {
				// The stored type selects the screen and defaults to 0 when it was never saved: 0
				// opens device selection first, 1 the automatic measure screen, 2 the BLE measure
				// screen.
				int type = PreferenceManager.getInstance(mContext).getInt(
						"RUIGUANG_TYPE", 0);

				switch (type) {
				case 0:
					intent.setClass(mContext, SelectDeviceActivity.class);
					startActivity(intent);
					break;
				case 1:
					startActivity(new Intent(mContext,
							AutoMeasureActivity.class));
					break;
				case 2:
					startActivity(new Intent(mContext,
							RuiGuangBLEBluetoothMeasureActivity.class));
					break;
				}
			}

			// The flag is written and the screen closed on both branches of the version check.
			GlobalValueManager.getInstance(DeviceSwitchActivity.this)
					.setString(DeviceSwitchActivity.this,
							"key_auto_measure_flag", "1");
			DeviceSwitchActivity.this.finish();
			break;

		case R.id.yuyue_gprs_layout:
			startActivity(new Intent(DeviceSwitchActivity.this,
					GprsMeasureActivity.class));
			GlobalValueManager.getInstance(DeviceSwitchActivity.this)
					.setString(DeviceSwitchActivity.this,
							"key_auto_measure_flag", "2");
			DeviceSwitchActivity.this.finish();
			break;

		case R.id.yuyue_bluetooth_switch_layout:
			// Below API 18 only a long toast appears; no flag is saved and the screen stays open
			// so another choice can be made.
			if (Build.VERSION.SDK_INT < 18) {
				ToastUtils.showToast(mContext, "您的Android系统低于4.3不支持蓝牙4.0，因此无法连接！",
						ToastUtils.ToastTime.LENGTH_LONG);
			} else {
				startActivity(new Intent(DeviceSwitchActivity.this,
						YuYueBluetoothMeasureActivity.class));
				GlobalValueManager.getInstance(DeviceSwitchActivity.this)
						.setString(DeviceSwitchActivity.this,
								"key_auto_measure_flag", "3");
				DeviceSwitchActivity.this.finish();
			}
			break;
		}
	}
}
