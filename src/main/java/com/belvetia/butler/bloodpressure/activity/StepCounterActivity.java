/*
 * Shows a step count against a fixed target of 5000. onCreate starts StepService, then a Timer
 * reads "sn" from the "step" preferences every 2 seconds on its own thread. When that count is
 * above zero, the Timer posts message 1 to handler, which updates the count, the percentage and
 * the progress ring on the main thread. The start/pause button toggles the "isStep" flag in the
 * same preferences, and onDestroy stops the timer and drops any queued updates.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.CustomCircleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 计步
 * 
 */
public class StepCounterActivity extends BaseActivity {

	private SharedPreferences sp;
	private CustomCircleProgressBar mProgressBar; // 环形进度条
	private TextView tvStepCounts; // 当前步数
	private TextView targetCountsTv; // 目标步数
	private TextView finishDegreeTv; // 完成百分比
	private Button stepBtn; // 开始、暂停

	private Context mContext;
	/**
	 * Written by the timer thread and read by handler on the main thread.
	 */
	private int steps = 0;

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_counter_layout);
		DisplayUtil.initSystemBar(this);

		// 开启计步service
		Intent stepIntent = new Intent(this, StepService.class);
		startService(stepIntent);

		mContext = getApplicationContext();
		userId = GlobalValueManager.getInstance(this).getString(this,
				"key_user_id");

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further polling. Removing message 1 drops updates already queued, so
		// handler does not touch the views after the screen is gone.
		if (stepTimer != null) {
			stepTimer.cancel();
		}
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * 初始化控件等
	 */
	private void initViews() {
		sp = getSharedPreferences("step", MODE_PRIVATE);
		mProgressBar = (CustomCircleProgressBar) findViewById(R.id.progress_bar);
		mProgressBar.setProgress(0.0F);
		tvStepCounts = (TextView) findViewById(R.id.tv_step_counts);
		targetCountsTv = (TextView) findViewById(R.id.tv_step_destination);
		targetCountsTv.setText("5000");
		finishDegreeTv = (TextView) findViewById(R.id.tv_step_finish_percent);
		stepBtn = (Button) findViewById(R.id.step_btn);

		stepTimer = new Timer();
		stepTask = new TimerTask() {
			@Override
			public void run() {
				// "sn" is stored as text and must parse as a decimal integer; a missing value
				// reads as 0.
				steps = Integer.parseInt(sp.getString("sn", "0"));
				// A count of zero sends nothing, so the views keep their starting values.
				if (steps > 0) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};

		// The first run happens at once, then every 2000 ms.
		stepTimer.schedule(stepTask, 0, 2000);
		// isStep defaults to true, so the button keeps its layout label unless counting was paused
		// earlier.
		if (!sp.getBoolean("isStep", true)) {
			stepBtn.setText("开始");
		}
	}

	/**
	 * 界面返回
	 * 
	 * @param view
	 */
	public void finish(View view) {
		finish();
	}

	/**
	 * 查看历史记录
	 * 
	 * @param view
	 */
	public void seeHistoryData(View view) {
		startActivity(new Intent(this, StepHistoryLvActivity.class));
	}

	/**
	 * 开始、暂停步数统计
	 * 
	 * @param view
	 */
	public void stepBtn(View view) {
		// Pausing only writes the flag. Resuming writes it and also starts StepService again.
		if (sp.getBoolean("isStep", true)) {
			sp.edit().putBoolean("isStep", false).commit();
			stepBtn.setText("开始");
		} else {
			sp.edit().putBoolean("isStep", true).commit();
			stepBtn.setText("暂停");
			Intent stepIntent = new Intent(this, StepService.class);
			startService(stepIntent);
		}
	}

	/* 获取步数的定时器 */
	private Timer stepTimer;
	private TimerTask stepTask;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tvStepCounts.setText(steps + "");
				finishDegreeTv.setText(AESUtil.doubleForString(steps,
						5000L) + "%");
				// Below the target the ring gets a fraction: 2500 steps gives 2500 / 5000.0F =
				// 0.5F. At 5000 or more it gets 100.0F.
				if (steps >= 5000) {
					mProgressBar.setProgress(100.0F);
				} else {
					mProgressBar.setProgress(steps / 5000.0F);
				}
			}
		}
	};
}
