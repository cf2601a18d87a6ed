/*
 * Shows one blood pressure reading handed over in the launching Intent, grades it, reads it aloud
 * and lets the user save it. onCreate fills the text views and tip lines from the BloodPressInfo
 * extra and, unless voice is switched off, starts a SoundThread that speaks each number through
 * soundString. The first window focus then slides the two marker icons into their slots. Saving
 * writes a local row first and, when online, uploads it; each successful server reply starts the
 * next step: bind-status check, optional device binding, then an optional red envelope request,
 * before the screen finishes. The fields isBind, unupload_id and new_id carry state between these
 * asynchronous callbacks, so each must be set before the reply that reads it arrives.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothClass;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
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
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.SoundManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 测量结果反馈页面
 *
 */
public class AutoMeasureResultActivity extends BaseActivity implements SoundPool.OnLoadCompleteListener,
		 View.OnClickListener,SessionTask.Callback {
	private Button auto_save_btn;
	private ImageButton back_ib,sound_voice_ib;
	private TextView auto_mr_date_tv,mr_hp_tv, mr_lp_tv,mr_hr_tv,high_low_difference_tv,tips_tv;
	private EditText weight_et,remark_et;
	private LinearLayout mrHrLayout;
	private LinearLayout mvBpLayout;
	private BluetoothClass.Device mDevice;
	private ImageView bpIconIv,hrIconIv;
	/**
	 * 展示血压结果的布局宽度
	 */
	private int bpLayoutWidth;
	private LinearLayout moreLayout;
	/**
	 * 展示心率结果的布局宽度
	 */
	private int mrHrLayoutWidth;

	private SoundPool soundPool;
	private CommonTask uploadBloodPressureTask;
	private CommonTwoTask bindDeviceTask;
	private CommonTwoTask getDeviceBindFlagTask;

	private GetRedEnvolopeTask getRedEnvolopeTask;

	/**
	 * Device number from the Intent, sent as device_no to both the bind-status check and the bind
	 * request, and stored under key_device_id after a successful bind.
	 */
	private String dev_reg_id;
	/**
	 * Taken from the Intent and may be null or empty; onCreate uses it alone to decide whether the
	 * save button and extra input area are shown.
	 */
	private String macAddr;
	private BloodPressInfo bloodPressInfo;
	/**
	 * Last weight cached in preferences, used to prefill the weight field; onSuccess refreshes
	 * that cache after an upload that carried a weight.
	 */
	private String weightStr;

	/**
	 * Read from preferences in onCreate and again in onResume, and stays 0 when no id is stored;
	 * it keys local rows and is sent as user_id when binding.
	 */
	private int userId=0;
	/**
	 * Local row id returned by addUnUploadBloodPress, where 0 means no row yet; kept so a repeated
	 * save replaces its own row and the upload reply can rename it.
	 */
	private int unupload_id;
	/**
	 * Server id of the uploaded record, parsed from data_id and later sent as args_id to the red
	 * envelope request and dialog.
	 */
	private int new_id;
	/**
	 * Once true, later focus changes leave both icons where setFillAfter left them.
	 */
	private boolean isAnim=false;
	/**
	 * Tells the shared CommonTwoTask callbacks which request answered: false for the bind-status
	 * check, true after the user accepted binding.
	 */
	private boolean isBind=false;

	/**
	 * Bound to the thread that creates the activity, so SoundThread and the SoundPool listener
	 * post here instead of touching the pool or views themselves. Message 1 plays the sample whose
	 * id is in arg1; message 2 re-enables the voice button.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
			}else if (msg.what == 2){
				sound_voice_ib.setEnabled(true);
			}
			
		}
	};

	/**
	 * onCreate later replaces macAddr with the Intent extra, which may be null, so later checks
	 * must test for null as well as empty.
	 */
	public AutoMeasureResultActivity() {
		super();
		macAddr = "";
		isBind=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_measure_result);
		DisplayUtil.initSystemBar(this);
		// Up to six simultaneous streams on the music stream; each sample is played as soon as
		// onLoadComplete reports it loaded.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		//第一次判断登陆状态
		String userIdStr= GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(),"key_user_id");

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
		// A missing or empty id leaves userId at 0; a non-numeric id would make parseInt throw.
		if (userIdStr!=null&&userIdStr.length()>0) {
			userId = Integer.parseInt(userIdStr);
		}
		Intent intent = this.getIntent();
		dev_reg_id = intent.getStringExtra("dev_reg_id");
		macAddr = intent.getStringExtra("macAddr");
		// The rest of onCreate dereferences this extra, so the Intent must carry bpInfo with
		// integer strings for high_press, low_press and heart_rate and a time that parses as a
		// long.
		bloodPressInfo = (BloodPressInfo) intent.getSerializableExtra("bpInfo");
		auto_mr_date_tv = (TextView) findViewById(R.id.auto_mr_date_tv);
		auto_mr_date_tv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(bloodPressInfo.time)));
		mr_hp_tv = (TextView) findViewById(R.id.mr_hp_tv);
		mr_hp_tv.setText(bloodPressInfo.high_press);
		mr_lp_tv = (TextView) findViewById(R.id.mr_lp_tv);
		mr_lp_tv.setText(bloodPressInfo.low_press);
		mr_hr_tv = (TextView) findViewById(R.id.mr_hr_tv);
		mr_hr_tv.setText(bloodPressInfo.heart_rate);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		high_low_difference_tv = (TextView) findViewById(R.id.high_low_difference_tv);
		// Pulse pressure is systolic minus diastolic; for 120/80 it is 40, which the tips below
		// grade as normal.
		int diffBp = Integer.parseInt(bloodPressInfo.getHigh_press())-Integer.parseInt(bloodPressInfo.getLow_press());
		high_low_difference_tv.setText(diffBp + "");
		weight_et = (EditText) findViewById(R.id.weight_et);
		remark_et = (EditText) findViewById(R.id.remark_et);
		weightStr = GlobalValueManager.getInstance(this).getString(this, "key_weight");
		weight_et.setText(weightStr);
		boolean isCloseVoice= GlobalValueManager.getInstance(this).getBoolean(this,"key_is_close_voice");
		// When voice is on, the result is read at once and the voice button stays disabled until
		// SoundThread posts message 2.
		if (!isCloseVoice) {
			new Thread(new SoundThread(bloodPressInfo.high_press,bloodPressInfo.low_press,bloodPressInfo.heart_rate)).start();
			sound_voice_ib.setEnabled(false);
		}
		String bpTipsStr=null;
		// Level codes 1 to 7 pick the advice line; bpAnimation uses the same codes to choose the
		// marker slot.
		if (bloodPressInfo.level.equals("4")) {
			bpTipsStr="您本次测量，血压偏低，请注意补充营养，适当运动，赶快把血压提升上来哦~，如果无效，请尽快就医哦。";
		}else if (bloodPressInfo.level.equals("1")) {
			bpTipsStr="您本次测量，血压很理想，恭喜~";
		}else if (bloodPressInfo.level.equals("2")) {
			bpTipsStr="您本次测量血压很正常，继续保持哦~";
		}else if (bloodPressInfo.level.equals("3")) {
			bpTipsStr="您本次测量血压正常，但是相对偏高，请注意不良的饮食生活习惯，长期这样下去是很可能导致高血压的！！";
		}else if (bloodPressInfo.level.equals("5")) {
			bpTipsStr="您本次测量血压偏高，可能是轻度高血压，一定要注意了！多多关注自己的血压吧~";
		}else if (bloodPressInfo.level.equals("6")) {
			bpTipsStr="您本次测量血压偏高，可能是中度高血压，一定要注意了！如果自己调理不过来，就赶紧去就医哦~";
		}else if (bloodPressInfo.level.equals("7")) {
			bpTipsStr="您本次测量血压偏高，可能是重度高血压，管家建议您在医生的指导下合理降压，祝您健康~";
		}
		String hrTipsStr;
		// Heart rate bands: below 60 low, 60 to 99 normal, 100 and above high;
		// onWindowFocusChanged uses the same bands for the icon.
		if (Integer.parseInt(bloodPressInfo.heart_rate)<60) {
			hrTipsStr = "心率偏低";
		}else if (Integer.parseInt(bloodPressInfo.heart_rate)<100&&Integer.parseInt(bloodPressInfo.heart_rate)>=60) {
			hrTipsStr = "心率正常";
		}else {
			hrTipsStr = "心率偏高";
		}
		String diffStr;
		// Under 20 is low, over 60 is high, and 20 to 60 inclusive is normal.
		if (diffBp<20) {
			diffStr = "脉压差偏低";
		}else if (diffBp>60) {
			diffStr = "脉压差偏高";
		}else {
			diffStr = "脉压差正常";
		}
		tips_tv.setText("1、"+bpTipsStr+"\n2、"+hrTipsStr+"\n3、"+diffStr);
		// Saving is offered only for readings that arrived with a MAC address.
		if (macAddr!=null && macAddr.length()>0) {
			auto_save_btn.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		}else {
			moreLayout.setVisibility(View.GONE);
			auto_save_btn.setVisibility(View.GONE);
		}
		
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!isAnim) {//避免多次调用 ，比如回到前台
			bpLayoutWidth = mvBpLayout.getWidth();
			int hrIconPosition=0;
			// Without a reading, both icons animate to offset 0 and stay at their start.
			if (bloodPressInfo!=null) {
				bpAnimation(Integer.parseInt(bloodPressInfo.level));
				mrHrLayoutWidth = mrHrLayout.getWidth();
				if (Integer.parseInt(bloodPressInfo.heart_rate)<60) {
					hrIconPosition = 1;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}else if (Integer.parseInt(bloodPressInfo.heart_rate)<100&&Integer.parseInt(bloodPressInfo.heart_rate)>=60) {
					hrIconPosition = 2;
					hrIconIv.setImageResource(R.drawable.idea_icon);
				}else {
					hrIconPosition = 3;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}
				hrAnimation(hrIconPosition);
			}else {
				bpAnimation(0);
				hrAnimation(0);
			}
			isAnim=true;
		}

	};

	/**
	 * 血压图标滑动到不同的位置  分七个区间
	 * 动画
	 */
	private void bpAnimation(int flag){
		int iflag=0;
		if (flag==4) {//偏低
			iflag = 1;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		}else if (flag==1) {//理想
			iflag = 2;
			bpIconIv.setImageResource(R.drawable.idea_icon);
		}else if (flag==2) {//正常
			iflag = 3;
			bpIconIv.setImageResource(R.drawable.normal_icon);
		}else if (flag==3) {//正常偏高
			iflag = 4;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		}else if (flag==5) {//轻度
			iflag = 5;
			bpIconIv.setImageResource(R.drawable.light_warn_bp_icon);
		}else if (flag==6) {//中度
			iflag = 6;
			bpIconIv.setImageResource(R.drawable.middle_warn_bp_icon);
		}else if (flag==7) {//重度
			iflag = 7;
			bpIconIv.setImageResource(R.drawable.serious_warn_bp_icon);
		}
		int y=0;
		int everyWidth = bpLayoutWidth/7;
		if (iflag!=0) {
			y=(iflag - 1)*everyWidth+everyWidth/2-bpIconIv.getWidth()/2;
		}
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		// Keeps the icon at its end offset after the animation instead of snapping back to the
		// start.
		animation.setFillAfter(true);
		animation.setDuration(1000);
		bpIconIv.startAnimation(animation);
	}
	
	/**
	 * 心率图标滑动到不同的位置  分三个区间
	 * @param flag
	 */
	private void hrAnimation(int flag){
		int y=0;
		int everyWidth = mrHrLayoutWidth/3;
		if (flag!=0) {
			// Slot centre minus half of hrIconIv's width. For example, with a width of 300, flag 2
			// gives y = 100 + 50 - hrIconIv.getWidth()/2.
			y=(flag - 1)*everyWidth+everyWidth/2-hrIconIv.getWidth()/2;
		}
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		hrIconIv.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userIdStr= GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(),"key_user_id");

		if (userIdStr!=null&&userIdStr.length()>0) {
			userId = Integer.parseInt(userIdStr);
		}
	};

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		mHandler.obtainMessage(1, sampleId, 0).sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();
		soundPool.release();
	}

	/**
	 * Speaks the intro, then each label followed by its number, with fixed 800 ms pauses between
	 * steps. It runs on its own thread so these sleeps do not block the UI. An interrupt only cuts
	 * the current pause short, and playback continues.
	 */
	private class SoundThread implements Runnable{

		String high,low,heartRate;
		public SoundThread(String high,String low,String heartRate) {
			this.high=high;
			this.low=low;
			this.heartRate=heartRate;
		}

		@Override
		public void run() {
			SoundManager.getSoundManager(getApplicationContext()).playSound(SoundManager.SOUND_37_MHEALTH);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SoundManager.getSoundManager(getApplicationContext()).playSound(SoundManager.SOUND_HP);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			soundString(high);
			SoundManager.getSoundManager(getApplicationContext()).playSound(SoundManager.SOUND_LP);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			soundString(low);
			SoundManager.getSoundManager(getApplicationContext()).playSound(SoundManager.SOUND_HR);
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
			// Lets the voice button, disabled while a readout plays, be pressed again.
			mHandler.sendEmptyMessage(2);//可以重新点击播放按钮
		}

	}

	/**
	 * 按位播报数字，两位数和三位数插入“十”“百”
	 */
	private void soundString(String str){
		String s;
		String temp2=null;
		for (int i = 0; i < str.length(); i++) {
			s = String.valueOf(str.charAt(i));
			if (str.length()<=3) {
				if (str.length()==2) {
					if (i==1) {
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
				}else if(str.length()==3){
					if (i==1) {
						SoundManager.getSoundManager(getApplicationContext()).playSound(100);
						// Remembers the middle digit so the next position skips the tens word
						// after a zero, as in 105.
						temp2=s;
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else if (i==2) {
						if (temp2.equals("0")) {
						}else {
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
			// Whole hundreds such as 100 or 200 stop right after the hundreds word, so their zeros
			// are never spoken.
			if (str.length()==3&&i==1) {
				if ((String.valueOf(str.charAt(2)).equals("0")) && (String.valueOf(str.charAt(1)).equals("0"))) {
					break;
				}
			}
			if (s.equals("1")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(1);

			}else if (s.equals("2")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(2);

			}else if (s.equals("3")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(3);

			}else if (s.equals("4")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(4);

			}else if (s.equals("5")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(5);

			}else if (s.equals("6")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(6);

			}else if (s.equals("7")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(7);

			}else if (s.equals("8")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(8);

			}else if (s.equals("9")) {
				SoundManager.getSoundManager(getApplicationContext()).playSound(9);

			}else if (s.equals("0")) {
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
				this.finish();
				break;
			case R.id.sound_voice_ib:
				// Replays the readout; the button stays disabled until this thread posts message
				// 2, so it cannot be pressed again mid-readout.
				new Thread(new SoundThread(bloodPressInfo.high_press,bloodPressInfo.low_press,bloodPressInfo.heart_rate)).start();
				sound_voice_ib.setEnabled(false);
				break;
			case R.id.auto_save_btn:
				//要判断是否登录   如果没登陆会有弹出框
				boolean isLogin= GlobalValueManager.getInstance(this).getBoolean(this,"key_is_login");
				if (isLogin) {
					// Reset so the next CommonTwoTask reply is read as the bind-status check, not
					// as a bind result.
					isBind=false;
					saveinfo();
				}else {
					userLoginDialog(1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 本地保存，并上传到服务器
	 */
	private void saveinfo(){
		bloodPressInfo.weight = weight_et.getText().toString().trim();
		bloodPressInfo.remark = remark_et.getText().toString().trim();
		//存入到本地
		if (unupload_id != 0) {
			// A save that did not finish already stored a row; deleting it first keeps one local
			// copy per reading when save is pressed again.
			DataBaseManager.getInstance(this).deleteBloodPress(unupload_id, userId+"");
		}
		// This id is what updateBloodPressId renames once the upload succeeds.
		unupload_id = DataBaseManager.getInstance(this).addUnUploadBloodPress(bloodPressInfo);
		//判断一下网络环境 如果没网络  Toast提示
		int isNetConn = InternetConnDetector.getInstance(this).isConnectingToInternet();
		// A result of 0 from the detector is treated as offline.
		if (isNetConn==0) {
			Toast.makeText(this, "已经为您在本地保存数据", Toast.LENGTH_LONG).show();
			this.finish();
		}else {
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
			// The reply arrives in onSuccess or onFail, where it is told apart from the
			// CommonTwoTask requests by task type.
			uploadBloodPressureTask = new CommonTask(this, "uploadBloodPressData",map);
			uploadBloodPressureTask.setCallback(this);
			uploadBloodPressureTask.setShowProgressDialog(true);
			uploadBloodPressureTask.execute();
		}

	}

	/**
	 * 检查是否绑定
	 */
	private void checkBind(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		getDeviceBindFlagTask = new CommonTwoTask(this, "checkBindDeviceStatus",map);
		getDeviceBindFlagTask.setCallback(this);
		getDeviceBindFlagTask.setShowProgressDialog(true);
		getDeviceBindFlagTask.execute();
	}
	
	/**
	 * 绑定设备
	 */
	private void bindDevice(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		map.put("type", "5");
		map.put("device_type", "1");
		map.put("user_id", userId+"");// 操作设备的用户
		bindDeviceTask = new CommonTwoTask(this, "operateDevice",map);
		bindDeviceTask.setCallback(this);
		bindDeviceTask.setShowProgressDialog(true);
		bindDeviceTask.execute();
	}
	

	/*************RPC回调**********************************/
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTask) {
			CommonStruct cs = uploadBloodPressureTask.getCommonStruct();
			if (cs.getCode().equals("0000")) {
				new_id = Integer.parseInt(cs.getCommonMap().get("data_id"));
				//修改本地id
				DataBaseManager.getInstance(this).updateBloodPressId(unupload_id, new_id, userId+"");
				//获取如果有填写体重数据就放到本地进行缓存
				String weight = bloodPressInfo.getWeight();
				if (weight!=null&&weight.length()>0) {
					GlobalValueManager.getInstance(this).setString(this,"key_weight",weight);
				}
				checkBind();
			}else {
				Toast.makeText(this, cs.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if (task instanceof CommonTwoTask) {
			CommonStruct cs = ((CommonTwoTask) task).getCommonStruct();
			if (cs.getCode().equals("0000")) {
				if (!isBind) {//看是否要进行绑定
					// Flag 1 asks the user whether to bind; any other flag counts the save as
					// complete.
					if (cs.getCommonMap().get("flag").equals("1")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
					      builder.setPositiveButton("绑定", new DialogInterface.OnClickListener() {  
					          @Override  
					          public void onClick(DialogInterface dialog, int which) {  
					        	  // Set before bindDevice so that its reply is read as a bind
					        	  // result.
					        	  isBind=true;
					        	  bindDevice();
					          }  
					      });
					      //点击后无反应，依然可以进行其它操作
					      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					          @Override  
					          public void onClick(DialogInterface dialog, int which) {
					          }  
					      });
					      builder.setTitle("绑定");
					      builder.setMessage("请问您是否绑定该设备");
					      AlertDialog dialog = builder.create();
					      //禁止点击外部关闭对话框
					      dialog.setCanceledOnTouchOutside(false);
					      dialog.show();
					}else {
						Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
						//判断是否有红包，获取红包
						boolean isHaveRed= GlobalValueManager.getInstance(this).getBoolean(this,"key_is_have_red_flag");
						if (isHaveRed) {
							// While an envelope request is already running, nothing new starts and
							// the screen stays open.
							if (getRedEnvolopeTask!=null&&getRedEnvolopeTask.getStatus()==AsyncTask.Status.RUNNING) {

							}else {
								HashMap<String, String> redMap = new HashMap<String, String>();
								redMap.put("type", "1");
								redMap.put("args_id", new_id+"");
								getRedEnvolopeTask = new GetRedEnvolopeTask(this, "getHongBao",redMap);
								getRedEnvolopeTask.setCallback(this);
								getRedEnvolopeTask.setShowProgressDialog(true);
								getRedEnvolopeTask.execute();
							}
						}else {
							this.finish();
						}
					}
				}else{
					//保存到本地
					GlobalValueManager.getInstance(this).setString(this,"key_device_id", dev_reg_id);
					Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
					//判断是否有红包，获取红包
					boolean isHaveRed= GlobalValueManager.getInstance(this).getBoolean(this,"key_is_have_red_flag");
					if (isHaveRed) {
						// Same envelope step as the unbound branch, now reached after a successful
						// bind.
						if (getRedEnvolopeTask!=null&&getRedEnvolopeTask.getStatus()==AsyncTask.Status.RUNNING) {

						}else {
							HashMap<String, String> redMap = new HashMap<String, String>();
							redMap.put("type", "1");
							redMap.put("args_id", new_id+"");
							getRedEnvolopeTask = new GetRedEnvolopeTask(this, "getHongBao",redMap);
							getRedEnvolopeTask.setCallback(this);
							getRedEnvolopeTask.setShowProgressDialog(true);
							getRedEnvolopeTask.execute();
						}
					}else {
						this.finish();
					}
				}
				
			}
		}else if (task instanceof GetRedEnvolopeTask) {
			// Envelope state 1 shows the dialog for this record; any other state closes the
			// screen.
			CommonStruct cs = getRedEnvolopeTask.getCommonStruct();
			if (cs.getCommonMap().get("state").equals("1")) {
				RedEnvolopeDialog dialog = new RedEnvolopeDialog(this,"1",new_id+"");
				dialog.show();
				dialog.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {
					
					@Override
					public void getFlag(int flag,List<RedEnvolopePeople> list,String money,String url) {
						// Flag 1 opens the result screen with request code 1, and onActivityResult
						// closes this screen when it returns RESULT_OK; flag 2 closes it directly.
						if (flag==1) {
							Intent intent = new Intent(AutoMeasureResultActivity.this, RedEnvolopeResultActivity.class);
							intent.putExtra("repList", (Serializable)list);
							intent.putExtra("money", money);
							intent.putExtra("url", url);
							startActivityForResult(intent, 1);
						}else if (flag==2) {
							finish();
						}
					}
				});
			}else {
				this.finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK finishes; any other result leaves this screen open.
		if (requestCode==1) {
			if (resultCode==RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			if (task instanceof CommonTask){
				if (e instanceof SessionExpiredException) {
					Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
				} else if (e instanceof UserNotLoginException) {
					userLoginDialog();
				} else {
					Toast.makeText(this, "上传数据失败"+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else if (task instanceof CommonTwoTask) {
				if (isBind) {
					Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
				
		}
	}
	
}
