/*
 * Drives a Bluetooth blood-pressure meter through a guided flow: timed discovery every 4 s, a name
 * filter, pairing, an RFCOMM connect with retries, a command handshake, a live measurement, and a
 * hand-off of the result to AutoMeasureResultActivity. Worker threads (the discovery timer, the
 * pairing and connect threads, and the socket reader) never touch views directly; they post codes
 * to mHandler, which updates the UI. The reader posts raw byte chunks, and recbyte reassembles
 * them into frames using the shared recBuff, recIndex and data_len. Two CountDownTimers bound the
 * session: a 3 s watchdog resets everything when live data stops, and a 300 s timer closes the
 * page unless the connection sound plays. initState is the common reset point, and it always
 * restarts scanning.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ViewPagerAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.dialog.BatteryWarnningDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.ClsUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.view.AutoBigCircleProgressBar;
import com.belvetia.butler.bloodpressure.view.AutoSmallCircleProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as its own click listener for the buttons and as the SoundPool load listener, so the
 * connection sound is played as soon as it finishes loading.
 */
public class AutoMeasureActivity extends Activity implements SessionTask.Callback, SoundPool.OnLoadCompleteListener, View.OnClickListener {
	
	private static final String TAG = "AutoMeasureActivity";
	
	/**
	 * Full scale for both progress bars: a live reading divided by 300 gives the fraction drawn,
	 * so 150 becomes 0.5.
	 */
	private static final float maxBP = 300;
	private static final int REQUEST_COARSE_LOCATION_PERMISSIONS = 1;
	
	/**
	 * Lets the anonymous CountDownTimer reach the activity, because inside it `this` is the timer.
	 */
	private AutoMeasureActivity mContext;
	
	private Calendar calendar;
	
	private long time;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	
	/**
	 * Filled from the measurement-complete frame; jumpActivity accepts maxpresure only when it
	 * lies between 1 and 299.
	 */
	private int maxpresure;
	private int minpresure;
	private int rate;
	
	private String memberId;
	/**
	 * Built from the device-id reply and passed on with the result; it is null until that reply
	 * has been parsed.
	 */
	private String dev_reg_id;
	private BloodPressInfo bloodPressInfo;	
	
	private ImageButton device_switch_ib;
	private ImageButton back_one_ib;
	private ImageButton back_two_ib;
	private ViewPager vp;
	private AutoBigCircleProgressBar big_progress_bar;
	private AutoSmallCircleProgressBar small_progress_bar;
	private LinearLayout one_layout;
	private LinearLayout two_layout;
	private LinearLayout pointLayout;
	private LinearLayout bottom_point_one_layout;
	private LinearLayout bottom_point_two_layout;
	/**
	 * One dot per intro page, filled by setPoints; index i matches ViewPager page i.
	 */
	private ImageView[] pointIvs = new ImageView[3];
	/**
	 * Bottom progress dots for steps one and two; the MSG_CHANGE_STEP_ONE and MSG_CHANGE_STEP_TWO
	 * handlers switch them to the pressed image.
	 */
	private ImageView[] onePointTvs = new ImageView[3];
	private ImageView[] twoPointTvs = new ImageView[3];
	private ImageView bottom_two_iv;
	private ImageView bottom_three_iv;
	private TextView bottom_two_tv;
	private TextView bottom_three_tv;
	private TextView tv_locpress;
	private TextView tv_status;
	private ImageView iv_battery;
	private Button bt_measure_begin;
	private List<View> views;
	private ViewPagerAdapter vpDapter;

	
	/** 
	 * 设备连接成功时播放提示音。
	 */
	private SoundPool soundPool;
	
	/** 
	 * 每4秒执行一次的定时器，搜索蓝牙设备。
	 */
	private Timer timer;
	/**
	 * startTask builds a new task every time because stopTask nulls it, and a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	private TimerTask task;
	/**
	 * 3秒内未收到血压数据则判定设备已断开。
	 */
	private CountDownTimer downTimer;
	/**
	 * 300秒后自动结束页面，播放提示音时取消。
	 */
	private CountDownTimer cdt;
	
	/**
	 * The standard Serial Port Profile UUID that the RFCOMM socket connects to.
	 */
	private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private BluetoothClass.Device mDevice;
	private BluetoothDevice device = null; //记录连接设备对象    
	private String macAddr = "";     		 //记录连接设备蓝牙地址
	private BluetoothSocket socket = null; 	 //记录连接Socket
	private boolean connected = false;	 	 //是否连接
	private  ConnectedThread mConnectedThread = null;

	/**
	 * Counts result frames since the last start command; only the first completion frame after
	 * SendStartMeasMsg is processed.
	 */
	private int getresulttime=0;

