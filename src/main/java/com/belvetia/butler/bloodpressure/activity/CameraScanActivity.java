/*
 * Runs a portrait ZBar camera scanner and sends each decoded code to the screen that handles it.
 * The camera runs from onStart to onStop, and onScanQRCodeSuccess receives each result through the
 * QRCodeView delegate. With flag 0 it recognises coupon links, 16-character codes starting with
 * "F" and doctor links; with flag 1 it accepts only doctor links. After each result the phone
 * vibrates and scanning restarts.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

public class CameraScanActivity extends BaseActivity implements QRCodeView.Delegate {
	private QRCodeView mQRCodeView;
	/**
	 * 0 accepts every known kind of code and 1 accepts only doctor codes; any other value matches
	 * no branch, so nothing opens, but the vibration still runs.
	 */
	private int flag = 0;
	private String TAG = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbar_capture);
		DisplayUtil.initSystemBar(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
		mQRCodeView.setResultHandler(this);
		flag = getIntent().getIntExtra("flag", 0);
		mQRCodeView.setResultHandler(this);
	}

	/**
	 * Takes a View so it can be bound as a click handler; it only closes the activity.
	 */
	public void finish(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mQRCodeView.startCamera();
		mQRCodeView.startSpot();
	}

	@Override
	protected void onStop() {
		// The camera is stopped before super.onStop, pairing with startCamera in onStart.
		mQRCodeView.stopCamera();
		super.onStop();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		LogUtils.i(TAG, "扫描到的内容：" + result);
		if (flag == 0) {
			// Coupon links are matched by prefix, and the whole result is passed to CardActivity.
			if (result.startsWith("http://coupon.bloodpressure.example/index.php")) {
				Intent intent = new Intent(mContext, CardActivity.class);
				intent.putExtra("result", result);
				startActivity(intent);
				finish();
			} else if (result.startsWith("F") && result.length() == 16) {
				Intent intent = new Intent();
				intent.setClass(this, GprsBindActivity.class);
				intent.putExtra("code", result);
				startActivity(intent);
				finish();
			} else if (result.contains("http://www.bloodpressure.example")
					&& result.contains("doctor_id")) {
				Intent intent = new Intent();
				intent.setClass(this, ButlerDoctorInfoActivity.class);
				intent.putExtra("flag", 1);
				// 10 is the length of "doctor_id=", so everything after the equals sign is passed;
				// a link ending in "?doctor_id=42" passes "42", which ButlerDoctorInfoActivity
				// then loads in flag 1 mode.
				intent.putExtra("code", result.substring(result.indexOf("doctor_id=") + 10, result.length()));
				startActivity(intent);
				finish();
			} else {
				// The activity is not finished here, so scanning continues after the toast.
				ToastUtils.showToast(mContext, "无法识别此二维码，请核实！",
						ToastUtils.ToastTime.LENGTH_SHORT);
			}
		} else if (flag == 1) {
			if (result.contains("http://www.bloodpressure.example")
					&& result.contains("doctor_id")) {
				Intent intent = new Intent();
				intent.setClass(this, ButlerDoctorInfoActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("code", result.substring(result.indexOf("doctor_id=") + 10, result.length()));
				startActivity(intent);
				finish();
			} else {
				// In doctor-only mode any other code closes the scanner instead of scanning again.
				finish();
				Toast.makeText(this, "此二维码非官方认证的二维码，请核实", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Runs for every result, including those where finish() was already called.
		vibrate();
		mQRCodeView.startSpot();
	}

	@Override
	public void onScanQRCodeOpenCameraError() {

	}

}
