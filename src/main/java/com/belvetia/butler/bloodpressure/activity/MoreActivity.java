/*
 * Menu screen that opens other screens from its rows and shows a step count read from shared
 * preferences. onCreate wires every row to onClick, reads the login flag, and starts a timer that
 * every 2 seconds reads the stored count on the timer's own thread and posts message 1 to the
 * handler, which writes the count into step_tv on the main thread. The steps field is the value
 * shared between the two threads. onResume reads the login flag again, and onDestroy stops the
 * timer and drops any posted messages.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户中心
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back_ib;
	private RelativeLayout case_layout;  //我的病例
	private LinearLayout remind_layout;  //提醒管理
	private RelativeLayout   self_manager_layout; //生活与血压管理
	private LinearLayout bp_exercises_layout;	//运动与血压锻炼
	private LinearLayout food_method_layout;  //限盐方法
	private LinearLayout out_step_layout;	//外出计步器
	private boolean isLogin = false;
	private TextView step_tv;
	private int steps = 0;
	private Timer stepTimer;
	private TimerTask stepTask;
	private SharedPreferences sp;
	/**
	 * Built with the no-argument constructor during field setup on the main thread, so messages
	 * are handled on the main thread, where step_tv may be changed; it shows whatever steps held
	 * when the message is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				step_tv.setText(steps + "");
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		DisplayUtil.initSystemBar(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);		
		back_ib.setOnClickListener(this);
		case_layout = (RelativeLayout) findViewById(R.id.case_layout);	
		case_layout.setOnClickListener(this);
		self_manager_layout = (RelativeLayout) findViewById(R.id.self_manager_layout);	
		self_manager_layout.setOnClickListener(this);
		bp_exercises_layout = (LinearLayout) findViewById(R.id.bp_exercises_layout);
		bp_exercises_layout.setOnClickListener(this);
		food_method_layout = (LinearLayout) findViewById(R.id.food_method_layout);
		food_method_layout.setOnClickListener(this);
		out_step_layout = (LinearLayout) findViewById(R.id.out_step_layout);
		out_step_layout.setOnClickListener(this);
		remind_layout = (LinearLayout) findViewById(R.id.remind_layout);
		remind_layout.setOnClickListener(this);
		
		// Read here and again in onResume, so a login done on another screen takes effect when the
		// user comes back here.
		isLogin = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login");
		
		step_tv = (TextView) findViewById(R.id.step_tv);
		sp = getSharedPreferences("step", MODE_PRIVATE);
		
		// 每2秒读取一次计步数并刷新显示
		stepTimer = new Timer();
		stepTask = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer thread; the count is kept as a string under "sn" in the "step"
				// file, and the default "0" makes a missing value count as zero.
				steps = Integer.parseInt(sp.getString("sn", "0"));
				// With no count yet, for example "0" giving steps 0, nothing is posted and step_tv
				// keeps the text it already had.
				if(steps > 0){
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
					
			}
		};
		// A delay of 0 runs the first read at once, and the next ones follow every 2000 ms.
		stepTimer.schedule(stepTask, 0, 2000);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		isLogin = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login");
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before pending messages are removed, so no new message 1 can
		// arrive after the queue is cleared.
		stepTimer.cancel();
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back and reminders always open; every other row needs isLogin and otherwise calls
		// userLoginDialog(1). The detail rows pass type 1 for self-management, 2 for exercises, 4
		// for salt limits and 3 for the step counter, which is not their order on screen.
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.case_layout:			
			if(isLogin){
				startActivity(new Intent(this, CaseManagerActivity.class));
			} else {
				userLoginDialog(1);
			}
			break;			
		case R.id.remind_layout:
			startActivity(new Intent(this, RemindManageActivity.class));
			break;
		case R.id.self_manager_layout:
			if(isLogin){
				Intent intent = new Intent(this, MethodDetailActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				userLoginDialog(1);
			}
			
			break;
		case R.id.bp_exercises_layout:			
			if(isLogin){
				Intent intent = new Intent(this, MethodDetailActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				userLoginDialog(1);
			}
			break;
		case R.id.food_method_layout:
			if(isLogin){
				Intent intent = new Intent(this, MethodDetailActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			} else {
				userLoginDialog(1);
			}			
			break;
		case R.id.out_step_layout:
			if(isLogin){
				Intent intent = new Intent(this, MethodDetailActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			} else {
				userLoginDialog(1);
			}
			break;

		default:
			break;
		}
	}
}