	/**
	 * recIndex is where the next incoming byte goes in recBuff; data_len counts how many bytes of
	 * the current frame are still expected.
	 */
	private int recIndex = 0;
	private byte[] recBuff = new byte[1024];
	private int data_len = 0;
	
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Records whether Bluetooth was already on; onDestroy switches the adapter off only when this
	 * activity turned it on.
	 */
	private boolean isUsedBlueTooth = false;
	/**
	 * Set once the connection step finishes; onPageScrolled swaps to the measuring layout only
	 * after that.
	 */
	private boolean isFinishIntroduce = false;
	/**
	 * Cleared by a battery reading in the 3.6–3.7 V band, which stops the flow before the measure
	 * button is enabled; nothing here sets it back to true.
	 */
	private boolean isContinue = true;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_measure);
		
		DisplayUtil.initSystemBar(this);
		
		device_switch_ib = (ImageButton)findViewById(R.id.device_switch_ib);
		device_switch_ib.setOnClickListener(this);
		back_one_ib = (ImageButton)findViewById(R.id.back_one_ib);
		back_two_ib = (ImageButton)findViewById(R.id.back_two_ib);
		back_one_ib.setOnClickListener(this);
		back_two_ib.setOnClickListener(this);
		vp = (ViewPager)findViewById(R.id.auto_viewpager);
		big_progress_bar = (AutoBigCircleProgressBar)findViewById(R.id.big_progress_bar);
		small_progress_bar = (AutoSmallCircleProgressBar)findViewById(R.id.small_progress_bar);
		one_layout = (LinearLayout)findViewById(R.id.one_layout);
		two_layout = (LinearLayout)findViewById(R.id.two_layout);
		pointLayout = (LinearLayout)findViewById(R.id.point_layout);
		bottom_two_iv = (ImageView)findViewById(R.id.bottom_two_iv);
		bottom_two_tv = (TextView)findViewById(R.id.bottom_two_tv);
		bottom_three_iv = (ImageView)findViewById(R.id.bottom_three_iv);
		bottom_three_tv = (TextView)findViewById(R.id.bottom_three_tv);
		bottom_point_one_layout = (LinearLayout)findViewById(R.id.bottom_point_one_layout);
		bottom_point_two_layout = (LinearLayout)findViewById(R.id.bottom_point_two_layout);
		iv_battery = (ImageView)findViewById(R.id.iv_battery);
		tv_status = (TextView)findViewById(R.id.tv_connect_status);
		tv_locpress = (TextView) findViewById(R.id.tv_bloodpressure);

		views = new ArrayList<View>();  
        // 初始化引导图片列表 
        LayoutInflater mInflater = getLayoutInflater();
        // Page order must match the dot indices used by setPoints and the page listener.
        views.add(mInflater.inflate(R.layout.auto_meausure_introduce_one, null));  
        views.add(mInflater.inflate(R.layout.auto_meausure_introduce_two, null)); 
        views.add(mInflater.inflate(R.layout.auto_meausure_introduce_three, null)); 
			    
        vpDapter = new ViewPagerAdapter(views); 
        vp.setAdapter(vpDapter);
    	vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				vp.setCurrentItem(arg0);
				// Marks only the dot of the selected page as pressed.
				for(int i = 0; i < 3; i++){
					if(arg0 == i){
						pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
					}else{
						pointIvs[i].setImageResource(R.drawable.ad_point_normal);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			    // After the connection step, any scroll callback on the last page (index 2) hides
			    // the intro layout and shows the measuring layout.
			    if(arg0 == 2 && isFinishIntroduce){
			    	
			    	tv_status.setText("已连接");
			    	
			    	one_layout.setVisibility(View.GONE);
			    	two_layout.setVisibility(View.VISIBLE);
			    }
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        // The page listener indexes pointIvs, so setPoints must fill the array before the first
        // page-change callback arrives.
        vp.setCurrentItem(0);
        setPoints();
        setBottomPoints();

		/** 
		 * 保持屏幕常亮状态。
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/** 
		 * 时长为3s的倒计时。
		 */
		downTimer = new CountDownTimer(3000, 1000) { 
	        public void onTick(long millisUntilFinished) {   
	        }   
	        public void onFinish() { 
	        	String message = "蓝牙血压计已经断开!";
				showMessage(message);
				initState();
	        }
	    };
	    
	    bt_measure_begin = (Button) findViewById(R.id.bt_startmeasure);
	    bt_measure_begin.setOnClickListener(this);
	    //初始化设备信息
		bloodPressInfo = new BloodPressInfo();
	    // Coarse location is needed on newer Android versions to receive discovery results. The
	    // receiver is registered before initBt starts discovery so that early ACTION_FOUND
	    // broadcasts are not lost.
	    initPermissions();
		initBroadcast();
		initBt();
	}

	private void initPermissions() {
		// Asynchronous: onCreate carries on without waiting for the user's answer.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				REQUEST_COARSE_LOCATION_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_COARSE_LOCATION_PERMISSIONS) {
			// Only the first result is checked because only one permission is requested; a denial
			// just shows a toast.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "权限不足", Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Cancels the previous instance so an onStart after onStop does not leave two timers
		// running; every onStart restarts the full 300 s.
		if(cdt != null){
			cdt.cancel();
		}
		cdt = new CountDownTimer(300000, 1000) { 
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				// Resets a stored integer preference to 0 before the page closes on timeout.
				PreferenceManager.getInstance(mContext).putInt("RUIGUANG_TYPE", 0);
				finish();
			}
		};
		cdt.start();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause closes the connection, so every resume starts again from the not-connected state
		// with scanning on.
		initState();
		// A new pool is created on each resume because onPause releases the previous one; it
		// allows up to 6 streams.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		
		soundPool.setOnLoadCompleteListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mConnectedThread != null && socket != null) {
		}
		// Teardown order: stop the watchdog and discovery, close the streams and socket, then stop
		// the scan timer. Closing the socket makes the blocked read in ConnectedThread.run throw
		// IOException, and that ends the reader thread.
		downTimer.cancel();
		mBluetoothAdapter.cancelDiscovery();
		if(mConnectedThread!=null){
			try {
				mConnectedThread.mmInStream.close();
				mConnectedThread.mmOutStream.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			mConnectedThread.cancel();
			mConnectedThread=null;
	    }	
		stopTask();//关闭定时
		soundPool.release();
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initBroadcast.
		unregisterReceiver(mReceiver);
		if(!isUsedBlueTooth) mBluetoothAdapter.disable();//若是之前已开启蓝牙，则退出后不在关闭
		super.onDestroy(); 
		
		if(cdt != null){
			cdt.cancel();
		}
	}
	
	/**
	 * Builds the three page dots with a 10 px left margin and marks the first one, because page 0
	 * is shown first.
	 */
	private void setPoints(){
		for(int i = 0; i < 3; i++){
			pointIvs[i] = new ImageView(this);
			if(i == 0){
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			}else{
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);	
			}
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			pointLayout.addView(pointIvs[i]);
		}
	}

	/**
	 * Builds two rows of three bottom dots, all unpressed; the step handlers in mHandler switch
	 * them to pressed.
	 */
	private void setBottomPoints(){
		for(int i = 0; i < 3; i++){
			onePointTvs[i] = new ImageView(this);
			onePointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_normal);
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(12, 0, 0, 0);
			onePointTvs[i].setLayoutParams(pointIvParams);
			bottom_point_one_layout.addView(onePointTvs[i]);
		}
		for(int i = 0; i < 3; i++){
			twoPointTvs[i] = new ImageView(this);
			twoPointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_normal);
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(12, 0, 0, 0);
			twoPointTvs[i].setLayoutParams(pointIvParams);
			bottom_point_two_layout.addView(twoPointTvs[i]);
		}
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Playing the sound on the handler also cancels the 300 s auto-close timer.
		mHandler.obtainMessage(MSG_SOUND, sampleId, 0).sendToTarget();
	}

	@Override
	public void onSuccess(SessionTask task) {
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
	}

	/**
	 * The message codes that worker threads post to mHandler; each setter below pairs one code
	 * with the argument type its handler case casts to.
	 */
	private static final int MSG_PRESSURE_TEXT = 0;
	private static final int MSG_MEASUREBUTTON_ENABLE = 2;
	private static final int MSG_MEASUREBUTTON_TEXT = 4;
	private static final int MSG_STATUS_TEXT = 6;
	private static final int MSG_SOUND = 7;
	private static final int MSG_MESSAGE = 1;
	private static final int MSG_PROGRESS = 3;
	private static final int MSG_IVBATTERY = 5;
	private static final int MSG_CHANGE_STEP_ONE = 10;
	private static final int MSG_CHANGE_STEP_TWO = 11;
	
	/**
	 * A Handler created without a Looper binds to the thread that constructs the activity, the
	 * main thread, so every case below runs there, including msgReceiver and recbyte.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRESSURE_TEXT:
				tv_locpress.setText((String)msg.obj);
				break;
			case MSG_MEASUREBUTTON_ENABLE:
				// setButton boxes a Boolean, setButtonText and setStatusText box Integer resource
				// ids, and setProgress boxes a Float; the casts here depend on those types.
				bt_measure_begin.setEnabled((Boolean)msg.obj);
				break;
			case MSG_MEASUREBUTTON_TEXT:
				bt_measure_begin.setText((Integer)msg.obj);
				break;
			case MSG_STATUS_TEXT:
				tv_status.setText((Integer)msg.obj);
				break;
			case MSG_SOUND:
				// arg1 is the sample id from onLoadComplete. Cancelling cdt keeps a connected
				// session from being closed after 300 s.
				soundPool.play(msg.arg1, 1.0F, 1.0F, 16, 0, 1.0F);
				cdt.cancel();
				break;
			case MSG_MESSAGE:
				byte[] readBuf = (byte[]) msg.obj;
				// arg1 is the byte count returned by read, so only that many of the 1024 buffer
				// bytes are parsed.
				msgReceiver(readBuf, msg.arg1);
				break;
			case MSG_PROGRESS:
				big_progress_bar.setProgress((Float)msg.obj);
				small_progress_bar.setProgress((Float)msg.obj);
				break;
			case MSG_IVBATTERY:
				// Levels 0–3 come from the battery branch of recbyte; level 1 also opens the
				// low-battery dialog.
				switch(msg.arg1){
				case 0:
					iv_battery.setImageResource(R.drawable.battery_0);
					break;
				case 1:
					iv_battery.setImageResource(R.drawable.battery_1);
					BatteryWarnningDialog dialog = new BatteryWarnningDialog(AutoMeasureActivity.this);
					dialog.show();
					break;
				case 2:
					iv_battery.setImageResource(R.drawable.battery_2);
					break;
				case 3:
					iv_battery.setImageResource(R.drawable.battery_3);
					break;
				}
				break;
			case MSG_CHANGE_STEP_ONE:
					// Setting the flag here lets the later scroll to page 2 switch layouts.
					isFinishIntroduce = true;
					bottom_two_iv.setBackgroundResource(R.drawable.auto_connect_pressed);
					vp.setCurrentItem(1, true);
					bottom_two_tv.setTextColor(getResources().getColor(R.color.auto_text_pressed));
					for(int i = 0; i < onePointTvs.length; i++){
						onePointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
					}
				break;
			case MSG_CHANGE_STEP_TWO:
				bottom_three_iv.setBackgroundResource(R.drawable.auto_start_pressed);
				// With isFinishIntroduce already set, this scroll lets onPageScrolled on page 2
				// show the measuring layout.
				vp.setCurrentItem(2, true);
				bottom_three_tv.setTextColor(getResources().getColor(R.color.auto_text_pressed));
				for(int i = 0; i < twoPointTvs.length; i++){
					twoPointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
				}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * The flag travels as obj, but neither step case reads it.
	 */
	private void setOneStepViewChange(int flag) {
		mHandler.obtainMessage(MSG_CHANGE_STEP_ONE, flag).sendToTarget();
	}

	private void setTwoStepViewChange(int flag) {
		mHandler.obtainMessage(MSG_CHANGE_STEP_TWO, flag).sendToTarget();
	}
	
	private void setButton(boolean flag) {
		mHandler.obtainMessage(MSG_MEASUREBUTTON_ENABLE, flag)
				.sendToTarget();
	}

	private void setButtonText(int id) {
		mHandler.obtainMessage(MSG_MEASUREBUTTON_TEXT, id)
				.sendToTarget();
	}

	private void setStatusText(int id) {
		mHandler.obtainMessage(MSG_STATUS_TEXT, id)
				.sendToTarget();
	}
	
	private void setBatteryImg(int n) {
		mHandler.obtainMessage(MSG_IVBATTERY, n, 0)
		.sendToTarget();
	}
	
	private void setPressureText(String str) {
		mHandler.obtainMessage(MSG_PRESSURE_TEXT, str)
				.sendToTarget();
	}
	
	private void setProgress(float progress) {
		mHandler.obtainMessage(MSG_PROGRESS, progress)
				.sendToTarget();
	}

	/**
	 * 初始蓝牙设备。
	 */
	private void initState() {
		// Common reset, called from onResume, the watchdog, error frames, a rejected result and
		// exhausted connect retries. It disables the button and closes any connection. Nulling
		// device lets the next matching ACTION_FOUND start pairing again, and scanning is
		// restarted last.
		setStatusText(R.string.not_connected);
		setButton(false);
		//先停止连接
		if(mConnectedThread != null) {//关闭连接socket
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		device = null;
		macAddr = null;
		setButtonText(R.string.please_switch_on);
		setPressureText("0");
		setProgress(0);
		startTask();
	}
	
	/**
	 * 启用手机蓝牙。
	 */
	private void initBt() {
		//先查看手机的蓝牙有没有打开
		if (!mBluetoothAdapter.isEnabled()) {
			// enable() returns before the adapter is on; the 4 s timer keeps calling
			// startDiscovery, so scanning starts on a later tick once the adapter is ready.
			mBluetoothAdapter.enable();//没有打开的话就默默的开启就对了
			isUsedBlueTooth = false;
		} else {
			isUsedBlueTooth = true;
		}
		startTask();//定时安排任务	 
	}
	
	/**
	 * 注册蓝牙相关的广播接收器。
	 */
	private void initBroadcast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		// 监视设备配对状态
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 监视扫描模式
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// 监视蓝牙开关状态
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * 设置定时器控制蓝牙设备的搜索状态。
	 */
	public void startTask() {
		// Calling stopTask first keeps at most one timer alive; because it nulls both fields, the
		// null checks below always pass.
		stopTask();
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				// Runs on the Timer's own thread and calls startDiscovery on every tick, 4000 ms
				// apart, starting immediately.
				task = new TimerTask() {
					@Override
					public void run() {
						if (!mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
						mBluetoothAdapter.startDiscovery();
						System.out.println(Thread.currentThread().getName()
								+ (mBluetoothAdapter.isDiscovering() ?"正在扫描":"没有扫描"));
					}
					
					@Override
					public boolean cancel() {
						// Loops until discovery has stopped, so stopTask also ends a running scan
						// before pairing or connecting.
						while (mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
						return super.cancel();
					}
				};
			}
			if (timer != null && task != null) {
				timer.schedule(task, 0, 4000);
			}
		}
	}

	public void stopTask() {
		// Calling this twice does nothing further, because both fields are nulled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	/**
	 * 搜索到和“设备名字.isOK()”相匹配的设置后，会进行配对
	 */
	private void pairDevice() {
		// Runs on a new thread. An unbonded device is paired with a fixed PIN, and the later
		// ACTION_BOND_STATE_CHANGED broadcast carries the flow on to prepareToMes. An already
		// bonded device goes straight to prepareToMes. A device in the bonding state is left
		// alone.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// 查看连接设备是否被配对
					BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(macAddr);
					int bondState = btDevice.getBondState();
					if (bondState == BluetoothDevice.BOND_NONE) {
						// 配对PIN码
						ClsUtil.pair(macAddr, "1234");
					} else if (bondState == BluetoothDevice.BOND_BONDED) {
						setButtonText(R.string.has_paired);
						prepareToMes();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 连接到蓝牙设备。
	 */
	@SuppressLint("ShowToast")
	private void getSocketToConnect() {
		// Runs on a new thread. It stops scanning, then tries to connect until one attempt
		// succeeds. On success it advances step one, shows the connected status and calls
		// buildConnect.
		Thread thread = new Thread() {
			@Override
			public void run() {
				stopTask();
				connected = false;
				int i = 0;
				while (!connected) {
					try {
						mBluetoothAdapter.cancelDiscovery();
						// The device's runtime class is passed so that the reflective lookup runs
						// on it. A null socket makes connect throw, and that counts as a failed
						// attempt.
						socket = getBluetoothSocket(device.getClass(), device, SPP_UUID); 
						socket.connect();
						setOneStepViewChange(1);
						setStatusText(R.string.connected);
						connected = true;
						buildConnect();
					} catch (Exception e) {
						e.printStackTrace();
						connected = false;
						try {
							if (socket != null)
							socket.close();
							Thread.sleep(300);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Each failure closes the socket and sleeps 300 ms. Because i starts at 0,
						// the eleventh failure makes ++i equal 11, and initState resets the flow.
						if (++i > 10) {
							initState();
							break;
						}
						continue;
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 配对成功后进行的设置。
	 */
	private void prepareToMes(){
		getSocketToConnect();
	}
	
	/**
	 * 通过反射调用createInsecureRfcommSocketToServiceRecord获取到蓝牙Socket对象。
	 */
	public static BluetoothSocket getBluetoothSocket(Class<?> class1, BluetoothDevice device,UUID spp_uuid){
		BluetoothSocket socket = null;
		Method m;
		try {
			m = class1.getDeclaredMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
			socket = m == null ? null : (BluetoothSocket) (m.invoke(device, new Object[]{spp_uuid}));
		} catch (Exception e2) {
		}
		return socket;
	}
	
	/**
	 * 连接成功，建立ConnectedThread线程，通过ConnectedThread收发消息。
	 */
	@SuppressLint("ShowToast")
	private void buildConnect(){
		// Needs a device, a socket and the connected flag. It replaces any earlier reader thread
		// and resets recIndex so parsing starts at a frame header, then SendConnectMsg opens the
		// handshake.
		if(device != null) {//空指针异常
			if(socket != null) {//若无法连接该蓝牙设备，socket有可能返回空 
				if(connected) {
					if(mConnectedThread != null){
						mConnectedThread.cancel();
						mConnectedThread = null;
					}
					//创建Socket连接管理线程
					mConnectedThread = new ConnectedThread(socket);
					mConnectedThread.start();
					//发送一条消息
					recIndex = 0;
					
					SendConnectMsg();
				}
			}
		}
	}
		
	public void SendSyncTime(int year,int month,int day,int hour,int minuts,int second){
		System.out.println("尝试同步时间-------------------------------------------");
		// Every outgoing frame follows the layout recbyte parses. Byte 3 selects the remaining
		// length, so 0x08 gives 9 more bytes and 13 in all, matching this array. Bytes 4 and 5 are
		// the group and command pair that the reply branch in recbyte checks.
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x08, (byte)0x03, (byte)0x02, (byte)0x0e,(byte)0x0b,(byte)0x01,(byte)0x01,(byte)0x01,(byte)0x01,(byte)0x02,};
		sendMessage(bytes);	
	}
	public void SendGetBattery(){
		System.out.println("尝试获取设备电量-------------------------------------------");
		// Answered by the battery branch in recbyte, which checks group 0x04 and command 0x04.
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x04, (byte)0x00,(byte)0x0d};
		sendMessage(bytes);
	}
	public void SendGetDeviceId(){
		System.out.println("尝试获取设备id-------------------------------------------");
		// Answered by the device-id branch in recbyte, which checks group 0x04 and command 0x03.
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x03, (byte)0x00,(byte)0x0c};
		sendMessage(bytes);
	}
	public void SendConnectMsg(){
		// The first command after connecting; recbyte sends it again if the device replies with
		// status 0x01.
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x01, (byte)0x00,(byte)0x07};
		sendMessage(bytes);
	}
	public void SendStartMeasMsg(){
		// Resetting the counter lets the next completion frame through. Restarting the watchdog
		// means that if no live-pressure frame arrives within 3 s, the session is reset.
		getresulttime=0;
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x02, (byte)0x00,(byte)0x08};
		sendMessage(bytes);
		//开启结果定时
		downTimer.cancel();
		downTimer.start();
	}	
	public void SendStopMeasMsg(){
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x03, (byte)0x00,(byte)0x09};
		sendMessage(bytes);
		downTimer.cancel();
	}
	public void SendShutDown(){
		byte[] bytes =  { (byte)0xcc,(byte)0xcc, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x04, (byte)0x00,(byte)0x09};
		sendMessage(bytes);
	}
	
	public void showMessage(String str){
				// Callers reach this on the main thread, through mHandler or the watchdog timer
				// created in onCreate, and a Toast needs that thread.
				Toast.makeText(AutoMeasureActivity.this, str, Toast.LENGTH_LONG).show();
	}
	/**
	 * 发送消息
	 * @param message
	 */
	private void sendMessage(byte[] message){
		sendMessageHandle(message);
	}
	
	/**
	 * 发送消息处理
	 * @param msg
	 */
	private void sendMessageHandle(byte[] msg){
		// Writes on the calling thread: the connect thread when called from buildConnect, the main
		// thread when called from recbyte or onClick.
		mConnectedThread.write(msg);
	}

	// 处理收到的字节
	public int recbyte(byte a) {
		boolean bRefreshDisp = false;
		// Wraps a runaway index back to 0 so that no frame can write past the 1024-byte buffer.
		if (recIndex < 0 || recIndex >= recBuff.length) {
			recIndex = 0;
		}
		recBuff[recIndex] = a;

		// Index 2 has no case and falls into default; its decrement of data_len is overwritten by
		// case 3 on the next byte.
		switch( recIndex ) {
			case 0: // 帧头AA
				// -86 is 0xAA as a signed Java byte. A mismatching byte is dropped, and recIndex
				// stays 0 because of the early return.
				if(recBuff[0] != -86) {
					recIndex = 0;
					return 0;
				}
				break;
				
			case 1: // 又是帧头AA
				if(recBuff[1] != -86) {
					recIndex = 0;
					return 0;
				}
				break;
				
			case 3:
				data_len = 0;
				// The code gives the number of bytes after index 3. For 0x03, data_len is 4, and
				// indices 4–7 count it down to 0, so the frame ends at index 7 and is 8 bytes
				// long. An unknown code discards the frame.
				if(recBuff[3]==0x03) data_len=4;
				if(recBuff[3]==0x04) data_len=5;
				if(recBuff[3]==0x08) data_len=9;
				if(recBuff[3]==0x0a) data_len=11;
				if(recBuff[3]==0x0f) data_len=16;
				if(data_len == 0) {
					recIndex = 0;
					return 0;
				}
				break;
						

			default:
				data_len--;
				// Reaching 0 means the last byte of the frame has just been stored.
				if(data_len==0) {
						if(recBuff[4]==0x01){
							
							if(recBuff[5] == 0x01) {//如果收到的是连接返回命令
									if(recBuff[6] == 0x00) {//如果收到的是连接成功
										System.out.println("连接成功");
										SendGetDeviceId();
									} else if(recBuff[6] == 0x01) {//如果收到的是连接失败
										System.out.println("连接失败");
										SendConnectMsg();
									}
							}
							if (recBuff[5] == 0x05) {// 如果收到的是测量传数据
								// 显示实时血压数据
								int val1 = (recBuff[7] & 0xFF) * 256;
								int val2 = (recBuff[10] ^ recBuff[7]) & 0xFF;
								int val3 = val1 + val2;
								val1 = (recBuff[8] & 0xFF) * 256;
								val2 = (recBuff[11] ^ recBuff[8]) & 0xFF;
								int val4 = val1 + val2;
								int val=val3/1;
								LogUtils.i(TAG, "val=" + val);
								float progress = val / maxBP;
								setProgress(progress);
								String pressure = "" + val;
								setPressureText(pressure);
								
								//每次收到数据，要求重新计时。
								downTimer.cancel();
								downTimer.start();
					        }							
							 if (recBuff[5] == 0x07) { //如果设备返回出错 
									int errorcode;
									// The error code is at index 6. Known codes are mapped to
									// messages, and any other code is shown with its number. The
									// session is then reset and scanning restarts.
									errorcode = recBuff[6] & 0xFF;
									String message = "未知错误：" + Integer.toString(errorcode);
									if (errorcode == 0x02)   message = "袖带佩戴不正确或漏气";  
									if (errorcode == 0x04)   message = "测量过程中手臂或者身体晃动说话"; 
									if (errorcode == 0x05)	message = "袖带佩戴不正确或漏气"; 
									if (errorcode == 0x06)	message = "袖带佩戴不正确";
									if (errorcode == 0x07)	message = "电池电量不足";							
									showMessage(message);
									initState();	
									downTimer.cancel();						
							}
							if (recBuff[5] == 0x06&&getresulttime==0) {// 如果收到的是测量完成命令								
								setButtonText(R.string.measure_over);
								// & binds tighter than |, so each value is (high << 8 & 0xFF00) |
								// (low & 0xFF); for example 0x00 and 0x7D give 125. A frame with
								// length code 0x0f ends at index 19, which covers the bytes 7–18
								// read here.
								maxpresure = (recBuff[13] << 8) & 0xFF00 | recBuff[14]
										& 0xFF;
								minpresure = (recBuff[15] << 8) & 0xFF00 | recBuff[16]
										& 0xFF;
								rate = (recBuff[17] << 8) & 0xFF00 | recBuff[18]
										& 0xFF;
								// jumpActivity calls getTime, which overwrites these date fields
								// with the phone's clock before they are used.
								minute = recBuff[11] & 0xFF;
								hour = recBuff[10] & 0xFF;
								day = recBuff[9] & 0xFF;
								month = recBuff[8] & 0xFF;
								year = recBuff[7] & 0xFF;
								getresulttime++;
								System.out.println("max:" + maxpresure + "min:"
										+ minpresure);
								downTimer.cancel();
								jumpActivity();
							}
						}
						// Group 0x04 holds the information replies: command 0x03 carries the
						// device id and command 0x04 the battery voltage.
						if (recBuff[4] == 0x04) { //如果收到的是获取信息命令
							if(recBuff[5]==0x03){
								System.out.println("收到设备id:"+recBuff[6]+" "+recBuff[7]+" "+recBuff[8]+" "+recBuff[9]+" "+recBuff[10]+" "+recBuff[11]+" "+recBuff[12]+" "+recBuff[13]);
								String facId = "";
								// The case labels are all 0x7F or below, so they match the signed
								// byte values directly.
								switch (recBuff[6]) {//推广商Id
								case 0x01:
									facId = "0001";
									break;
								case 0x02:
									facId = "0002";
									break;
								default:
									facId = "9999";
									break;
								}
								String leixing = "";
								switch (recBuff[7]) {//类型Id
								case 0x01:
									leixing = "0001";
									break;
								case 0x02:
									leixing = "0002";
									break;
								case 0x03:
									leixing = "0003";
									break;
								default:
									leixing = "9999";
									break;
								}
								String xinghao = "";
								switch (recBuff[8]) {//型号Id
							    case 0x50:
							    	xinghao = "0080";
									break;
								case 0x51:
									xinghao = "0081";
									break;
								case 0x52:
									xinghao = "0082";
									break;
								case 0x53:
									xinghao = "0083";
									break;
								default:
									xinghao = "9999";
									break;
								}
								// Three 4-character codes, so deviceInfo is always 12 characters;
								// any unlisted code becomes "9999".
								String deviceInfo = facId + leixing + "" + xinghao;
								
								StringBuilder sb = new StringBuilder();
								int n;
								// Bytes 9–11 are each written with at least two digits, so 5 gives
								// "05" and 23 gives "23".
								for(int i=9;i<12;i++){
									n = recBuff[i]&0xFF;
									System.out.println(n);
									String s = (n < 10) ? "0" + n : n + "";									
									sb.append(s);
								}								
								// A 16-bit value from bytes 12–13, padded to at least four digits:
								// 42 gives "0042" and 12345 stays "12345". The masking keeps it
								// non-negative, so the last branch covers 0 to 9.
								int id = ((recBuff[12] & 0xFF) * 256) + (recBuff[13] & 0xFF);
								if (id >= 1000) {
									sb.append(id);
								}else if (id < 1000 && id >= 100) {
									sb.append("0");
									sb.append(id);
								}else if (id < 100 && id >= 10) {
									sb.append("0");
									sb.append("0");
									sb.append(id);
								}else if (id < 10 && id >= 0) {
									sb.append("0");
									sb.append("0");
									sb.append("0");
									sb.append(id);	
								}
								
								String deviceId = sb.toString();								
								dev_reg_id = "00370001008202" + deviceInfo + deviceId;
								try {
									// This sleep blocks the thread that runs mHandler for 500 ms
									// before the battery request is sent.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								SendGetBattery();
							}
							if(recBuff[5] == 0x04){
								// Millivolts from bytes 6–7. 4000 gives 4.0 V and level 3; 3800
								// gives level 2; 3650 gives level 1 and clears isContinue;
								// anything below 3.6 V gives level 0, but the flow still
								// continues.
								int batt = ((recBuff[6] & 0xFF) * 256) + (recBuff[7] & 0xFF);
								float batt_fl = (float)(batt / 1000.0);
								
								if(batt_fl >= 4){
									setBatteryImg(3);
								}else if(batt_fl >= 3.7){
									setBatteryImg(2);
								}else if(batt_fl >= 3.6){
									setBatteryImg(1);
									isContinue = false;
								}else if(batt_fl >= 0){									
									setBatteryImg(0);
								}
								
								if(isContinue){
									// If the voice-off setting is on, no sound is loaded, so
									// onLoadComplete never runs and the 300 s auto-close timer
									// keeps running.
									if(!GlobalValueManager.getInstance(this).getBoolean(this, "key_is_close_voice")){
										soundPool.load(this, R.raw.device_connected, 1);
									}									
									setTwoStepViewChange(1);
									setButton(true);
									setButtonText(R.string.measure_prepared);
								}
							}
						}
						// The reply to the time-setting command; the status byte at index 6 is 0
						// for success and 1 for failure.
						if(recBuff[4]==0x03){//返回设置时间
							if(recBuff[5]==0x02){
								if(recBuff[6] == 0x00){
									showMessage("时间设置成功");
								}else if(recBuff[6] == 0x01){
									showMessage("时间设置失败");
								}
							}
						}
						bRefreshDisp = true;
					}
				break;
		}
		recIndex++;
		if ( bRefreshDisp ) {
			// Set only at the end of a frame: recIndex is cleared after the increment, so the next
			// byte is checked as a header.
			recIndex = 0;
		}
		return 0;
	}
	
	/**
	 * 接受消息
	 * @param readBuf
	 */
	public void msgReceiver(byte[] readBuf, int flag) {
		// flag is the count returned by read; a negative count makes this loop run zero times.
		for(int i = 0; i < flag; i++) {
			recbyte(readBuf[i]);
		}
	}
	
	/**
	 * 通过Device的名字检测是否是支持的血压计
	 */
	private boolean isOK(String str){
		// Names must be 13 characters long and start with "RBP", with a month 01–12 at positions
		// 5–6 and a day 01–31 at 7–8. Non-digits there make the check return false.
		if(str == null || str.length() != 13) return false;
		// Characters 3–4 and 9–12 are not checked, so any content there passes.
		if(!str.substring(0,3).equals("RBP")) return false;
		
		try {
		int month = Integer.valueOf(str.substring(5,7));
		if(month <1 || month>12) return false;
		
		int day= Integer.valueOf(str.substring(7,9));
		if(day <1 || day>31) return false;
		
		return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 蓝牙广播接收器
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		 
		 // Runs on the main thread. Only the found and bond-state actions are handled; the
		 // scan-mode and adapter-state actions are received but ignored.
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 BluetoothDevice locdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			 if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// The device == null check accepts only the first matching device; initState
				// clears device so a later scan can pick one again.
				if (isOK(locdevice.getName()) && device == null) {
					 setButtonText(R.string.is_pairing);
					 stopTask();
					 device = locdevice;
					 macAddr = device.getAddress();
					 pairDevice();
				 }
			 }
			 if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			  // 状态改变的广播
			  if (locdevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			   // The bond broadcast arrives for any device, so the name is checked again before
			   // connecting.
			   if (isOK(locdevice.getName())){
				   setButtonText(R.string.has_paired);
				   prepareToMes();
			   }
			  }
			 }
			}
	};
	
	
	@Override
	public void onClick(View v) {
		// Opening the switch screen finishes this page. Starting a measurement disables the
		// button, and later handshake steps set it again.
		switch(v.getId()){
		case R.id.device_switch_ib:
			startActivity(new Intent(this, DeviceSwitchActivity.class));
			finish();
			break;
		case R.id.back_one_ib:
			finish();
			break;
		case R.id.back_two_ib:
			finish();
			break;
		case R.id.bt_startmeasure:
			SendStartMeasMsg();
			setButtonText(R.string.please_keep_silent);
			setButton(false);
			break;
		}
	}
	
	private void getTime(){
		calendar = Calendar.getInstance();
		// Seconds since the epoch; this is what becomes the record's time field.
		time = calendar.getTimeInMillis() / 1000;
		
		year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so 1 is added.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}
	
	private void jumpActivity(){
		// maxpresure is built from masked bytes and cannot be negative, so this accepts 1–299. Any
		// other value resets the session instead of opening the result page.
		if (maxpresure != 0 && maxpresure < 300) {
			getTime();	
			memberId = GlobalValueManager.getInstance(this).getString(this,"key_user_id");
			bloodPressInfo.user_id = memberId;
			bloodPressInfo.data_type = "1";
			bloodPressInfo.device_no = dev_reg_id;
			bloodPressInfo.high_press = maxpresure + "";
			bloodPressInfo.low_press = minpresure + "";
			bloodPressInfo.heart_rate = rate + "";
			bloodPressInfo.time = time + "";
			bloodPressInfo.level = parse(minpresure, maxpresure) +"";
			Intent i = new Intent(this, AutoMeasureResultActivity.class);
			i.putExtra("bpInfo", bloodPressInfo);
			i.putExtra("macAddr", macAddr);
			i.putExtra("dev_reg_id", dev_reg_id);
			startActivity(i);
			finish();
		} else {			
			String message = "血压错误,请重新测量";
			showMessage(message);
			initState();
		}
	}
	
	/** 
	 * 血压等级。
	 */
	private int parse(int low_press,int high_press){
		int level = 1;
		if (high_press<90){
			level=4;
		} else if (high_press<120&&high_press>=90){
			level=1;
		} else if (high_press<130&&high_press>=120){
			level=2;
		} else if (high_press<140&&high_press>=130){
			level=3;
		} else if (high_press<160&&high_press>=140){
			level=5;
		} else if (high_press<180&&high_press>=160){
			level=6;
		}  else {
			level=7;
		}
		int level1 = 1;
		if (low_press<60){
			level1=4;
		} else if (low_press<80&&low_press>=60){
			level1=1;
		} else if (low_press<85&&low_press>=80){
			level1=2;
		} else if (low_press<90&&low_press>=85){
			level1=3;
		} else if (low_press<100&&low_press>=90){
			level1=5;
		} else if (low_press<110&&low_press>=100){
			level1=6;
		}  else {
			level1=7;
		}
		// The larger band wins; high 135 (3) and low 92 (5) give 5, and equal bands keep their
		// value.
		if(level<=level1){
			level=level1;
		}
		return level;
	}
	
	/**
	 * Owns the socket and its two streams. run reads until an IOException, and write sends on the
	 * caller's thread.
	 */
	private class ConnectedThread extends Thread{
		private InputStream mmInStream = null;
		private OutputStream mmOutStream = null;
		private BluetoothSocket mmSocket = null;
 
		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
		
		/**
		 * All steps share one try block, so an exception in one of them skips the steps after it.
		 */
		public void cancel() {//关闭连接socket
			try {
				if (mmInStream != null) {
					mmInStream.close();
					mmInStream = null;
				}
				if (mmOutStream != null) {
					mmOutStream.flush();
					mmOutStream.close();
					mmOutStream = null;
				}
				if (mmSocket != null) {
					mmSocket.close();
					mmSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 
		@Override
		public void run() {
			byte[] buffer;
			int bytes=0;
			while(true) {
				try {
					// A fresh buffer for each read means a chunk already posted to mHandler is not
					// overwritten by the next read before it is parsed.
					buffer = new byte[1024];
					bytes=mmInStream.read(buffer);
					mHandler.obtainMessage(MSG_MESSAGE, bytes, -1, buffer).sendToTarget();//将读取的信息发往显示线程			
				}
				catch(IOException e) {
					break;
				}
			}
		}
		
 
		public void write(byte[] out) {
			try {
				// Write failures are ignored, so a dropped connection shows up only through the
				// reader or the watchdog.
				mmOutStream.write(out);
			}
			catch(IOException e) {	}
		}
	}
}
