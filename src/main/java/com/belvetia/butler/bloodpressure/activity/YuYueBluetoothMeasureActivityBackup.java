/*
 * Drives one blood pressure measurement over Bluetooth Low Energy. onCreate builds the guide pager
 * and dot rows and checks BLE support. It then either asks the user to turn Bluetooth on or
 * connects through the BluetoothBLEManagerLight singleton with btGATTCallBack. That callback runs
 * off the main thread and passes every view change to mHandler, which also shows battery levels
 * (message 5) and plays loaded sounds (message 7). After connecting, it subscribes to the
 * measurement and cuff characteristics and animates live pressure. On the first non-intermediate
 * frame it builds a BloodPressInfo, opens YuYueBluetoothMeasureResult and finishes. A delayed
 * potentialExit closes the screen if no connection comes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.ViewGroup;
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
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManagerLight;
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
 * activity_yuyue_bluetooth_measure
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class YuYueBluetoothMeasureActivityBackup extends BaseActivity implements SoundPool.OnLoadCompleteListener {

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
    @Bind(R.id.bottom_two_iv)
    ImageView bottom_two_iv;
    @Bind(R.id.bottom_two_tv)
    TextView bottom_two_tv;
    @Bind(R.id.back_ib)
    ImageButton back_ib;
    @Bind(R.id.bottom_three_tv)
    TextView bottom_three_tv;
    @Bind(R.id.device_switch_ib)
    ImageButton device_switch_ib;
    /**
     * Its current page marks the step being shown; the three updateUI_ methods turn it to page 0,
     * 1 or 2.
     */
    @Bind(R.id.auto_viewpager)
    ViewPager auto_viewpager;
    @Bind(R.id.auto_bt_state)
    ImageView auto_bt_state;
    @Bind(R.id.bottom_one_tv)
    TextView bottom_one_tv;
    @Bind(R.id.point_layout)
    FrameLayout point_layout;
    @Bind(R.id.bottom_three_iv)
    ImageView bottom_three_iv;
    /**
     * Holds the three dots of onePointTvs, which are handed to progressAnimation when a device is
     * found. The next layout holds twoPointTvs, used on connect.
     */
    @Bind(R.id.bottom_point_one_layout)
    LinearLayout bottom_point_one_layout;
    @Bind(R.id.bottom_point_two_layout)
    LinearLayout bottom_point_two_layout;
    @Bind(R.id.tv_connect_status)
    TextView tv_connect_status;


    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in onConnectionStateChange on connect. The delayed runnables posted from
     * onServicesDiscovered use this field rather than their gatt argument, so they depend on a
     * connect having happened first.
     */
    private BluetoothGatt mBluetoothGatt;
    private PagerAdapter adapter;
    /**
     * One instance for the whole screen, filled field by field in showMeasureResult and sent to
     * the result screen as an extra.
     */
    private BloodPressInfo bloodPressInfo;
    private List<Integer> viewsID;
    private ImageView active_point;
    /**
     * Both characteristics are looked up in onServicesDiscovered. intermediateCuffPressure is used
     * again 10 seconds later from the deferred runnable.
     */
    private BluetoothGattCharacteristic bloodPressureMeasurement;
    private BluetoothGattCharacteristic intermediateCuffPressure;
    private Calendar calendar;
    /**
     * Measurement time in whole seconds since the epoch, set by getTime just before the result is
     * built.
     */
    private long time;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    Context mContext;
    LayoutInflater mInflater;
    Resources mResource;
    Resources mResources;
    /**
     * Recreated in every onResume and released in every onPause, so sounds loaded on connection go
     * into the pool of the current resumed period.
     */
    private SoundPool soundPool;
    private String memberId;
    /**
     * Passed to the manager before connecting; it is the same value as the service UUID looked up
     * in onServicesDiscovered.
     */
    private String btUUID = "00001810-0000-1000-8000-00805f9b34fb";
    protected String TAG = "YuYueBluetoothMeasureActivity";

    /**
     * Request code that onActivityResult matches to the enable-Bluetooth prompt started in initBT.
     */
    private int REQUEST_ENABLE_BT = 1;
    /**
     * Gets a dot array to animate, or false to stop. It starts on device found and on connect, and
     * stops on disconnect and in onDestroy.
     */
    ProgressAnimation progressAnimation;

    /**
     * Created on the main thread while the activity is built, so handleMessage and every posted
     * Runnable run there. The GATT callbacks run on a Bluetooth thread and route all view work
     * through it. what 5 carries a battery bucket in arg1; what 7 carries a SoundPool sample id.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // arg1 is the bucket chosen in onCharacteristicRead: 3 above 75, 2 above 50, 1
                    // above 25, 0 above 0. Any other value leaves the icon as it is.
                    switch (msg.arg1) {
                        case 0:
                            iv_battery.setImageResource(R.drawable.battery_0);
                            break;
                        // Only bucket 1 opens the low-battery dialog; bucket 0 just changes the
                        // icon.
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
                    // Plays the sample once at full left and right volume, priority 16, no loop,
                    // normal rate.
                    soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set to true when Bluetooth was off and the enable prompt was shown, and to false when it was
     * already on.
     */
    private boolean bluetoothOriginalStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps before super.onCreate only need the inflater and getResources. mContext is
        // assigned here before any listener or dialog below reads it.
        progressAnimation = new ProgressAnimation(mHandler);
        mInflater=getLayoutInflater();
        bloodPressInfo=new BloodPressInfo();

        mResources = getResources();
        mContext = this;
        mResource = getResources();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue_bluetooth_measure);
        // Order matters. Views must be bound before the init methods touch them. initViewPager
        // must run before initPointLayout, which reads adapter.getCount. initPointLayout creates
        // active_point, which the pager's scroll listener moves.
        ButterKnife.bind(this);
        initViewPager();
        initBottomPoints();
        initPointLayout();
        checkIfSupportBLE();
        // initBT throws NullPointerException when the manager returns no adapter, which ends
        // onCreate before the exit timer below is posted.
        initBT();
        // Closes the screen 300000 ms (5 minutes) after creation. Connecting or onDestroy removes
        // this callback.
        mHandler.postDelayed(potentialExit,300000);
    }

    /**
     * Sets the service UUID on the manager, then branches on whether Bluetooth is on. If it is
     * off, it starts the system enable prompt and continues in onActivityResult. If it is on, it
     * registers the device-found listener, connects at once with btGATTCallBack and shows step 0.
     */
    private void initBT(){
        BluetoothBLEManagerLight.getInstance(mContext).setBtUUID(btUUID);
        mBluetoothAdapter = BluetoothBLEManagerLight.getInstance(mContext).getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            throw new NullPointerException("未获取到蓝牙适配器，此设备可能不支持蓝牙！");
        }
        if (!mBluetoothAdapter.isEnabled()) {
            bluetoothOriginalStatus = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        else{
            bluetoothOriginalStatus = false;
            BluetoothBLEManagerLight.getInstance(mContext).setBluetoothDeviceFindListener(new BluetoothBLEManagerLight.BluetoothDeviceFindListener() {
                @Override
                public void onBluetoothDeviceFind() {
                    // When a device is found, the three dots of the first step start animating.
                    progressAnimation.playAnimation(true,onePointTvs);
                }
            });
            BluetoothBLEManagerLight.getInstance(mContext).connect(btGATTCallBack);
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed,"佩戴臂带",0);
        }
    }

    @Override
    protected void onResume() {
        // Up to 6 simultaneous streams on the music stream. onLoadComplete is registered so that a
        // sound plays as soon as its load finishes.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the creation in onResume, so no pool outlives the visible period.
        soundPool.release();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the 5-minute exit so it cannot call finish on a destroyed screen, then drops the
        // BLE link. The dot animation is stopped below.
        mHandler.removeCallbacks(potentialExit);
        BluetoothBLEManagerLight.getInstance(mContext).disconnect();

        if(bluetoothOriginalStatus && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() ){
        }
        progressAnimation.playAnimation(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_ENABLE_BT results are handled. Refusal shows a toast and closes the screen.
        // Approval runs the same listener, connect and step-0 update as the enabled branch of
        // initBT.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(mContext,"请允许打开蓝牙,否则无法测量！",Toast.LENGTH_LONG).show();
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_normal,"佩戴臂带",0);
            finish();
        }
        else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            BluetoothBLEManagerLight.getInstance(mContext).setBluetoothDeviceFindListener(new BluetoothBLEManagerLight.BluetoothDeviceFindListener() {
                @Override
                public void onBluetoothDeviceFind() {
                    progressAnimation.playAnimation(true,onePointTvs);
                }
            });
            BluetoothBLEManagerLight.getInstance(mContext).connect(btGATTCallBack);
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed,"佩戴臂带",0);
        }
    }

    protected BluetoothGattCallback btGATTCallBack = new BluetoothGattCallback() {
        private StringBuilder measureResult;

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtils.w(TAG, descriptor.getUuid() + ":" + (status == BluetoothGatt.GATT_SUCCESS ? "写入成功" : "写入失败"));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect it cancels the exit timer, keeps the gatt for the deferred runnables and
            // loads the connected sound unless voice is turned off. It shows step 1 at once. 2000
            // ms later it switches from one_layout to two_layout with a pulsing progress ring.
            if (newState == BluetoothProfile.STATE_CONNECTED ) {
                mHandler.removeCallbacks(potentialExit);
                mBluetoothGatt = gatt;
                // A true key_is_close_voice means silent. The sound plays from onLoadComplete once
                // loading ends, not here.
                if(!GlobalValueManager.getInstance(mContext).getBoolean(mContext,"key_is_close_voice")){
                    soundPool.load(mContext, R.raw.device_connected, 1);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_pressed,"血压计已连接",R.color.auto_text_pressed,1);
                    }
                });

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        one_layout.setVisibility(View.GONE);
                        two_layout.setVisibility(View.VISIBLE);
                        big_progress_bar.setProgress(1);
                        // Repeats forever, reversing each 5000 ms cycle, until the first
                        // intermediate frame clears it in onCharacteristicChanged.
                        ScaleAnimation animationRotate = (ScaleAnimation) AnimationFactory.createAnimation(AnimationFactory.AnimationType.ScaleAnimation);
                        animationRotate.setRepeatCount(ValueAnimator.INFINITE);
                        animationRotate.setRepeatMode(ValueAnimator.REVERSE);
                        animationRotate.setDuration(5000);
                        big_progress_bar.startAnimation(animationRotate);

                        tv_connect_status.setText("已连接");
                    }
                }, 2000);

                progressAnimation.playAnimation(true,twoPointTvs);

                LogUtils.w(TAG, "已连接到GATT server.");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the step icons revert and the dot animation stops. first is reset
                // so that the next connection's first intermediate frame stops the ring again.
                LogUtils.w(TAG, "已断开到GATT server的连接.");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_normal,"连接已断开",R.color.auto_text_normal,0);
                        updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_normal,"等待测量血压",R.color.auto_text_normal,1);

                        tv_connect_status.setText("未连接");
                    }
                });

                progressAnimation.playAnimation(false);
                first = true;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery status leaves the characteristics unset and makes no
            // subscription. Both characteristics must exist in the uuidBPS service; otherwise
            // getService or getCharacteristic returns null and the calls below throw.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                UUID uuidBPS = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
                BluetoothGattService bloodPressureService = gatt.getService(uuidBPS);
                UUID uuid_intermediate_cuff_pressure = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb");
                intermediateCuffPressure = bloodPressureService.getCharacteristic(uuid_intermediate_cuff_pressure);
                UUID uuid_blood_pressure_measurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
                bloodPressureMeasurement = bloodPressureService.getCharacteristic(uuid_blood_pressure_measurement);

                LogUtils.w(TAG, "压力值的特征值:" + intermediateCuffPressure + "\n结果值的特征值:" + bloodPressureMeasurement);

                // Enables local delivery, then writes ENABLE_INDICATION_VALUE to the 0x2902 client
                // configuration descriptor so the device sends final results as indications.
                boolean bpm1 = gatt.setCharacteristicNotification(bloodPressureMeasurement, true);
                String mString_bpm1 = bpm1 ? "测量结果请求通知状态设置成功" : "测量结果请求通知状态设置失败";
                LogUtils.w(TAG, mString_bpm1);

                BluetoothGattDescriptor descriptor1 = bloodPressureMeasurement.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor1.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                boolean b1 = gatt.writeDescriptor(descriptor1);

                String mString_b1 = b1 ? "测量结果writeDescriptor成功" : "测量结果writeDescriptor失败";
                LogUtils.w(TAG, mString_b1);

                // Android's GATT client runs one operation at a time. So the cuff pressure
                // subscription, which uses notifications rather than indications, is deferred by
                // 10000 ms instead of being written while the first descriptor write may still be
                // pending.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean bpm2 = mBluetoothGatt.setCharacteristicNotification(intermediateCuffPressure , true);
                        String mString_bpm2 = bpm2 ? "压力值请求通知设置成功" : "压力值请求通知设置失败";
                        LogUtils.i(TAG, mString_bpm2);

                        BluetoothGattDescriptor descriptor2 = intermediateCuffPressure.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean b2 = mBluetoothGatt.writeDescriptor(descriptor2);
                        String mString_b2 = b2 ? "压力值结果writeDescriptor成功" : "压力值结果writeDescriptor失败";
                        LogUtils.i(TAG, mString_b2);
                    }
                }, 10000);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_pressed,"开始测量血压",R.color.auto_text_pressed,2);
                    }
                });

                // Battery level is read 3000 ms after discovery, and its value arrives in
                // onCharacteristicRead. The device must offer the battery service, or getService
                // returns null and this runnable throws.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UUID uuidBattery = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
                        BluetoothGattService batteryService = mBluetoothGatt.getService(uuidBattery);
                        UUID uuidBatteryCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
                        BluetoothGattCharacteristic battery_characteristic = batteryService.getCharacteristic(uuidBatteryCharacteristic);
                        mBluetoothGatt.readCharacteristic(battery_characteristic);
                    }
                }, 3000);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.w(TAG,"读取到了电量！");

                // Each byte becomes two upper-case hex digits, and the whole string is read back
                // as one big-endian number. For a single byte 0x50 the text is "50" and the level
                // is 80.
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder batteryResult = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        batteryResult.append(String.format("%02X", byteChar));

                    LogUtils.w(TAG, "#########电量："+Integer.parseInt(batteryResult.toString(),16));

                    int batteryLevel = Integer.parseInt(batteryResult.toString(),16);
                    // Worked buckets: 80 gives arg1 3, 60 gives 2, 30 gives 1 plus the warning
                    // dialog, and 10 gives 0. A level of 0 sends nothing, so the icon stays
                    // unchanged.
                    if(batteryLevel > 75){
                        mHandler.obtainMessage(5, 3, 0).sendToTarget();
                    }
                    else if(batteryLevel > 50){
                        mHandler.obtainMessage(5, 2, 0).sendToTarget();
                    }
                    else if(batteryLevel > 25){
                        mHandler.obtainMessage(5, 1, 0).sendToTarget();
                    }
                    else if(batteryLevel > 0){
                        mHandler.obtainMessage(5, 0, 0).sendToTarget();
                    }
                }
            }

        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Frames are hex-encoded as in onCharacteristicRead, so byte n sits at characters 2n
            // to 2n+2. Every index used below counts in these characters.
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder measureResult = new StringBuilder(data.length);

                for (byte byteChar : data)
                    measureResult.append(String.format("%02X", byteChar));


                LogUtils.w(TAG, measureResult.toString());

                // The first intermediate frame after a connection only stops the pulsing ring and
                // updates no numbers. Later intermediate frames, and any final frame, take the
                // else branch.
                if(isIntermediateFrame(measureResult) && first){
                    LogUtils.i(TAG,"stop animation");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            big_progress_bar.clearAnimation();
                        }
                    });

                    first = false;
                }
                else{
                    LogUtils.w(TAG,"执行压力界面更新！！！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Byte 1 (characters 2 to 4) is the displayed pressure, shown as a
                            // fraction of 255 on both rings. For example, 0x78 gives 120 and a
                            // progress of 120/255, about 0.47. measureResult is final and not
                            // changed afterwards, so reading it later on the main thread sees the
                            // same text.
                            int parseInt = Integer.parseInt(measureResult.substring(2, 4), 16);
                            big_progress_bar.setProgress(parseInt*1.0f/255);
                            small_progress_bar.setProgress(parseInt*1.0f/255);
                            tv_bloodpressure.setText(String.valueOf(parseInt));
                        }
                    });
                }

                // Any frame that is not intermediate is taken as the result. It has already gone
                // through the display branch above.
                if(!isIntermediateFrame(measureResult)){
                    showMeasureResult(measureResult);
                }
            }


        }

        // Characters 6 to 14 are bytes 3 to 6. The frame must hold at least 7 bytes, or substring
        // throws StringIndexOutOfBoundsException.
        private boolean isIntermediateFrame(StringBuilder measureResult){
            return measureResult.substring(6,14).equals("FF07FF07");
        }

        // Runs on the Bluetooth thread. It stamps the time and copies the user id, the three
        // parsed values and the derived level into bloodPressInfo. It then starts the result
        // screen with that object, the device MAC address and an id made of a fixed prefix plus
        // that address, and finishes this screen.
        private void showMeasureResult(StringBuilder measureResult){
            getTime();
            memberId = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
            bloodPressInfo.user_id=memberId;
            bloodPressInfo.data_type="1";

            bloodPressInfo.device_no = "";
            int maxpresure = parseMaxPresureFromFrame(measureResult);
            bloodPressInfo.high_press=""+maxpresure;
            int minpresure = parseMinPresureFromFrame(measureResult);
            bloodPressInfo.low_press=""+minpresure;
            int rate = parseRateFromFrame(measureResult);
            bloodPressInfo.heart_rate=""+rate;
            bloodPressInfo.time=""+time;
            // parse takes the low value first, so minpresure goes before maxpresure.
            bloodPressInfo.level=""+parse(minpresure,maxpresure);

            Intent intent = new Intent(mContext,YuYueBluetoothMeasureResult.class);
            intent.putExtra("bpInfo",bloodPressInfo);
            String macAddr = BluetoothBLEManagerLight.getInstance(mContext).getBluetoothDevice().getAddress();
            intent.putExtra("macAddr", macAddr);
            intent.putExtra("dev_reg_id", "00020001000202" + macAddr);

            startActivity(intent);
            finish();
        }

        // Heart rate is the little-endian 16-bit value in bytes 14 and 15 (characters 28 to 32),
        // so the frame must hold at least 16 bytes. For example, "4800" gives 0x48 + 0x00 * 256 =
        // 72.
        private int parseRateFromFrame(StringBuilder measureResult) {
            String substringL = measureResult.substring(28, 30);
            int parse1 = Integer.parseInt(substringL, 16);
            String substringH = measureResult.substring(30, 32);
            int parse2 = Integer.parseInt(substringH, 16);
            return parse2 * 16 * 16 + parse1;
        }

        // Low pressure comes from bytes 3 and 4, low byte first; "5000" gives 80.
        private int parseMinPresureFromFrame(StringBuilder measureResult) {
            String substringL = measureResult.substring(6, 8);
            int parse1 = Integer.parseInt(substringL, 16);
            String substringH = measureResult.substring(8, 10);
            int parse2 = Integer.parseInt(substringH, 16);
            return parse2 * 16 * 16 + parse1;
        }

        // High pressure comes from bytes 1 and 2, low byte first. "7800" gives 120, and "2C01"
        // gives 44 + 256 = 300.
        private int parseMaxPresureFromFrame(StringBuilder measureResult) {
            String substringL = measureResult.substring(2, 4);
            int parse1 = Integer.parseInt(substringL, 16);
            String substringH = measureResult.substring(4, 6);
            int parse2 = Integer.parseInt(substringH, 16);
            return parse2 * 16 * 16 + parse1;
        }
    };

    /**
     * 根据最大压和最小压来判断水平级别
     *
     * @param low_press
     * @param high_press
     */
    private int parse(int low_press, int high_press) {
        // Each pressure gets a level. Below the lowest band it is 4; rising bands give 1, 2, 3,
        // then 5, 6, 7. The result is the larger of the two levels, so a low reading (4) outranks
        // levels 1 to 3 but not 5 to 7.
        int high_level = 0;
        int low_level = 0;

        if (high_press < 90) {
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

        if (low_press < 60) {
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
        // Examples: high 135 gives 3 and low 82 gives 2, so the result is 3. High 85 gives 4 and
        // low 70 gives 1, so the result is 4. High 150 gives 5 and low 55 gives 4, so the result
        // is 5.
        return high_level > low_level ? high_level : low_level;
    }


    private void getTime() {
        calendar = Calendar.getInstance();

        time = calendar.getTimeInMillis()/1000;
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Three dots per step, created in initBottomPoints and passed to
     * progressAnimation.playAnimation.
     */
    private ImageView[] onePointTvs = new ImageView[3];
    private ImageView[] twoPointTvs = new ImageView[3];

    /**
     * Builds both dot rows with the same pressed image and a 12 px left margin for each dot. It
     * must run after binding because it adds to the bound layouts.
     */
    private void initBottomPoints() {
        for (int i = 0; i < 3; i++) {
            onePointTvs[i] = new ImageView(this);
            onePointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
            LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pointIvParams.setMargins(12, 0, 0, 0);
            onePointTvs[i].setLayoutParams(pointIvParams);
            bottom_point_one_layout.addView(onePointTvs[i]);
        }

        for (int i = 0; i < 3; i++) {
            twoPointTvs[i] = new ImageView(this);
            twoPointTvs[i].setImageResource(R.drawable.auto_bottom_poiint_pressed);
            LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pointIvParams.setMargins(12, 0, 0, 0);
            twoPointTvs[i].setLayoutParams(pointIvParams);
            bottom_point_two_layout.addView(twoPointTvs[i]);
        }
    }


    /**
     * When BLE is unsupported, it shows a two-button dialog: cancel closes the screen, and confirm
     * only dismisses the dialog. The dialog does not block, so onCreate goes on to initBT either
     * way.
     */
    private void checkIfSupportBLE() {
        if (!BluetoothBLEManagerLight.getInstance(mContext).isSupportBLE()) {
            final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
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
            dialog.show();
        }
    }

    /**
     * Stacks one normal dot per pager page inside the FrameLayout, each shifted right by i times
     * viewpager_point_interval through left padding. It then adds active_point last, so that dot
     * draws on top at offset 0.
     */
    private void initPointLayout() {
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(mContext);
            point.setImageDrawable(mResource.getDrawable(R.drawable.yuyue_bluetooth_measure_point_normal));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            point.setLayoutParams(layoutParams);

            // With an interval of, say, 20 px, the three dots sit at 0, 20 and 40 px.
            point.setPadding(i * mResource.getDimensionPixelSize(R.dimen.viewpager_point_interval), 0, 0, 0);
            point_layout.addView(point);
        }
        active_point = new ImageView(mContext);
        active_point.setImageDrawable(mResource.getDrawable(R.drawable.yuyue_bluetooth_measure_point_pressed));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        active_point.setLayoutParams(layoutParams);
        point_layout.addView(active_point);
    }

    /**
     * Three guide images, one per measuring step, feed the adapter. The updateUI_ methods pick
     * pages 0 to 2 of it.
     */
    private void initViewPager() {
        viewsID = new ArrayList<>();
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
                   // Moves the highlighted dot by (position + positionOffset) intervals. Halfway
                   // from page 0 to page 1 with a 20 px interval gives 10 px, so the dot glides
                   // between the fixed dots.
                   active_point.setPadding((int) ((position + positionOffset) * mResource.getDimension(R.dimen.viewpager_point_interval)), 0, 0, 0);
                   active_point.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reached through the ViewBinder's debouncing listeners for the two bound buttons. Switching
     * device opens DeviceSwitchActivity and closes this screen.
     */
    @OnClick({R.id.back_ib, R.id.device_switch_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.device_switch_ib:
                startActivity(new Intent(this, DeviceSwitchActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Called by SoundPool when a load ends. The sample id goes to handler message 7, which
        // plays it on the main thread. The load status is not checked.
        mHandler.obtainMessage(7, sampleId, 0).sendToTarget();
    }

    /**
     * Sets the third step's icon, label and colour and turns the pager to pageNu. Because it
     * touches views, the GATT callback calls it only through mHandler.
     */
    private void updateUI_beginMeasure(int autoStartPressed, String text, int textColor, int pageNu) {
        bottom_three_iv.setBackgroundResource(autoStartPressed);
        bottom_three_tv.setText(text);
        bottom_three_tv.setTextColor(mResources.getColor(textColor));
        auto_viewpager.setCurrentItem(pageNu);
    }

    /**
     * Same pattern for the second step: icon, label, colour and pager page. Connect and disconnect
     * both post it.
     */
    protected void updateUI_waitingForConnect(int ResBK,String text,int ResColor,int page){
        bottom_two_iv.setBackgroundResource(ResBK);
        bottom_two_tv.setText(text);
        bottom_two_tv.setTextColor(mResources.getColor(ResColor));
        auto_viewpager.setCurrentItem(page);
    }

    /**
     * Indicator for the first step; unlike the other two updaters, it leaves the text colour
     * alone.
     */
    private void updateUI_BluetoothState(int bgpic,String txt,int pageNu){
        auto_bt_state.setBackgroundResource(bgpic);
        bottom_one_tv.setText(txt);
        auto_viewpager.setCurrentItem(pageNu);
    }



    /**
     * Stays true until the first intermediate frame of a connection stops the ring, and is reset
     * to true on disconnect.
     */
    boolean first = true;
    /**
     * Posted 300000 ms after onCreate and cancelled on connect and in onDestroy. If it runs, it
     * shows a toast and finishes the screen.
     */
    private Runnable potentialExit=new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToast(mContext,"未连接到血压计，已退出！", ToastUtils.ToastTime.LENGTH_LONG);
            YuYueBluetoothMeasureActivityBackup.this.finish();
        }
    };
}
