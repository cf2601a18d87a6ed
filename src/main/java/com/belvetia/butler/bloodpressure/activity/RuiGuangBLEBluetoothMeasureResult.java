/*
 * Shows one blood-pressure reading passed in by intent, grades it, can read it aloud, and lets the
 * user save it locally, upload it and then bind the measuring device. onCreate fills the numbers
 * and tips, onWindowFocusChanged slides two marker icons along their scales once the layouts have
 * widths, and SoundThread speaks the numbers off the main thread before handing back to mHandler.
 * Saving runs saveinfo; a successful upload in onSuccess calls checkBind, whose reply may open a
 * dialog that calls bindDevice. isBind tells onSuccess and onFail which CommonTwoTask result they
 * hold, and unupload_id ties the local record to the upload so its id can be rewritten.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothClass;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.SoundManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * 自动测量结果
 */
public class RuiGuangBLEBluetoothMeasureResult extends BaseActivity implements
		SoundPool.OnLoadCompleteListener, View.OnClickListener, SessionTask.Callback {

	private ImageButton sound_voice_ib, back_ib;
	private TextView mr_hp_tv, mr_lp_tv, mr_hr_tv, auto_mr_date_tv;
	private Button auto_save_btn;
	private SoundPool soundPool;
	private BluetoothClass.Device mDevice;
	/**
	 * Stays 0 when no user id is stored; parsed from the stored string in onCreate and again on
	 * every resume.
	 */
	private int userId = 0;
	private BloodPressInfo bloodPressInfo;
	/**
	 * Device number from the intent, sent as device_no by checkBind and bindDevice and stored as
	 * key_device_id after a successful bind.
	 */
	private String dev_reg_id;
	private TextView high_low_difference_tv, tips_tv;
	private LinearLayout mvBpLayout, mrHrLayout, moreLayout;
	private ImageView bpIconIv,hrIconIv;
	/**
	 * Pixel widths of the two scales, captured in onWindowFocusChanged; they are 0 before layout,
	 * which is why the markers wait for focus.
	 */
	private int bpLayoutWidth, mrHrLayoutWidth;
	/**
	 * Set after the first focus change so the markers animate only once, though focus can change
	 * many times.
	 */
	private boolean isAnim = false;
	private EditText weight_et, remark_et;
	private String weightStr;
	/**
	 * A non-empty value shows the save button and the extra inputs; empty or missing hides them,
	 * so saving is unreachable.
	 */
	private String macAddr = "";
	private CommonTask uploadBloodPressureTask;
	private CommonTwoTask getDeviceBindFlagTask,bindDeviceTask;
	/**
	 * False while waiting for the bind-status check, true once the user accepts binding; onSuccess
	 * and onFail read it to know which CommonTwoTask finished.
	 */
	private boolean isBind = false;
	/**
	 * Local database id of the unsent record; 0 means nothing has been saved yet in this screen.
	 */
	private int unupload_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_measure_result);

		DisplayUtil.initSystemBar(this);

		// Up to 6 simultaneous streams on the music stream; onLoadComplete plays each sample as
		// soon as it finishes loading.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);

		String userIdStr = GlobalValueManager.getInstance(
				getApplicationContext()).getString(getApplicationContext(),
				"key_user_id");

		mvBpLayout = (LinearLayout) findViewById(R.id.mv_bp_layout);
		bpIconIv = (ImageView) findViewById(R.id.mv_bp_icon_iv);
		bpIconIv.setImageResource(R.drawable.idea_icon);
		
		mrHrLayout = (LinearLayout) findViewById(R.id.mr_hr_layout);
		hrIconIv = (ImageView) findViewById(R.id.mr_hr_icon_iv);

		sound_voice_ib = (ImageButton) findViewById(R.id.sound_voice_ib);
		sound_voice_ib.setOnClickListener(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		auto_save_btn = (Button) findViewById(R.id.auto_save_btn);
		auto_save_btn.setOnClickListener(this);
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);

		// Without a stored id userId keeps 0.
		if (userIdStr != null && userIdStr.length() > 0) {
			userId = Integer.parseInt(userIdStr);
		}

		Intent intent = getIntent();
		dev_reg_id = intent.getStringExtra("dev_reg_id");
		macAddr = intent.getStringExtra("macAddr");
		// bpInfo must be present with its fields filled: time is parsed as a long and the
		// pressures and heart rate as decimal integers, so a missing or non-numeric value throws
		// below.
		bloodPressInfo = (BloodPressInfo) intent.getSerializableExtra("bpInfo");

		auto_mr_date_tv = (TextView) findViewById(R.id.auto_mr_date_tv);
		auto_mr_date_tv.setText(AESUtil.getDateToYMDHHmmString(Long
				.parseLong(bloodPressInfo.time)));

		mr_hp_tv = (TextView) findViewById(R.id.mr_hp_tv);
		mr_hp_tv.setText(bloodPressInfo.high_press);

		mr_lp_tv = (TextView) findViewById(R.id.mr_lp_tv);
		mr_lp_tv.setText(bloodPressInfo.low_press);

		mr_hr_tv = (TextView) findViewById(R.id.mr_hr_tv);
		mr_hr_tv.setText(bloodPressInfo.heart_rate);

		tips_tv = (TextView) findViewById(R.id.tips_tv);

		high_low_difference_tv = (TextView) findViewById(R.id.high_low_difference_tv);
		// Pulse pressure: for example 130/85 gives 45, which the tips below class as normal.
		int diffBp = Integer.parseInt(bloodPressInfo.getHigh_press())
				- Integer.parseInt(bloodPressInfo.getLow_press());
		high_low_difference_tv.setText(diffBp + "");

		weight_et = (EditText) findViewById(R.id.weight_et);
		remark_et = (EditText) findViewById(R.id.remark_et);

		weightStr = GlobalValueManager.getInstance(this).getString(this,
				"key_weight");
		weight_et.setText(weightStr);

		boolean isCloseVoice = GlobalValueManager.getInstance(this).getBoolean(
				this, "key_is_close_voice");

		// The readout starts by itself unless muted; the voice button stays disabled until
		// SoundThread posts message 2.
		if (!isCloseVoice) {
			sound_voice_ib.setEnabled(false);
			new Thread(new SoundThread(bloodPressInfo.high_press,
					bloodPressInfo.low_press, bloodPressInfo.heart_rate))
					.start();
		}

		// Level strings 1 to 7 each pick one advice sentence, ordered from 4 (lowest) through 1,
		// 2, 3 up to 7 (highest), the same order bpAnimation uses for the marker.
		String bpTipsStr = null;
		if (bloodPressInfo.level.equals("4")) {
			bpTipsStr = "您本次测量，血压偏低，请注意补充营养，适当运动，赶快把血压提升上来哦~，如果无效，请尽快就医哦。";
		} else if (bloodPressInfo.level.equals("1")) {
			bpTipsStr = "您本次测量，血压很理想，恭喜~";
		} else if (bloodPressInfo.level.equals("2")) {
			bpTipsStr = "您本次测量血压很正常，继续保持哦~";
		} else if (bloodPressInfo.level.equals("3")) {
			bpTipsStr = "您本次测量血压正常，但是相对偏高，请注意不良的饮食生活习惯，长期这样下去是很可能导致高血压的！！";
		} else if (bloodPressInfo.level.equals("5")) {
			bpTipsStr = "您本次测量血压偏高，可能是轻度高血压，一定要注意了！多多关注自己的血压吧~";
		} else if (bloodPressInfo.level.equals("6")) {
			bpTipsStr = "您本次测量血压偏高，可能是中度高血压，一定要注意了！如果自己调理不过来，就赶紧去就医哦~";
		} else if (bloodPressInfo.level.equals("7")) {
			bpTipsStr = "您本次测量血压偏高，可能是重度高血压，管家建议您在医生的指导下合理降压，祝您健康~";
		}

		String hrTipsStr;
		// Bands are below 60, 60 to 99, and 100 or more, matching the three slots hrAnimation
		// uses.
		if(Integer.parseInt(bloodPressInfo.heart_rate)<60){
			hrTipsStr = "心率偏低";
		}else if(Integer.parseInt(bloodPressInfo.heart_rate)<100 && Integer.parseInt(bloodPressInfo.heart_rate)>=60){
			hrTipsStr = "心率正常";
		}else{
			hrTipsStr = "心率偏高";
		}

		String diffStr;
		// 20 to 60 inclusive counts as normal; 19 is low and 61 is high.
		if (diffBp < 20) {
			diffStr = "脉压差偏低";
		} else if (diffBp > 60) {
			diffStr = "脉压差偏高";
		} else {
			diffStr = "脉压差正常";
		}
		
		// Three numbered lines: pressure advice, heart-rate band and pulse-pressure band.
		tips_tv.setText("1、" + bpTipsStr + "\n2、" + hrTipsStr + "\n3、" + diffStr);

		if (macAddr != null && macAddr.length() > 0) {
			auto_save_btn.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
			auto_save_btn.setVisibility(View.GONE);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View widths are only known after layout, so the markers are placed on the first focus
		// change instead of in onCreate.
		if (!isAnim) {
			bpLayoutWidth = mvBpLayout.getWidth();
			// Without a reading both markers get flag 0, which leaves them at offset 0.
			if (bloodPressInfo != null) {
				bpAnimation(Integer.parseInt(bloodPressInfo.level));
				
				mrHrLayoutWidth = mrHrLayout.getWidth();
				
				int hr=0;
				if(Integer.parseInt(bloodPressInfo.heart_rate)<60){
					hr = 1;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}else if(Integer.parseInt(bloodPressInfo.heart_rate)<100 && Integer.parseInt(bloodPressInfo.heart_rate)>=60){
					hr = 2;
					hrIconIv.setImageResource(R.drawable.idea_icon);
				}else{
					hr = 3;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}
				
				hrAnimation(hr);
			} else {
				bpAnimation(0);
				hrAnimation(0);
			}

			isAnim = true;
		}
	}

	/**
	 * Maps the level to one of seven slots left to right: level 4 to slot 1, levels 1, 2, 3 to
	 * slots 2, 3, 4, and levels 5, 6, 7 to the same-numbered slots, choosing the icon too; any
	 * other level gives slot 0, no move and the icon set in onCreate.
	 */
	private void bpAnimation(int flag) {
		int iflag = 0;
		if (flag == 4) {
			iflag = 1;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		} else if (flag == 1) {
			iflag = 2;
			bpIconIv.setImageResource(R.drawable.idea_icon);
		} else if (flag == 2) {
			iflag = 3;
			bpIconIv.setImageResource(R.drawable.normal_icon);
		} else if (flag == 3) {
			iflag = 4;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		} else if (flag == 5) {
			iflag = 5;
			bpIconIv.setImageResource(R.drawable.light_warn_bp_icon);
		} else if (flag == 6) {
			iflag = 6;
			bpIconIv.setImageResource(R.drawable.middle_warn_bp_icon);

		} else if (flag == 7) {
			iflag = 7;
			bpIconIv.setImageResource(R.drawable.serious_warn_bp_icon);
		}

		int y = 0;
		// Centres the icon in its slot: 700 px layout, 50 px icon, level 5 gives slot 5, so 100 *
		// 4 + 50 - 25 = 425 px.
		int everyWidth = bpLayoutWidth / 7;
		if (iflag != 0) {

			y = (everyWidth * (iflag - 1) + everyWidth / 2)
					- (bpIconIv.getWidth() / 2);
		}

		// Horizontal move only; fillAfter keeps the icon drawn at the end position after the
		// one-second animation, since the view itself does not move.
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		bpIconIv.startAnimation(animation);
	}
	
	/**
	 * Three slots: 1 for a heart rate below 60, 2 for 60 through 99, 3 for 100 and up; 0 leaves
	 * the icon at the start. The offset is centred using hrIconIv's width. Example: 300 px layout,
	 * 40 px icon, flag 2 gives 100 + 50 - 20 = 130 px.
	 */
	private void hrAnimation(int flag){
		
		int y = 0;
		int everyWidth = mrHrLayoutWidth / 3;
		if (flag != 0) {
			y = (everyWidth * (flag - 1) + everyWidth / 2)
					- (hrIconIv.getWidth() / 2);
		}
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		hrIconIv.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userIdStr = GlobalValueManager.getInstance(
				getApplicationContext()).getString(getApplicationContext(),
				"key_user_id");
		if (userIdStr != null && userIdStr.length() > 0) {
			userId = Integer.parseInt(userIdStr);
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		// Hands the sample id to mHandler, which plays it on the main thread.
		mHandler.obtainMessage(1, soundId, 0).sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the pool whenever the screen pauses.
		soundPool.release();
	}

	/**
	 * Speaks a number string digit by digit, with sound 10 after a tens digit and 100 after a
	 * hundreds digit, dropping trailing zeros; every sound is followed by a 400 ms sleep, so it
	 * must run off the main thread. Traces: 85 plays 8, 10, 5; 80 plays 8, 10; 120 plays 1, 100,
	 * 2, 10; 105 plays 1, 100, 0, 5; 100 plays 1, 100. One-digit strings and strings longer than
	 * three play only their digits.
	 */
	private void soundString(String str) {
		String temp1 = null;
		String temp2 = null;
		for (int i = 0; i < str.length(); i++) {
			String s = String.valueOf(str.charAt(i));

			if (str.length() <= 3) {
				// At i == 1 the place word for the first digit is spoken before the second digit;
				// a final zero stops the loop before it is spoken.
				if (str.length() == 2) {
					if (i == 1) {
						// tens
						SoundManager.getSoundManager(getApplicationContext()).playSound(10);
						
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (s.equals("0")) {
						break;
					}
				} else if (str.length() == 3) {
					if (i == 1) {
						temp2 = s;
						// hundreds
						SoundManager.getSoundManager(getApplicationContext()).playSound(100);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (i == 2) {
						// The tens word is skipped when the middle digit is 0, so 105 reads as
						// hundred, zero, five.
						if (!temp2.equals("0")) {
							SoundManager.getSoundManager(getApplicationContext()).playSound(10);
							
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if (s.equals("0")) {
							break;
						}

					}

				}
			}

			// Both trailing digits zero means a whole hundred, so nothing after the hundreds word
			// is spoken.
			if (str.length() == 3 && i == 1) {
				temp1 = String.valueOf(str.charAt(2));
				temp2 = String.valueOf(str.charAt(1));
				if (temp1.equals("0") && temp2.equals("0")) {
					break;
				}
			}
			if (s.equals("1")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(1);
			} else if (s.equals("2")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(2);
			} else if (s.equals("3")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(3);
			} else if (s.equals("4")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(4);
			} else if (s.equals("5")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(5);
			} else if (s.equals("6")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(6);
			} else if (s.equals("7")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(7);
			} else if (s.equals("8")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(8);
			} else if (s.equals("9")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(9);
			} else if (s.equals("0")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(0);
			}

			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.sound_voice_ib:
			// Manual replay uses the same thread and the same disable and re-enable cycle as the
			// automatic readout.
			new Thread(new SoundThread(bloodPressInfo.high_press,
					bloodPressInfo.low_press, bloodPressInfo.heart_rate))
					.start();
			sound_voice_ib.setEnabled(false);
			break;
		case R.id.auto_save_btn:

			boolean isLogin = GlobalValueManager.getInstance(this).getBoolean(
					this, "key_is_login");

			// Saving needs a login; a logged-in save resets isBind so the next CommonTwoTask
			// result is read as the bind-status check.
			if (!isLogin) {
				userLoginDialog(1);
			} else {
				isBind = false;
				saveinfo();
			}

			break;
		}
	}

	/**
	 * Writes the reading to the local database first, so it stays stored if the upload fails or is
	 * skipped; the upload only starts when a connection is detected.
	 */
	private void saveinfo() {

		weightStr = weight_et.getText().toString().trim();
		bloodPressInfo.weight = weightStr;
		bloodPressInfo.remark = remark_et.getText().toString().trim();

		// A second save in the same screen deletes the previous unsent copy before adding a new
		// one, so retrying leaves no duplicate.
		if (unupload_id != 0) {
			DataBaseManager.getInstance(this).deleteBloodPress(unupload_id, "" + userId);
		}
		unupload_id = DataBaseManager
				.getInstance(this)
				.addUnUploadBloodPress(bloodPressInfo);

		int isConnected = InternetConnDetector.getInstance(this)
				.isConnectingToInternet();

		// 0 means no connection: the reading stays as an unsent local record and the screen
		// closes.
		if (isConnected == 0) {
			Toast.makeText(this, "已经为您在本地保存数据", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Parameters for uploadBloodPressData, taken from the reading after weight and remark
			// were copied in above.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("high_press", bloodPressInfo.getHigh_press());
			map.put("low_press", bloodPressInfo.getLow_press());
			map.put("heart_rate", bloodPressInfo.getHeart_rate());
			map.put("remark", bloodPressInfo.getRemark());
			map.put("level", bloodPressInfo.getLevel());
			map.put("data_type", bloodPressInfo.getData_type());
			map.put("device_no", bloodPressInfo.getDevice_no());
			map.put("weight", bloodPressInfo.getWeight());
			map.put("time", bloodPressInfo.getTime());

			uploadBloodPressureTask = new CommonTask(this,
					"uploadBloodPressData", map);
			uploadBloodPressureTask.setCallback(this);
			uploadBloodPressureTask.setShowProgressDialog(true);
			uploadBloodPressureTask.execute();
		}
	}

	/**
	 * Plays the intro, then each label followed by its number, sleeping 800 ms after each label
	 * and at the end; it sleeps throughout, so it runs on its own thread and re-enables the voice
	 * button through mHandler message 2 instead of touching the view.
	 */
	private class SoundThread implements Runnable {

		String high;

		String low;

		String heartRate;

		public SoundThread(String high, String low, String heartRate) {
			super();
			this.high = high;
			this.low = low;
			this.heartRate = heartRate;
		}

		@Override
		public void run() {

			SoundManager.getSoundManager(getApplicationContext())
					.playSound(SoundManager.SOUND_37_MHEALTH);

			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			SoundManager.getSoundManager(getApplicationContext()).playSound(
					SoundManager.SOUND_HP);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			soundString(high);

			SoundManager.getSoundManager(getApplicationContext()).playSound(
					SoundManager.SOUND_LP);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			soundString(low);

			SoundManager.getSoundManager(getApplicationContext()).playSound(
					SoundManager.SOUND_HR);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			soundString(heartRate);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Asks about the binding state of dev_reg_id; onSuccess reads the flag field of the reply, and
	 * only flag 1 opens the bind dialog.
	 */
	private void checkBind(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		getDeviceBindFlagTask = new CommonTwoTask(this,
				"checkBindDeviceStatus", map);
		getDeviceBindFlagTask.setCallback(this);
		getDeviceBindFlagTask.setShowProgressDialog(true);
		getDeviceBindFlagTask.execute();
	}
	
	/**
	 * Sends operateDevice with fixed type 5 and device_type 3 plus the current userId; isBind is
	 * already true, so onSuccess reads the reply from bindDeviceTask.
	 */
	private void bindDevice(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		map.put("type", "5");
		map.put("device_type", "3");
		map.put("user_id", userId+"");
		bindDeviceTask = new CommonTwoTask(this,
				"operateDevice", map);
		bindDeviceTask.setCallback(this);
		bindDeviceTask.setShowProgressDialog(true);
		bindDeviceTask.execute();
	}
	
	@Override
	public void onSuccess(SessionTask task) {

		// Upload result: on code 0000 the local record takes the server's data_id, the weight
		// becomes the default for later readings, and the bind check follows; any other code does
		// nothing and the screen stays open.
		if (task instanceof CommonTask) {
			CommonStruct cs = uploadBloodPressureTask.getCommonStruct();

			if (cs.getCode().equals("0000")) {

				int new_id = Integer.parseInt(cs.getCommonMap().get("data_id"));
				DataBaseManager.getInstance(this).updateBloodPressId(unupload_id, new_id, "" + userId);				
				
				if (weightStr != null && weightStr.length() > 0) {
					GlobalValueManager.getInstance(this).setString(this,
							"key_weight", weightStr);
				}
				
				checkBind();
			}
		}else if(task instanceof CommonTwoTask){
			
			// after the bind dialog was accepted, the result belongs to the bind task
			CommonStruct cs = isBind ? bindDeviceTask.getCommonStruct()
					: getDeviceBindFlagTask.getCommonStruct();
			if(cs.getCode().equals("0000")){
				
				if(!isBind){
					String flagStr = cs.getCommonMap().get("flag");
					
					// Only flag 1 offers binding; any other flag ends the save with a success
					// message.
					if(flagStr.equals("1")){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setPositiveButton("绑定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Set before the call so the bind task's reply is taken
										// from bindDeviceTask.
										isBind = true;
										bindDevice();
										
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						builder.setTitle("绑定");
						builder.setMessage("请问您是否绑定该设备");
						AlertDialog dialog = builder.create();
						// The dialog closes only through its buttons; cancelling keeps the screen
						// open with the data already saved.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}else{
						Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT)
						.show();
						finish();
					}
					
				}else{
					// The bound device number is kept under key_device_id.
					GlobalValueManager.getInstance(this).setString(this,
							"key_device_id", dev_reg_id);
					Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
					finish();
				}
					
			}
			
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {

		// TException and AException show their message for either task, so the later branches see
		// only the other exception kinds.
		if (e instanceof TException) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {

				Toast.makeText(this, "上传数据失败" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

		} else if (task instanceof CommonTwoTask) {
			// Failures of the bind-status check are silent; only a failed bind is reported.
			if(isBind){
				Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Created on the main thread with the activity, so both messages run there: 1 plays a loaded
	 * sample by id, 2 re-enables the voice button after SoundThread ends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Full left and right volume, priority 16, no loop, normal rate.
				soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
			} else if (msg.what == 2) {
				sound_voice_ib.setEnabled(true);
			}
		};
	};
	

}
