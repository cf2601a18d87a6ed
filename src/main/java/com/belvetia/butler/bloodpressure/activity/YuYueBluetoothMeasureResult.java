/*
 * Shows one blood-pressure reading passed in through the launching Intent and offers to save it.
 * onCreate fills the values and health tips and may start spoken playback. The first window-focus
 * change slides marker icons along the pressure and heart-rate scales. Saving first stores the
 * reading in the local database, then uploads it if a network is present. After a successful
 * upload the server is asked about the device's binding and may be asked to bind it. The field
 * isBind tells the shared task callbacks whether a CommonTwoTask reply answers the binding check
 * or the bind request.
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

public class YuYueBluetoothMeasureResult extends BaseActivity implements SoundPool.OnLoadCompleteListener,View.OnClickListener,SessionTask.Callback{
	private int userId = 0;
	private SoundPool soundPool;
	private ImageView bpIconIv;
	private ImageView hrIconIv;
	private ImageButton back_ib;
	private ImageButton sound_voice_ib;
	private TextView mr_hp_tv;
	private TextView mr_lp_tv;
	private TextView mr_hr_tv;
	private EditText weight_et;
	private EditText remark_et;
	private Button auto_save_btn;
	private TextView high_low_difference_tv;
	private TextView tips_tv;
	/**
	 * One-shot guard so the marker animations run only on the first focus change, not every time
	 * the window regains focus.
	 */
	private boolean isAnim = false;
	private String dev_reg_id;
	private BloodPressInfo bloodPressInfo;
	private TextView auto_mr_date_tv;
	private LinearLayout mvBpLayout;
	private LinearLayout mrHrLayout;
	private int bpLayoutWidth;
	private int mrHrLayoutWidth;
	/**
	 * A non-empty value makes the save button and moreLayout visible in onCreate; an empty or
	 * missing extra hides them.
	 */
	private String macAddr = "";
	private CommonTwoTask getDeviceBindFlagTask;
	private CommonTwoTask bindDeviceTask;
	/**
	 * False while the binding check is pending, true once the user accepts binding; onSuccess and
	 * onFail branch on it for CommonTwoTask replies.
	 */
	private boolean isBind = false;
	private CommonTask uploadBloodPressureTask;
	/**
	 * Stays 0 until saveinfo inserts a local row; later it holds that row's id so the next save
	 * can replace the row.
	 */
	private int unupload_id;//表示要修改id的字段
	private LinearLayout moreLayout;
	private BluetoothClass.Device mDevice;
	private String weightStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_measure_result);
		DisplayUtil.initSystemBar(this);
		soundPool=new SoundPool(6, AudioManager.STREAM_MUSIC, 0);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundPool.setOnLoadCompleteListener(this);
		String userIdStr = GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(), 
			"key_user_id");
		mvBpLayout = (LinearLayout)findViewById(R.id.mv_bp_layout);
		bpIconIv = (ImageView)findViewById(R.id.mv_bp_icon_iv);
		bpIconIv.setImageResource(R.drawable.idea_icon);
		mrHrLayout = (LinearLayout)findViewById(R.id.mr_hr_layout);
		hrIconIv = (ImageView)findViewById(R.id.mr_hr_icon_iv);
		sound_voice_ib = (ImageButton)findViewById(R.id.sound_voice_ib);
		sound_voice_ib.setOnClickListener(this);
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		auto_save_btn = (Button)findViewById(R.id.auto_save_btn);
		auto_save_btn.setOnClickListener(this);
		moreLayout = (LinearLayout)findViewById(R.id.more_layout);
		if(userIdStr!=null&&userIdStr.length()>0){
			// Throws NumberFormatException if the stored id is not numeric; an empty or missing
			// value leaves userId at 0.
			userId = Integer.parseInt(userIdStr);
		}
		Intent intent = getIntent();
		dev_reg_id = intent.getStringExtra("dev_reg_id");
		macAddr = intent.getStringExtra("macAddr");
		// The "bpInfo" extra is required: its time, pressures, heart rate and level are parsed
		// below without null checks, so a missing extra or non-numeric field throws here in
		// onCreate.
		bloodPressInfo = (BloodPressInfo)intent.getSerializableExtra("bpInfo");
		
		auto_mr_date_tv = (TextView)findViewById(R.id.auto_mr_date_tv);
		auto_mr_date_tv.setText(AESUtil.getDateToYMDHHmmString(
				Long.parseLong(bloodPressInfo.getTime())));
		mr_hp_tv = (TextView)findViewById(R.id.mr_hp_tv);
		mr_hp_tv.setText(bloodPressInfo.getHigh_press());
		mr_lp_tv = (TextView)findViewById(R.id.mr_lp_tv);
		mr_lp_tv.setText(bloodPressInfo.getLow_press());
		mr_hr_tv = (TextView)findViewById(R.id.mr_hr_tv);
		mr_hr_tv.setText(bloodPressInfo.getHeart_rate());
		tips_tv = (TextView)findViewById(R.id.tips_tv);
		high_low_difference_tv = (TextView)findViewById(R.id.high_low_difference_tv);
		// Pulse-pressure difference drives both the shown number and the third tip, e.g. 120/80
		// gives 40.
		int diffBp = Integer.parseInt(bloodPressInfo.getHigh_press())-Integer.parseInt(bloodPressInfo.getLow_press());
		high_low_difference_tv.setText(""+diffBp);
		weight_et = (EditText)findViewById(R.id.weight_et);
		remark_et = (EditText)findViewById(R.id.remark_et);
		weightStr = GlobalValueManager.getInstance(this).
				getString(this, "key_weight");
		// Pre-fills the weight with the value stored after the last successful upload.
		weight_et.setText(weightStr);
		//语音播放(必须在非UI线程完成播放)
		if(!GlobalValueManager.getInstance(this).getBoolean(this, "key_is_close_voice")){
			new Thread(new SoundThread(bloodPressInfo.getHigh_press(), bloodPressInfo.getLow_press(), bloodPressInfo.getHeart_rate())).start();
			// Disabled until SoundThread posts message 2, so the button cannot start a second
			// overlapping playback.
			sound_voice_ib.setEnabled(false);
		}
		//健康小贴士
		String bpTipsStr = null;
		// Levels 1 to 7 each map to one tip; any other level leaves bpTipsStr null and the first
		// tip line reads "null".
		if(bloodPressInfo.getLevel().equals("4")){
			bpTipsStr = "您本次测量，血压偏低，请注意补充营养，适当运动，赶快把血压提升上来哦~，如果无效，请尽快就医哦。";
			
		}else if(bloodPressInfo.getLevel().equals("1")){
			bpTipsStr = "您本次测量，血压很理想，恭喜~";
		}else if(bloodPressInfo.getLevel().equals("2")){
			bpTipsStr = "您本次测量血压很正常，继续保持哦~";			
		}else if(bloodPressInfo.getLevel().equals("3")){
			bpTipsStr = "您本次测量血压正常，但是相对偏高，请注意不良的饮食生活习惯，长期这样下去是很可能导致高血压的！！";
		}else if(bloodPressInfo.getLevel().equals("5")){
			bpTipsStr = "您本次测量血压偏高，可能是轻度高血压，一定要注意了！多多关注自己的血压吧~";
		}else if(bloodPressInfo.getLevel().equals("6")){
			bpTipsStr = "您本次测量血压偏高，可能是中度高血压，一定要注意了！如果自己调理不过来，就赶紧去就医哦~";
		}else if(bloodPressInfo.getLevel().equals("7")){
			bpTipsStr = "您本次测量血压偏高，可能是重度高血压，管家建议您在医生的指导下合理降压，祝您健康~";
		}
		
		String hrTipsStr;
		// Same thresholds as the heart-rate marker in onWindowFocusChanged: under 60, 60 to 99,
		// and 100 or more.
		if(Integer.parseInt(bloodPressInfo.getHeart_rate())<60){
			hrTipsStr = "心率偏低";
		}else if(Integer.parseInt(bloodPressInfo.getHeart_rate())<100&&
				Integer.parseInt(bloodPressInfo.getHeart_rate())>=60){
			hrTipsStr = "心率正常";
		}else{
			hrTipsStr = "心率偏高";
		}
		
		String diffStr;
		// The ends are normal: a difference of exactly 20 or exactly 60 falls into the last
		// branch.
		if(diffBp<20){
			diffStr = "脉压差偏低";
		}else if(diffBp>60){
			diffStr = "脉压差偏高";
		}else{
			diffStr = "脉压差正常";
		}
		tips_tv.setText("1、"+bpTipsStr+"\n2、"+hrTipsStr+"\n3、"+diffStr);
		
		if(macAddr!=null&&macAddr.length()>0){
			auto_save_btn.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		}else{
			moreLayout.setVisibility(View.GONE);
			auto_save_btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!isAnim){
			bpLayoutWidth = mvBpLayout.getWidth();
			if(bloodPressInfo!=null){
				// Level, not heart rate, picks the blood-pressure segment; a non-numeric level
				// throws here.
				int bpFlag = Integer.parseInt(bloodPressInfo.getLevel());
				bpAnimation(bpFlag);
				mrHrLayoutWidth = mrHrLayout.getWidth();
				int hrFlag;
				if(Integer.parseInt(bloodPressInfo.getHeart_rate())<60){
					hrFlag = 1;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}else if(Integer.parseInt(bloodPressInfo.getHeart_rate())<100&&
						Integer.parseInt(bloodPressInfo.getHeart_rate())>=60){
					hrFlag = 2;
					hrIconIv.setImageResource(R.drawable.idea_icon);
				}else{
					hrFlag = 3;
					hrIconIv.setImageResource(R.drawable.normal_high_low_icon);
				}
				hrAnimation(hrFlag);
			}else{
				// Without a reading both markers animate to offset 0 and stay at the left edge.
				bpAnimation(0);
				hrAnimation(0);
			}
			isAnim = true;
		}
	}
	
	/**
	 * Maps a level to one of seven left-to-right segments (level 4 leftmost, then 1, 2, 3, 5, 6,
	 * 7) and slides the icon to that segment's centre. With a 700px layout and level 3, iflag 4
	 * gives 3*100+50 minus half the icon width. An unknown level keeps iflag 0, so the icon stays
	 * in place with its previous image.
	 */
	private void bpAnimation(int flag){
		int iflag = 0;
		if(flag==4){//血压偏低
			iflag = 1;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		}else if(flag==1){//血压理想
			iflag = 2;
			bpIconIv.setImageResource(R.drawable.idea_icon);
		}else if(flag==2){//血压正常
			iflag = 3;
			bpIconIv.setImageResource(R.drawable.normal_icon);
		}else if(flag==3){//血压正常偏高
			iflag = 4;
			bpIconIv.setImageResource(R.drawable.normal_high_low_icon);
		}else if(flag==5){//血压轻度偏高
			iflag = 5;
			bpIconIv.setImageResource(R.drawable.light_warn_bp_icon);
		}else if(flag==6){//血压中度偏高
			iflag = 6;
			bpIconIv.setImageResource(R.drawable.middle_warn_bp_icon);
		}else if(flag==7){//血压重度偏高
			iflag = 7;
			bpIconIv.setImageResource(R.drawable.serious_warn_bp_icon);
		}
		int everyWidth = bpLayoutWidth/7;
		int y = 0;
		if(iflag!=0){
			y = (iflag-1)*everyWidth+everyWidth/2-bpIconIv.getWidth()/2;
		}
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		// Keeps the icon at the end position after the one-second slide; without it the icon would
		// jump back to the start.
		animation.setFillAfter(true);
		animation.setDuration(1000);
		bpIconIv.startAnimation(animation);
	}
	
	private void hrAnimation(int flag){
		// Three equal segments. With a 300px layout, flag 2 moves the icon by 100+50 minus half of
		// hrIconIv's width.
		int everyWidth = mrHrLayoutWidth/3;
		int y = 0;
		if(flag!=0){
			y = (flag-1)*everyWidth+everyWidth/2-hrIconIv.getWidth()/2;
		}
		TranslateAnimation animation = new TranslateAnimation(0, y, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		hrIconIv.startAnimation(animation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a login completed in another screen updates userId before it
		// is used in uploads and binding.
		String userIdStr = GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(),
			"key_user_id");
		if(userIdStr!=null&&userIdStr.length()>0){
			userId = Integer.parseInt(userIdStr);
		}
		
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Hands the loaded sample id to mHandler as message 1, which plays it on the main thread.
		mHandler.obtainMessage(1, sampleId, 0).sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the pool on every pause; the pool is created only in onCreate.
		soundPool.release();
	}
	
	/**
	 * Speaks the reading as a fixed sequence: intro clip, high-pressure label and digits, low
	 * label and digits, heart-rate label and digits. The 800ms sleeps space the clips. Its last
	 * step posts message 2 to re-enable the voice button. It must run off the UI thread because
	 * the sleeps would freeze the screen.
	 */
	private class SoundThread implements Runnable{
		String high;
		String low;
		String heartRate;
		public SoundThread(String high, String low, String heartRate){
			this.high = high;
			this.low = low;
			this.heartRate = heartRate;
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
			mHandler.sendEmptyMessage(2);
		}
		
	}
	
	/**
	 * Speaks a number digit by digit with place words, using clip 10 for the tens word and clip
	 * 100 for the hundreds word, with 400ms gaps. "85" plays 8, ten, 5; "80" plays 8, ten; "120"
	 * plays 1, hundred, 2, ten; "105" plays 1, hundred, 0, 5; "200" plays 2, hundred. A single
	 * digit plays alone, and four or more digits play with no place words.
	 */
	private void  soundString(String str){//十位和百位数如果为0开头，则播放一个
		String temp2 = null;
		for(int i=0;i<str.length();i++){
			String s = String.valueOf(str.charAt(i));
			if(str.length()<=3){
				if(str.length()==2){
					if(i==1){//需要播放的为十位数
						SoundManager.getSoundManager(getApplicationContext()).playSound(10);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//如果为0，就不播放	
					if(s.equals("0")){
						// A trailing zero ends the number after the place word, so "80" never says
						// "zero".
						return;
					}
				}else if(str.length()==3){
					if(i==1){//需要播放的为百位数
						SoundManager.getSoundManager(getApplicationContext()).playSound(100);
						// Remembers the tens digit so the i==2 pass can tell whether to speak
						// "ten"; the tens word for three-digit numbers is spoken at the units
						// position.
						temp2 = s;
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else if(i==2){//需要播放的为十位数
						//十位数不为0就需要播放一个“十”,如果为0就不播放
						if(!temp2.equals("0")){
							SoundManager.getSoundManager(getApplicationContext()).playSound(10);
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						//如果为0，就不播放	
						if(s.equals("0")){
							return;
						}
		
					}
				}
			}
			// When both lower digits are zero the hundreds word is the last clip, so the loop
			// stops before speaking a zero.
			if(str.length()==3&&i==1&&String.valueOf(str.charAt(2)).equals("0")&&
					String.valueOf(str.charAt(1)).equals("0")){//对200这种数值进行处理
				break;
			}
			//播放数字
			if(s.equals("1")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(1);
			}else if(s.equals("2")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(2);
			}else if(s.equals("3")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(3);
			}else if(s.equals("4")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(4);
			}else if(s.equals("5")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(5);
			}else if(s.equals("6")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(6);
			}else if(s.equals("7")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(7);
			}else if(s.equals("8")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(8);
			}else if(s.equals("9")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(9);
			}else if(s.equals("0")){
				SoundManager.getSoundManager(getApplicationContext()).playSound(0);
			}
			
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from SoundThread
	 * and the SoundPool callback run there, where views may be touched.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){//播放音乐
				//参数1：要播放的声音Id,参数2、3：左右声道的音量
				soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
			}else if(msg.what==2){//一次播放完毕，可以点击播放按钮
				//开启按钮，在播放完成之后
				sound_voice_ib.setEnabled(true);
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.sound_voice_ib:
			//播放语音
			new Thread(new SoundThread(bloodPressInfo.getHigh_press(), bloodPressInfo.getLow_press(), bloodPressInfo.getHeart_rate())).start();
			sound_voice_ib.setEnabled(false);//防重复点击，在声音未播放完之前不能再点击
			break;
		case R.id.auto_save_btn:
			if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")){
				// Resets the flag so the binding-check reply that follows a successful upload is
				// handled as a check, even after an earlier bind attempt.
				isBind = false;
				saveinfo();
			}else{
				userLoginDialog(1);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the edited weight and remark into the reading, then stores it locally before any
	 * upload, so the data survives if the upload fails. A repeated tap deletes the row from the
	 * previous tap first, so only one unuploaded copy is kept per screen.
	 */
	private void saveinfo(){
		bloodPressInfo.weight = weight_et.getText().toString().trim();
		bloodPressInfo.remark = remark_et.getText().toString().trim();

		if (unupload_id != 0) {
			DataBaseManager.getInstance(YuYueBluetoothMeasureResult.this).deleteBloodPress(unupload_id, ""+userId);
		}
		unupload_id = DataBaseManager.getInstance(YuYueBluetoothMeasureResult.this)
				.addUnUploadBloodPress(bloodPressInfo);
		//上传数据,先判断是否连接网络
		if(InternetConnDetector.getInstance(YuYueBluetoothMeasureResult.this).isConnectingToInternet()==0){
			Toast.makeText(YuYueBluetoothMeasureResult.this, "已经为您在本地保存数据", Toast.LENGTH_LONG).show();
			finish();
		}else{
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
			// The reply arrives in onSuccess or onFail through this activity as callback, where
			// the row id is updated and the binding check starts.
			uploadBloodPressureTask = new CommonTask(YuYueBluetoothMeasureResult.this, "uploadBloodPressData", map);
			uploadBloodPressureTask.setCallback(YuYueBluetoothMeasureResult.this);
			uploadBloodPressureTask.setShowProgressDialog(true);
			uploadBloodPressureTask.execute();
		}
	}
	
	/**
	 * Asks the server about the binding of dev_reg_id; onSuccess reads the "flag" entry while
	 * isBind is still false.
	 */
	private void checkBind(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		getDeviceBindFlagTask = new CommonTwoTask(YuYueBluetoothMeasureResult.this, "checkBindDeviceStatus", map);
		getDeviceBindFlagTask.setCallback(YuYueBluetoothMeasureResult.this);
		getDeviceBindFlagTask.setShowProgressDialog(true);
		getDeviceBindFlagTask.execute();
	}
	
	/**
	 * Called only from the bind dialog after isBind is set to true, so its reply takes the bind
	 * branch of onSuccess.
	 */
	private void bindDevice(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", dev_reg_id);
		map.put("type", "5");
		map.put("device_type", "3");
		map.put("user_id", ""+userId);
		bindDeviceTask = new CommonTwoTask(YuYueBluetoothMeasureResult.this, "operateDevice", map);
		bindDeviceTask.setCallback(YuYueBluetoothMeasureResult.this);
		bindDeviceTask.setShowProgressDialog(true);
		bindDeviceTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof CommonTask){
			// Reads the upload task's result through the field rather than the task argument; it
			// is the only CommonTask this screen creates.
			CommonStruct cs = uploadBloodPressureTask.getCommonStruct();
			// Any code other than "0000" leaves the screen open with no message and does not start
			// the binding check.
			if(cs.getCode().equals("0000")){
				int new_id = Integer.parseInt(cs.getCommonMap().get("data_id"));
				// Replaces the local row's id with the server's data_id, keyed by the id returned
				// at insert time.
				DataBaseManager.getInstance(YuYueBluetoothMeasureResult.this).updateBloodPressId(unupload_id, new_id, ""+userId);
				//根据设备id获取血压仪的绑定情况
				if(bloodPressInfo.getWeight()!=null&&bloodPressInfo.getWeight().length()>0){
					// Stores a non-empty weight as the default that onCreate pre-fills next time.
					GlobalValueManager.getInstance(this).
						setString(this, "key_weight", bloodPressInfo.getWeight());
				}
				checkBind();
			}
		}else if(task instanceof CommonTwoTask){
			CommonStruct cs = ((CommonTwoTask)task).getCommonStruct();
			if(cs.getCode().equals("0000")){
				if(!isBind){
					String flag = cs.getCommonMap().get("flag");
					// Only flag "1" offers binding; any other value finishes the screen as a plain
					// successful save.
					if(flag.equals("1")){
						AlertDialog.Builder builder = new AlertDialog.Builder(YuYueBluetoothMeasureResult.this);
						builder.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isBind = true;
								bindDevice();
							}
						});
						// Cancel only closes the dialog; the screen stays open and the save button
						// can be used again.
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.setTitle("绑定");
						builder.setMessage("请问您是否绑定该设备");
						AlertDialog dialog = builder.create();
						// Keeps a stray tap outside from dismissing the choice.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}else{//不需要绑定设备
						Toast.makeText(YuYueBluetoothMeasureResult.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					//保存设备id
					GlobalValueManager.getInstance(this).setString(this, "key_device_id", dev_reg_id);
					Toast.makeText(YuYueBluetoothMeasureResult.this, "绑定成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Exception types are checked in this order, and the first match wins; TException and
		// AException show their message for either task.
		if(e instanceof TException){
			Toast.makeText(YuYueBluetoothMeasureResult.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(YuYueBluetoothMeasureResult.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else{
			if(task instanceof CommonTask){
				if(e instanceof SessionExpiredException){
					Toast.makeText(YuYueBluetoothMeasureResult.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
				}else if(e instanceof UserNotLoginException){
					// No-argument overload, unlike the userLoginDialog(1) call made from the save
					// button.
					userLoginDialog();
				}else{
					Toast.makeText(YuYueBluetoothMeasureResult.this, "上传数据失败"+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else if(task instanceof CommonTwoTask){
				// A failed binding check, as opposed to a failed bind, shows nothing and leaves
				// the screen open.
				if(isBind){
					Toast.makeText(YuYueBluetoothMeasureResult.this, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	

}
