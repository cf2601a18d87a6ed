/*
 * Runs one blood-pressure reading from a Bluetooth LE cuff: onCreate builds the guide pager and
 * step indicators, checks BLE support, then either asks the user to turn Bluetooth on or starts
 * the manager's scan-and-connect with btGATTCallBack. The GATT callbacks hand every screen change
 * to mHandler, which also drives the battery icon (message 5), sound playback (message 7) and the
 * five-minute exit timer. Once services are found the page subscribes to the result and
 * live-pressure characteristics and reads the battery. Live frames move the progress rings, and a
 * non-intermediate frame is decoded into a BloodPressInfo and passed to the result screen, which
 * closes this one.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.YuYueBluetoothViewPagerAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.dialog.BatteryWarnningDialog;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.AnimationFactory;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ProgressAnimation;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.AutoBigCircleProgressBar;
import com.belvetia.butler.bloodpressure.view.AutoSmallCircleProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙血压计测量页面。
 *
 */
public class YuYueBluetoothMeasureActivity extends BaseActivity implements SoundPool.OnLoadCompleteListener {

	/**
	 * Handed to BluetoothBLEManager in initBT to filter scan results; onServicesDiscovered looks
	 * the service up with a literal holding the same value.
	 */
	private String btUUID = "00001810-0000-1000-8000-00805f9b34fb"; //蓝牙广播过滤用的UUID:是GATT外面的广播包的Service

	protected String TAG = "YuYueBluetoothMeasureActivity";
	/**
	 * Both characteristics are set in onServicesDiscovered; intermediateCuffPressure is read again
	 * ten seconds later from a posted task, so it must stay assigned until then.
	 */
	private BluetoothGattCharacteristic intermediateCuffPressure;
	private BluetoothGattCharacteristic bloodPressureMeasurement;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BloodPressInfo bloodPressInfo;
	private String memberId;

	private int REQUEST_ENABLE_BT = 1;
	/**
	 * Built during construction on the main thread, so handleMessage and every posted Runnable run
	 * there, which is how GATT callbacks reach the views. Message 5 carries a battery bucket 0 to
	 * 3 in arg1, and message 7 carries a loaded SoundPool sample id.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				switch (msg.arg1) {
				case 0:
					iv_battery.setImageResource(R.drawable.battery_0);
					break;
				// Bucket 1 covers levels 26 to 50 (see onCharacteristicRead); only this bucket
				// also pops the low-battery dialog, and bucket 0 does not.
				case 1:
					iv_battery.setImageResource(R.drawable.battery_1);
					BatteryWarnningDialog dialog = new BatteryWarnningDialog(mContext);
					dialog.show();
					break;
				case 2:
					iv_battery.setImageResource(R.drawable.battery_2);
					break;
				case 3:
					iv_battery.setImageResource(R.drawable.battery_3);
					break;
				default:
					break;
				}
				break;
			case 7:
				// Plays the sample at full left and right volume, priority 16, no loop and normal
				// rate; soundPool only exists between onResume and onPause.
				soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * true means this page asked the system to switch Bluetooth on, and onDestroy then turns it
	 * off again; false means it was already on and is left alone.
	 */
	private boolean bluetoothOriginalStatus = true;
	@Bind(R.id.one_layout)
	LinearLayout one_layout;
	@Bind(R.id.two_layout)
	LinearLayout two_layout;

	@Bind(R.id.big_progress_bar)
	AutoBigCircleProgressBar big_progress_bar;
	@Bind(R.id.small_progress_bar)
	AutoSmallCircleProgressBar small_progress_bar;
	@Bind(R.id.tv_bloodpressure)
	TextView tv_bloodpressure;
	@Bind(R.id.iv_battery)
	ImageView iv_battery;

	/**
	 * 返回键按钮
	 */
	@Bind(R.id.back_ib)
	ImageButton back_ib;
	/**
	 * 顶部设备切换按钮
	 */
	@Bind(R.id.device_switch_ib)
	ImageButton device_switch_ib;

	@Bind(R.id.bottom_one_tv)
	TextView bottom_one_tv;
	@Bind(R.id.bottom_two_tv)
	TextView bottom_two_tv;
	@Bind(R.id.bottom_three_tv)
	TextView bottom_three_tv;

	Context mContext;
	Resources mResource;
	Resources mResources;

	@Bind(R.id.point_layout)
	FrameLayout point_layout;
	@Bind(R.id.auto_viewpager)
	ViewPager auto_viewpager;

	/**
	 * The highlighted pager dot, drawn over the idle dots and slid by its left padding in
	 * onPageScrolled.
	 */
	private ImageView active_point;

	private List<Integer> viewsID;

	private PagerAdapter adapter;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * Seconds since the epoch, filled by getTime just before a result is stored; the calendar
	 * parts above are filled at the same moment.
	 */
	private long time;
	private Calendar calendar;

	@Bind(R.id.auto_bt_state)
	ImageView auto_bt_state;

	/**
	 * Created in onResume and released in onPause, so loads and plays only work while the page is
	 * in the foreground.
	 */
	private SoundPool soundPool;
	@Bind(R.id.bottom_point_one_layout)
	LinearLayout bottom_point_one_layout;
	@Bind(R.id.bottom_point_two_layout)
	LinearLayout bottom_point_two_layout;
	@Bind(R.id.bottom_three_iv)
	ImageView bottom_three_iv;
	@Bind(R.id.bottom_two_iv)
	ImageView bottom_two_iv;
	@Bind(R.id.tv_connect_status)
	TextView tv_connect_status;
	ProgressAnimation progressAnimation;
	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext and both resource fields are filled first because the dialogs, pager dots and
		// UI updaters called below read them.
		progressAnimation = new ProgressAnimation(mHandler);
		mInflater = getLayoutInflater();
		bloodPressInfo = new BloodPressInfo();
		mResources = getResources();
		mContext = this;
		mResource = getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_bluetooth_measure);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Binding must follow setContentView and come before the init calls, which all use bound
		// views.
		ButterKnife.bind(this);
		// initViewPager must run before initPointLayout, which sizes its dot row from the
		// adapter's page count (three).
		initViewPager();

		initBottomPoints();
		initPointLayout();
		checkIfSupportBLE();
		initBT();
		// 300000 ms is 5 minutes. After that the page shows a toast and closes. It is removed on
		// connect and in onDestroy.
		mHandler.postDelayed(potentialExit, 300000);
	}

	/**
	 * Either asks for Bluetooth to be enabled, continuing in onActivityResult, or starts
	 * connecting at once; both paths register the same GATT callback and device-found listener.
	 */
	private void initBT() {
		// 1.初始化蓝牙UUID(为过滤SCAN扫描到的蓝牙设备)
		BluetoothBLEManager.getInstance(mContext).setBtUUID(btUUID);
		// 2.检查手机是否支持蓝牙
		mBluetoothAdapter = BluetoothBLEManager.getInstance(mContext).getBluetoothAdapter();
		// A null adapter only shows the dialog: the exit button finishes the page, while the
		// confirm button just closes the dialog and leaves the page open.
		if (mBluetoothAdapter == null) {
			final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
			dialog.show();
			dialog.setMessage("您的手机不支持蓝牙，无法连接血压计！");
			dialog.bt_cancel.setText("退出测量");
			dialog.bt_confirm.setText("确定");
			dialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == dialog.bt_cancel) {
						dialog.dismiss();
						finish();
					} else if (v == dialog.bt_confirm) {
						dialog.dismiss();
					}
				}
			});
		}
		// 3.检查蓝牙是否已打开
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			bluetoothOriginalStatus = true;
			// 若没打开，则请求打开蓝牙，结果在onActivityResult处理
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// Reached when the adapter is enabled and also when it is null, because the check
			// above needs a non-null adapter before it requests enabling.
			bluetoothOriginalStatus = false;
			// 4.初始化扫描，连接设备并设置回调信道
			BluetoothBLEManager.getInstance(mContext).connect(true, btGATTCallBack);
			// When the manager reports a device found, the first row of step dots starts
			// animating.
			BluetoothBLEManager.getInstance(mContext).setBluetoothDeviceFindListener(new BluetoothBLEManager.BluetoothDeviceFindListener() {
				@Override
				public void onBluetoothDeviceFind() {
					progressAnimation.playAnimation(true, onePointTvs);
				}
			});
			// Step one (wear the cuff) is highlighted and the pager shows page 0.
			updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed, "佩戴臂带", 0);
		}

	}

	@Override
	protected void onResume() {
		// Six simultaneous streams on the music stream type.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		soundPool.release();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timed exit is cancelled first so it cannot fire after the page is gone, then the
		// GATT link is dropped.
		mHandler.removeCallbacks(potentialExit);
		BluetoothBLEManager.getInstance(mContext).disconnect();
		// 若原先没打开蓝牙，则关闭本页面打开的蓝牙
		if (bluetoothOriginalStatus) {
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
		}
		// Stops the step-dot animation that the connect callbacks started.
		progressAnimation.playAnimation(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling means no connection attempt is made and the page closes; accepting repeats
		// the else branch of initBT.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			Toast.makeText(mContext, "请允许打开蓝牙,否则无法测量！", Toast.LENGTH_LONG).show();
			updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_normal, "佩戴臂带", 0);
			finish();
		} else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			BluetoothBLEManager.getInstance(mContext).connect(true, btGATTCallBack);
			BluetoothBLEManager.getInstance(mContext).setBluetoothDeviceFindListener(new BluetoothBLEManager.BluetoothDeviceFindListener() {
				@Override
				public void onBluetoothDeviceFind() {
					progressAnimation.playAnimation(true, onePointTvs);
				}
			});
			updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed, "佩戴臂带", 0);
		}
	}

	/**
	 * true until the first intermediate frame after a connection arrives; onCharacteristicChanged
	 * uses it to stop the cuff's breathing animation once, and a disconnect sets it back to true.
	 */
	boolean first = true;

	@SuppressLint("NewApi")
	protected BluetoothGattCallback btGATTCallBack = new BluetoothGattCallback() {

		private StringBuilder measureResult;

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only logs the outcome; nothing waits on this callback, because the later GATT steps
			// are timed by delays instead.
			LogUtils.w(TAG, descriptor.getUuid() + ":" + (status == BluetoothGatt.GATT_SUCCESS ? "写入成功" : "写入失败"));
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// On connect: keep the gatt for the delayed tasks, cancel the five-minute exit, and
			// load a connected sound unless the user turned voice off; the sound plays once
			// loading completes, through onLoadComplete.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt = gatt;
				mHandler.removeCallbacks(potentialExit);
				if (!GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_close_voice")) {
					soundPool.load(mContext, R.raw.device_connected, 1);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_pressed, "血压计已连接",
								R.color.auto_text_pressed, 1);
						tv_connect_status.setText("已连接");
						progressAnimation.playAnimation(true, twoPointTvs);
					}
					
				});
				// Two seconds later the step view gives way to the measuring view: the big ring is
				// filled and a scale animation reverses every five seconds, with no end, until the
				// first intermediate frame clears it.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						one_layout.setVisibility(View.GONE);
						two_layout.setVisibility(View.VISIBLE);
						big_progress_bar.setProgress(1.0f);
						ScaleAnimation animationRotate = (ScaleAnimation)AnimationFactory.createAnimation(AnimationFactory.AnimationType.ScaleAnimation);
						animationRotate.setRepeatCount(-1);
						animationRotate.setRepeatMode(Animation.REVERSE);
						animationRotate.setDuration(5*1000);
						big_progress_bar.startAnimation(animationRotate);
					}
				}, 2*1000);
				
				LogUtils.w(TAG, "已连接到GATT server.");
				// discoverServices starts the asynchronous discovery that ends in
				// onServicesDiscovered; its boolean only says whether the request was started.
				LogUtils.w(TAG, "尝试开始进行服务扫描:" + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Steps two and three return to their idle look and the dots stop; first is reset
				// so the next session's first live frame clears the animation again.
				LogUtils.w(TAG, "已断开到GATT server的连接.");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_normal, "连接已断开", R.color.auto_text_normal, 0);
						updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_normal, "等待测量血压", R.color.auto_text_normal, 1);
						progressAnimation.playAnimation(false);
						tv_connect_status.setText("未连接");
					}
				});
				first = true;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If discovery fails, the page stays waiting and nothing is subscribed or read.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				UUID uuidBPS = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"); 
				BluetoothGattService bloodPressureService = gatt.getService(uuidBPS);
				UUID uuid_intermediate_cuff_pressure = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb"); 
				// Requires the device to expose this service with both characteristics.
				intermediateCuffPressure = bloodPressureService.getCharacteristic(uuid_intermediate_cuff_pressure);
				UUID uuid_blood_pressure_measurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb"); 
				bloodPressureMeasurement = bloodPressureService.getCharacteristic(uuid_blood_pressure_measurement);
				LogUtils.w(TAG, "压力值的特征值:" + intermediateCuffPressure + "\n结果值的特征值:" + bloodPressureMeasurement);

				// The final result is subscribed first, at once, with indications;
				// setCharacteristicNotification only routes callbacks locally, so the descriptor
				// write below is what turns them on at the cuff.
				LogUtils.w(TAG, (gatt.setCharacteristicNotification(bloodPressureMeasurement, true) ? "测量结果请求通知状态设置成功"
								: "测量结果请求通知状态设置失败"));
				BluetoothGattDescriptor descriptor1 = bloodPressureMeasurement.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				descriptor1.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				LogUtils.w(TAG, (gatt.writeDescriptor(descriptor1) ? "测量结果writeDescriptor成功" : "测量结果writeDescriptor失败"));
				
				// Android's GATT client runs one request at a time, so the live-pressure
				// subscription waits ten seconds and the battery read three seconds, keeping them
				// clear of this descriptor write and of each other.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtils.i(TAG, (mBluetoothGatt.setCharacteristicNotification(intermediateCuffPressure, true) ? "压力值请求通知设置成功" : "压力值请求通知设置失败"));
						BluetoothGattDescriptor descriptor = intermediateCuffPressure.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						LogUtils.i(TAG, (mBluetoothGatt.writeDescriptor(descriptor) ? "压力值结果writeDescriptor成功" : "压力值结果writeDescriptor失败"));
					}
				}, 10*1000);
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Step three lights up and the pager moves to page 2.
						updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_pressed, "开始测量血压", R.color.auto_text_pressed, 2);
					}
				});
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						UUID uuidBattery = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"); 
						BluetoothGattService batteryService = mBluetoothGatt.getService(uuidBattery);
						UUID uuidBatteryCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"); 
						BluetoothGattCharacteristic battery_characteristic = batteryService.getCharacteristic(uuidBatteryCharacteristic);
						// The value arrives later in onCharacteristicRead.
						mBluetoothGatt.readCharacteristic(battery_characteristic);
					}
				}, 3*1000);
				
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.w(TAG, "读取到了电量！");
				final byte[] data = characteristic.getValue();
				if (data != null && data.length > 0) {
				    StringBuilder batteryResult = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				    	batteryResult.append(String.format("%02X", byteChar));
				    }
				    LogUtils.w(TAG, "#########电量：" + Integer.parseInt(batteryResult.toString(), 16));
				    // Bytes are joined as two-digit hex, first byte most significant, and parsed
				    // back: the single byte 0x50 becomes "50" and then 80, which is above 75, so
				    // bucket 3 is sent. Levels over 75 give bucket 3, 51 to 75 give 2, 26 to 50
				    // give 1 and 1 to 25 give 0; a level of 0 sends nothing and the icon is left
				    // unchanged.
				    int batteryLevel = Integer.parseInt(batteryResult.toString(), 16);
				    if (batteryLevel > 75) {
				    	mHandler.obtainMessage(5, 3, 0).sendToTarget();
					} else if (batteryLevel >50) {
						mHandler.obtainMessage(5, 2, 0).sendToTarget();
					} else if (batteryLevel > 25) {
						mHandler.obtainMessage(5, 1, 0).sendToTarget();
					} else if (batteryLevel > 0) {
						mHandler.obtainMessage(5, 0, 0).sendToTarget();
					}
				}
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each frame becomes an uppercase hex string with two characters per byte, so byte n
			// sits at characters 2n to 2n+2 for every parser below.
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder measureResult = new StringBuilder(data.length);
				for (byte byteChar : data) {
					measureResult.append(String.format("%02X", byteChar));
				}
				LogUtils.w(TAG, measureResult.toString());
				// The first intermediate frame of a connection only stops the breathing animation;
				// every other frame, including the final result frame, goes to the live display.
				if (isIntermediateFrame(measureResult) && first) {
					LogUtils.i(TAG, "stop animation");
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							big_progress_bar.clearAnimation();
						}
					});
					first = false;
				}else{
					LogUtils.w(TAG, "执行压力界面更新！！！");
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// 实时血压
							final int parseInt = Integer.parseInt(measureResult.substring(2, 4), 16);
							// Byte 1 is shown as the live pressure and scaled over 255 for both
							// rings; for example 0x66 is 102 and fills 0.4 of each ring.
							big_progress_bar.setProgress((float)parseInt*1.0f/255.0f);
							small_progress_bar.setProgress((float)parseInt*1.0f/255.0f);
							tv_bloodpressure.setText(String.valueOf(parseInt));
						}
					});
				}
				// A non-intermediate frame is the finished reading: showMeasureResult decodes it
				// and closes the page.
				if (isIntermediateFrame(measureResult)) {
					return;
				} else {
					showMeasureResult(measureResult);
				}

			}
		}

		// Compares bytes 3 to 6 (characters 6 to 14) with a fixed pattern, so a frame needs at
		// least seven bytes or substring throws.
		private boolean isIntermediateFrame(StringBuilder measureResult) {
			return measureResult.substring(6, 14).equals("FF07FF07");
		}

		private void showMeasureResult(StringBuilder measureResult) {
			// getTime runs first so that time holds the moment the result arrived.
			getTime();
			memberId = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
			// 1） 用户ID：memberId
			bloodPressInfo.user_id = memberId;
			// 2) 数据来源
			bloodPressInfo.data_type = "1";
			// 3）设备序列号：空
			bloodPressInfo.device_no = "";

			// 4）最大收缩压 mmhg
			int maxpresure = parseMaxPresureFromFrame(measureResult);
			bloodPressInfo.high_press = maxpresure + "";
			// 5）最小舒张压 mmhg
			int minpresure = parseMinPresureFromFrame(measureResult);
			bloodPressInfo.low_press = minpresure + "";

			// 6）心率
			int rate = parseRateFromFrame(measureResult);
			bloodPressInfo.heart_rate = rate + "";

			// 7) 时间戳
			bloodPressInfo.time = time + "";

			// 8）结果等级
			bloodPressInfo.level = parse(minpresure, maxpresure) + "";

			// 下面是UI的更新以及其他业务
			Intent intent = new Intent(mContext, YuYueBluetoothMeasureResult.class);
			// BloodPressInfo travels as an intent extra; the device-id extra is a fixed prefix
			// followed by the cuff's MAC address.
			intent.putExtra("bpInfo", bloodPressInfo);
			String macAddr = BluetoothBLEManager.getInstance(mContext).getBluetoothDevice().getAddress();
			intent.putExtra("macAddr", macAddr);
			intent.putExtra("dev_reg_id", "00020001000202" + macAddr);
			startActivity(intent);
			// Finishing also leads to onDestroy, which disconnects and may switch Bluetooth off.
			YuYueBluetoothMeasureActivity.this.finish();
		}

		// Pulse sits in bytes 14 and 15, low byte first, so the result frame must be at least
		// sixteen bytes long; the bytes 0x48, 0x00 give 0*256 + 72 = 72.
		private int parseRateFromFrame(StringBuilder measureResult) {
			final String substringRateL = measureResult.substring(28, 30);
			final int rate_L = Integer.parseInt(substringRateL, 16);

			final String substringRateH = measureResult.substring(30, 32);
			final int rate_H = Integer.parseInt(substringRateH, 16);

			final int rate = rate_H * 16 * 16 + rate_L;
			return rate;
		}

		// Low pressure comes from bytes 3 and 4, low byte first: the bytes 0x50, 0x00 give 80.
		private int parseMinPresureFromFrame(StringBuilder measureResult) {
			final String substringMinPresL = measureResult.substring(6, 8);
			final int minPres_L = Integer.parseInt(substringMinPresL, 16);

			final String substringMinPresH = measureResult.substring(8, 10);
			final int minPres_H = Integer.parseInt(substringMinPresH, 16);

			final int minPres = minPres_H * 16 * 16 + minPres_L;
			return minPres;
		}

		// High pressure comes from bytes 1 and 2, low byte first: the bytes 0x78, 0x00 give 0*256
		// + 120 = 120; byte 1 is also the value the live display shows.
		private int parseMaxPresureFromFrame(StringBuilder measureResult) {
			final String substringMaxPresL = measureResult.substring(2, 4);
			final int maxPres_L = Integer.parseInt(substringMaxPresL, 16);

			final String substringMaxPresH = measureResult.substring(4, 6);
			final int maxPres_H = Integer.parseInt(substringMaxPresH, 16);

			final int maxPres = maxPres_H * 16 * 16 + maxPres_L;
			return maxPres;
		}
	};

	/**
	 * Each pressure is bucketed on its own and the larger code wins; code 4 marks the low range on
	 * either side. For 135/82 the high side gives 3 and the low side 2, so the result is 3; for
	 * 118/95 it is max(1, 5) = 5.
	 */
	private int parse(int low_press, int high_press) {
		int high_level, low_level;
		// 收缩压
		if (high_press < 90) {
			// 低血压
			high_level = 4;
		} else if (high_press >= 90 && high_press < 120) {
			high_level = 1;
		} else if (high_press >= 120 && high_press < 130) {
			high_level = 2;
		} else if (high_press >= 130 && high_press < 140) {
			high_level = 3;
		} else if (high_press >= 140 && high_press < 160) {
			high_level = 5;
		} else if (high_press >= 160 && high_press < 180) {
			high_level = 6;
		} else {
			high_level = 7;
		}
		// 舒张压
		if (low_press < 60) {
			// 低血压
			low_level = 4;
		} else if (low_press >= 60 && low_press < 80) {
			low_level = 1;
		} else if (low_press >= 80 && low_press < 85) {
			low_level = 2;
		} else if (low_press >= 85 && low_press < 90) {
			low_level = 3;
		} else if (low_press >= 90 && low_press < 100) {
			low_level = 5;
		} else if (low_press >= 100 && low_press < 110) {
			low_level = 6;
		} else {
			low_level = 7;
		}

		return high_level > low_level ? high_level : low_level;
	}

	private void getTime() {
		// time holds whole seconds: 1,234,567 ms gives 1234 s.
		calendar = Calendar.getInstance();
		// 时间戳
		time = calendar.getTimeInMillis() / 1000;
		// 年份
		year = calendar.get(Calendar.YEAR);
		// 月份(1-12月)
		month = calendar.get(Calendar.MONTH) + 1;
		// 日期
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// 小时
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 分钟
		minute = calendar.get(Calendar.MINUTE);
	}
	/**
	 * Three dots each for step one and step two; the arrays are passed to progressAnimation so it
	 * can animate the row of the current step.
	 */
	private ImageView[] onePointTvs = new ImageView[3];
	private ImageView[] twoPointTvs = new ImageView[3];

	/**
	 * Must run after binding; each dot gets a 12-pixel left margin inside its bound row.
	 */
	private void initBottomPoints() {

		for (int i = 0; i < onePointTvs.length; i++) {
			onePointTvs[i] = new ImageView(this);
			onePointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(12, 0, 0, 0);
			onePointTvs[i].setLayoutParams(pointIvParams);
			bottom_point_one_layout.addView(onePointTvs[i]);
		}

		for (int i = 0; i < twoPointTvs.length; i++) {
			twoPointTvs[i] = new ImageView(this);
			twoPointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(12, 0, 0, 0);
			twoPointTvs[i].setLayoutParams(pointIvParams);
			bottom_point_two_layout.addView(twoPointTvs[i]);
		}
	}

	/**
	 * 检查手机是否支持BLE4.0
	 */
	private void checkIfSupportBLE() {
		// Only warns: the confirm button leaves the page open, and initBT still runs right
		// afterwards because the dialog does not block.
		if (!BluetoothBLEManager.getInstance(mContext).isSupportBLE()) {
			final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
			dialog.show();
			dialog.setMessage("您的手机不支持蓝牙4.0，无法连接血压计！");
			dialog.bt_cancel.setText("退出测量");
			dialog.bt_confirm.setText("确定");
			dialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == dialog.bt_cancel) {
						dialog.dismiss();
						finish();
					} else if (v == dialog.bt_confirm) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private void initPointLayout() {
		// 初始化端点图形
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(mContext);
			point.setImageDrawable(mResource.getDrawable(R.drawable.yuyue_bluetooth_measure_point_normal));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			point.setLayoutParams(layoutParams);
			point.setPadding(mResource.getDimensionPixelSize(R.dimen.viewpager_point_interval)*i, 0, 0, 0);
			point_layout.addView(point);
		}
		// 初始化活动端点图形
		active_point = new ImageView(mContext);
		active_point.setImageDrawable(mResource.getDrawable(R.drawable.yuyue_bluetooth_measure_point_pressed));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		active_point.setLayoutParams(layoutParams);
		point_layout.addView(active_point);

	}

	private void initViewPager() {
		viewsID = new ArrayList<Integer>();
		viewsID.add(R.drawable.auto_measure_yuyue_bluetooth_1);
		viewsID.add(R.drawable.auto_measure_yuyue_bluetooth_2);
		viewsID.add(R.drawable.auto_measure_yuyue_bluetooth_3);

		adapter = new YuYueBluetoothViewPagerAdapter(this, viewsID);

		auto_viewpager.setAdapter(adapter);
		auto_viewpager.setOffscreenPageLimit(1);
		auto_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The padding follows the scroll: with a 20 px interval, position 1 and offset 0.5
				// put the active dot at 30 px, halfway between the second and third idle dots.
				active_point.setPadding((int)(mResource.getDimension(R.dimen.viewpager_point_interval)*(position + positionOffset)), 0, 0, 0);
				active_point.requestLayout();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@OnClick({ R.id.back_ib, R.id.device_switch_ib })
	public void onClick(View v) {
		// Both ids are wired by the binder; the device-switch case opens the switch screen and
		// closes this page, whose onDestroy then disconnects.
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.device_switch_ib:
			startActivity(new Intent(this, DeviceSwitchActivity.class));
			this.finish();
		default:
			break;
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Routes the loaded sample id through message 7 so that mHandler starts playback.
		mHandler.obtainMessage(7, sampleId, 0).sendToTarget();
	}

	/**
	 * 长时间未连接到血压计时退出
	 */
	private Runnable potentialExit = new Runnable() {
		@Override
		public void run() {
			// Runs only if no connection arrives within five minutes of onCreate; connecting or
			// destroying the page removes it.
			ToastUtils.showToast(mContext, "未连接到血压计，已退出！", ToastUtils.ToastTime.LENGTH_LONG);
			finish();
		}
	};
	/**
	 * 更新UI:等待连接
	 */
	protected void updateUI_waitingForConnect(int ResBK, String text, int ResColor, int page) {
		// Sets the step-two icon, text and colour and moves the pager; callers pass page 1 when
		// connected and page 0 on disconnect.
		bottom_two_iv.setBackgroundResource(ResBK);
		bottom_two_tv.setText(text);
		bottom_two_tv.setTextColor(mResources.getColor(ResColor));
		auto_viewpager.setCurrentItem(page);
	}
	private void updateUI_beginMeasure(int autoStartPressed, String text,
			int textColor, int pageNu) {
		// Same for step three; callers pass page 2 when services are found and page 1 on
		// disconnect.
		bottom_three_iv.setBackgroundResource(autoStartPressed);
		bottom_three_tv.setText(text);
		bottom_three_tv.setTextColor(mResources.getColor(textColor));
		auto_viewpager.setCurrentItem(pageNu);
	}

	private void updateUI_BluetoothState(int bgpic, String txt, int pageNu) {
		// Step one takes no colour; only its icon, text and the pager page change.
		auto_bt_state.setBackgroundResource(bgpic);
		bottom_one_tv.setText(txt);
		auto_viewpager.setCurrentItem(pageNu);
	}
}
