/*
 * Runs a blood-pressure measuring screen for a Bluetooth LE cuff. onCreate binds the views, builds
 * the intro pager and its dot indicators, and checks for BLE support. It then either connects
 * through BluetoothBLEManager or asks the user to turn Bluetooth on and connects later in
 * onActivityResult. Each command is a fixed byte frame written to write_characteristic over
 * mBluetoothGatt and ends with an XOR check byte from generateXor. The GATT callback gets this
 * activity and ProgressAnimation gets mHandler, whose messages 2, 4, 5 and 7 update the start
 * button, the battery icon and sound playback on the main thread. A one-minute timer closes the
 * screen unless it is cancelled first, and onDestroy disconnects and turns Bluetooth off again if
 * it was off on entry.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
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
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.RuiGuangBLEBluetoothViewPagerAdapter;
import com.belvetia.butler.bloodpressure.bluetooth.callback.RuiGuangBLEBluetoothGattCallback;
import com.belvetia.butler.bloodpressure.dialog.BatteryWarnningDialog;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ProgressAnimation;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.AutoBigCircleProgressBar;
import com.belvetia.butler.bloodpressure.view.AutoSmallCircleProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙血压计，测量界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RuiGuangBLEBluetoothMeasureActivity extends BaseActivity implements SoundPool.OnLoadCompleteListener {

    /**
     * Set to this at the start of onCreate and passed to the GATT callback's constructor.
     */
    RuiGuangBLEBluetoothMeasureActivity activity;

    @Bind(R.id.device_switch_ib)
    ImageButton device_switch_ib;

    @Bind(R.id.auto_viewpager)
    ViewPager auto_viewpager;
    @Bind(R.id.point_layout)
    FrameLayout point_layout;
    /**
     * The highlighted dot drawn over the page dots. It is created in initPointLayout and moved
     * sideways by the pager's scroll listener through its left padding.
     */
    private ImageView active_point;

    @Bind(R.id.back_ib)
    ImageButton back_ib;

    @Bind(R.id.bottom_point_one_layout)
    LinearLayout bottom_point_one_layout;
    @Bind(R.id.bottom_point_two_layout)
    LinearLayout bottom_point_two_layout;

    @Bind(R.id.iv_battery)
    ImageView iv_battery;
    @Bind(R.id.auto_bt_state)
    ImageView auto_bt_state;
    @Bind(R.id.bottom_one_tv)
    TextView bottom_one_tv;
    @Bind(R.id.bottom_three_iv)
    ImageView bottom_three_iv;
    @Bind(R.id.bottom_three_tv)
    TextView bottom_three_tv;
    @Bind(R.id.bottom_two_iv)
    ImageView bottom_two_iv;
    @Bind(R.id.bottom_two_tv)
    TextView bottom_two_tv;

    @Bind(R.id.one_layout)
    public LinearLayout one_layout;

    @Bind(R.id.two_layout)
    public LinearLayout two_layout;

    @Bind(R.id.big_progress_bar)
    public AutoBigCircleProgressBar big_progress_bar;

    @Bind(R.id.small_progress_bar)
    public AutoSmallCircleProgressBar small_progress_bar;

    @Bind(R.id.tv_bloodpressure)
    public TextView tv_bloodpressure;

    @Bind(R.id.bt_startmeasure)
    Button bt_startmeasure;

    @Bind(R.id.tv_connect_status)
    public TextView tv_connect_status;

    @Bind(R.id.togglebutton)
    public ToggleButton toggle;

    @Bind(R.id.buttonMemoryInquire)
    public Button buttonMemoryInquire;
    @Bind(R.id.clearMemoryInquire)
    public Button clearMemoryInquire;


    @Bind(R.id.statusArea)
    public TextView statusArea;

    /**
     * Built in initViewPager from viewsID. initPointLayout reads its page count, so the pager has
     * to be set up first.
     */
    private PagerAdapter adapter;
    private List<Integer> viewsID;

    private Resources mResources;

    private String TAG = RuiGuangBLEBluetoothMeasureActivity.class.getSimpleName();

    /**
     * Recreated in every onResume and released in every onPause, so it is only valid while the
     * activity is resumed. Loaded samples are played from mHandler message 7.
     */
    public SoundPool soundPool;

    //定义Drawerlayout和listview

    private DrawerLayout mDrawerLayout;
    private ListView mDrawer;

    /**
     * The order of steps matters. The content view must exist before findViewById and
     * ButterKnife.bind, and the bound views must exist before the pager and dot setup. The adapter
     * must exist before initPointLayout, and btGATTCallBack must exist before initBT passes it to
     * the connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_ruiguang_ble_bluetooth_measure);
        DisplayUtil.initSystemBar(this);

        //实例化DrawerLayout和ListView
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (ListView) findViewById(R.id.start_drawer);
        //设置Drawer的一些属性
        mDrawerLayout.setDrawerTitle(Gravity.START, getString(R.string.drawer_title));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        //设置Drawerlayout里面listview中的内容
        mDrawer.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, new String[]{"设置时间", "读取电量"}));
        //设置点击事件
        mDrawer.setOnItemClickListener(new DrawerItemClickListener());

        //初始化ProgressAnimation（进度条动画）
        progressAnimation = new ProgressAnimation(mHandler);

        mResources = getResources();
        // Fills every @Bind field. The init calls below use those fields, so they must come after
        // this line.
        ButterKnife.bind(this);
        initViewPager();
        initBottomPoints();
        initPointLayout();
        // If BLE is missing, this only shows a dialog; setup still goes on into initBT unless the
        // user picks cancel.
        checkIfSupportBLE();

        // Must be created before initBT, because both connect paths pass this callback to
        // BluetoothBLEManager.
        btGATTCallBack = new RuiGuangBLEBluetoothGattCallback(activity);
        initBT();

        // Closes the screen after 60,000 ms unless the timer is cancelled first by mHandler
        // message 7 or by onDestroy.
        mHandler.postDelayed(potentialExit, 60000);

        // Each change of the toggle writes a 13-byte frame and then asks for the battery level.
        // The on and off frames differ only in byte 7: 0x00 when checked and 0x01 when not. Both
        // depend on mBluetoothGatt and write_characteristic already being set, and this class
        // never assigns them.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    //实时测量设置开启
                    byte bytes[] = new byte[13];
                    bytes[0] = (byte) 0xCC;
                    bytes[1] = (byte) 0xCC;
                    bytes[2] = (byte) 0x02;
                    bytes[3] = (byte) 0x08;
                    bytes[4] = (byte) 0x03;
                    bytes[5] = (byte) 0x01;
                    bytes[6] = 0x00;
                    bytes[7] = 0x00;
                    bytes[8] = 0x00;
                    bytes[9] = 0x00;
                    bytes[10] = 0x00;
                    bytes[11] = 0x00;
                    // The check byte covers bytes 2 to 11 and skips the two 0xCC header bytes.
                    // 0x02 ^ 0x08 ^ 0x03 ^ 0x01 gives 0x08, and the six zero bytes leave it
                    // unchanged.
                    byte xor = generateXor(bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7], bytes[8], bytes[9], bytes[10], bytes[11]);
                    bytes[12] = xor;
                    write_characteristic.setValue(bytes);
                    mBluetoothGatt.writeCharacteristic(write_characteristic);
                    btGATTCallBack.inquireBattery(mBluetoothGatt);
                } else {   //实时测量设置关闭
                    byte bytes[] = new byte[13];
                    bytes[0] = (byte) 0xCC;
                    bytes[1] = (byte) 0xCC;
                    bytes[2] = (byte) 0x02;
                    bytes[3] = (byte) 0x08;
                    bytes[4] = (byte) 0x03;
                    bytes[5] = (byte) 0x01;
                    bytes[6] = 0x00;
                    bytes[7] = 0x01;
                    bytes[8] = 0x00;
                    bytes[9] = 0x00;
                    bytes[10] = 0x00;
                    bytes[11] = 0x00;
                    // With byte 7 set to 0x01, the same fold gives 0x08 ^ 0x01 = 0x09.
                    byte xor = generateXor(bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7], bytes[8], bytes[9], bytes[10], bytes[11]);
                    bytes[12] = xor;
                    write_characteristic.setValue(bytes);
                    mBluetoothGatt.writeCharacteristic(write_characteristic);
                    btGATTCallBack.inquireBattery(mBluetoothGatt);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows up to six streams at once on the music stream. Load completion is sent to
        // onLoadComplete.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released here and rebuilt in onResume, so a pool is never used again after a pause.
        soundPool.release();
    }

    /**
     * These three fields are public and are not assigned anywhere in this class. Every command
     * writer here uses mBluetoothGatt and write_characteristic directly, so both must be set
     * before any command is sent.
     */
    public BluetoothGatt mBluetoothGatt;
    public BluetoothGattCharacteristic notification_characteristic;
    public BluetoothGattCharacteristic write_characteristic;
    public RuiGuangBLEBluetoothGattCallback btGATTCallBack;

    /**
     * One handler covers the five buttons bound in the view binder and tells them apart by id. The
     * device-switch case opens the switch screen and closes this one. Start-measure sends the
     * command, then disables the button and changes its text through mHandler. Clearing memory
     * also asks for the battery level again.
     */
    @OnClick({R.id.back_ib, R.id.device_switch_ib, R.id.bt_startmeasure, R.id.clearMemoryInquire,R.id.buttonMemoryInquire})
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.device_switch_ib:
                startActivity(new Intent(mContext, DeviceSwitchActivity.class));
                finish();
                break;
            case R.id.bt_startmeasure:
                startMeasure();
                setButtonText(R.string.please_keep_silent);
                setButton(false);
                break;
            case R.id.buttonMemoryInquire:
                startMemoryInquire();
                break;
            case R.id.clearMemoryInquire:
                clearMemoryInquire();
                btGATTCallBack.inquireBattery(mBluetoothGatt);

                break;
            default:
                break;
        }
    }

    //清除内存测量
    private boolean clearMemoryInquire() {
        // An 8-byte frame: two 0xCC header bytes, five payload bytes, and an XOR check byte over
        // bytes 2 to 6. Here 0x02 ^ 0x03 ^ 0x02 ^ 0x02 ^ 0x00 = 0x01. It differs from the memory
        // inquiry only in byte 5.
        byte bytes[] = new byte[8];
        bytes[0] = (byte) 0xCC;
        bytes[1] = (byte) 0xCC;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x03;
        bytes[4] = (byte) 0x02;
        bytes[5] = (byte) 0x02;
        bytes[6] = 0x00;

        byte xor = generateXor(bytes[2], bytes[3], bytes[4], bytes[5], bytes[6]);
        bytes[7] = xor;
        write_characteristic.setValue(bytes);
        // Returns whether the GATT write was started, not whether the device accepted it.
        // handleClick ignores the result.
        return mBluetoothGatt.writeCharacteristic(write_characteristic);
    }
    //发送指令 内存测量查询
    private boolean startMemoryInquire() {

        // Same layout as clearMemoryInquire but with byte 5 = 0x01. The check byte is 0x02 ^ 0x03
        // ^ 0x02 ^ 0x01 ^ 0x00 = 0x02.
        byte bytes[] = new byte[8];
        bytes[0] = (byte) 0xCC;
        bytes[1] = (byte) 0xCC;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x03;
        bytes[4] = (byte) 0x02;
        bytes[5] = (byte) 0x01;
        bytes[6] = 0x00;

        byte xor = generateXor(bytes[2], bytes[3], bytes[4], bytes[5], bytes[6]);
        bytes[7] = xor;
        write_characteristic.setValue(bytes);
        return mBluetoothGatt.writeCharacteristic(write_characteristic);
    }

    public void setButtonText(int id) {
        // Posts message 4 with the string resource id boxed as an Integer. The text change then
        // runs on the main thread, whatever thread calls this.
        mHandler.obtainMessage(4, id).sendToTarget();
    }

    public void setButton(boolean buttonStatus) {
        // Posts message 2 with a boxed Boolean. The handler unboxes it and enables or disables the
        // start button on the main thread.
        mHandler.obtainMessage(2, buttonStatus).sendToTarget();
    }


    /**
     * Bytes 4 and 5 are swapped compared with startMemoryInquire (0x01, 0x02), so the check byte
     * comes out the same: 0x02 ^ 0x03 ^ 0x01 ^ 0x02 ^ 0x00 = 0x02.
     */
    public boolean startMeasure() {
        byte bytes[] = new byte[8];
        bytes[0] = (byte) 0xCC;
        bytes[1] = (byte) 0xCC;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x03;
        bytes[4] = (byte) 0x01;
        bytes[5] = (byte) 0x02;
        bytes[6] = 0x00;

        byte xor = generateXor(bytes[2], bytes[3], bytes[4], bytes[5], bytes[6]);
        bytes[7] = xor;
        write_characteristic.setValue(bytes);
        return mBluetoothGatt.writeCharacteristic(write_characteristic);
    }

    /**
     * Three intro images make three pages. Page 0 is shown while the cuff is being connected, and
     * the updateUI methods below switch pages as steps change.
     */
    private void initViewPager() {
        viewsID = new ArrayList<Integer>();
        viewsID.add(R.drawable.auto_measure_intro_one);
        viewsID.add(R.drawable.auto_measure_intro_two);
        viewsID.add(R.drawable.auto_measure_intro_three);
        adapter = new RuiGuangBLEBluetoothViewPagerAdapter(this, viewsID);
        auto_viewpager.setAdapter(adapter);
        // Keeps one page on each side of the current page in memory. With three pages, every page
        // stays loaded while the middle page is showing.
        auto_viewpager.setOffscreenPageLimit(1);
        auto_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The left padding follows the scroll. At position 1 with offset 0.5 and an
                // interval of 20 px, the dot sits 30 px in, halfway between the second and third
                // dots. The int cast drops the fraction.
                active_point
                        .setPadding(
                                (int) ((position + positionOffset) * mResources
                                        .getDimension(R.dimen.viewpager_point_interval)),
                                0, 0, 0);
                active_point.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Two rows of three bottom dots. onePointTvs is handed to progressAnimation once a device is
     * found, and twoPointTvs is public.
     */
    private ImageView[] onePointTvs = new ImageView[3];
    public ImageView[] twoPointTvs = new ImageView[3];

    private void initBottomPoints() {
        // 初始化第一个列表里的点
        for (int i = 0; i < 3; i++) {
            onePointTvs[i] = new ImageView(this);
            onePointTvs[i]
                    .setImageResource(R.drawable.auto_bottom_poiint_pressed);
            LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, so the spacing of 12 is not scaled for screen density.
            pointIvParams.setMargins(12, 0, 0, 0);
            onePointTvs[i].setLayoutParams(pointIvParams);
            bottom_point_one_layout.addView(onePointTvs[i]);
        }

        // 初始化第二个列表里的点
        for (int i = 0; i < 3; i++) {
            twoPointTvs[i] = new ImageView(this);
            twoPointTvs[i]
                    .setImageResource(R.drawable.auto_bottom_poiint_pressed);
            LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pointIvParams.setMargins(12, 0, 0, 0);
            twoPointTvs[i].setLayoutParams(pointIvParams);
            bottom_point_two_layout.addView(twoPointTvs[i]);
        }
    }

    /**
     * Adds one normal dot per adapter page, each padded left by its index times the interval: 0, 1
     * and 2 intervals for three pages. active_point is added last so it is drawn on top, and with
     * no padding it starts over the first dot.
     */
    private void initPointLayout() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(mContext);
            point.setImageDrawable(mResources
                    .getDrawable(R.drawable.yuyue_bluetooth_measure_point_normal));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            point.setLayoutParams(layoutParams);
            point.setPadding(
                    i * mResources.getDimensionPixelSize(R.dimen.viewpager_point_interval), 0, 0, 0);
            point_layout.addView(point);
        }

        active_point = new ImageView(mContext);
        active_point.setImageDrawable(mResources
                .getDrawable(R.drawable.yuyue_bluetooth_measure_point_pressed));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        active_point.setLayoutParams(layoutParams);
        // The active dot is added after the normal dots, which puts it above them in drawing
        // order.
        point_layout.addView(active_point);

    }

    private BluetoothAdapter mBluetoothAdapter;

    private void checkIfSupportBLE() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!BluetoothBLEManager.getInstance(mContext).isSupportBLE()) {
            // Cancel closes the activity. Confirm only closes the dialog, and the screen keeps
            // trying to connect.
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

    /**
     * True means Bluetooth was off on entry, so onDestroy turns it off again. initBT sets it to
     * false when there is no adapter too, and onDestroy also checks the adapter for null.
     */
    private boolean bluetoothOriginalStatus = true;
    /**
     * Passed to BluetoothBLEManager at the start of initBT, before the adapter is fetched or a
     * connection is started.
     */
    String btUUID = "00001000-0000-1000-8000-00805f9b34fb";

    /**
     * With no adapter, the dialog is shown but the method keeps going. The enable check is
     * skipped, and the else branch still clears bluetoothOriginalStatus and starts the connection.
     * If Bluetooth is off, the connection waits for onActivityResult after the user answers the
     * enable request.
     */
    @SuppressLint("NewApi")
    private void initBT() {
        //给当前取到的蓝牙设备设置UUID
        BluetoothBLEManager.getInstance(mContext).setBtUUID(btUUID);

        // Initializes a Bluetooth adapter.
        mBluetoothAdapter = BluetoothBLEManager.getInstance(mContext).getBluetoothAdapter();
        // Checks if Bluetooth is supported on the device.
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
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // Bluetooth was off on entry, so onDestroy will turn it off again.
            bluetoothOriginalStatus = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            bluetoothOriginalStatus = false;
            // The device-found listener is registered right after the connect call, on the same
            // manager instance.
            BluetoothBLEManager.getInstance(mContext).connect(true, btGATTCallBack);
            // Once a device is found, the progress animation starts over the first row of bottom
            // dots.
            BluetoothBLEManager.getInstance(mContext).setBluetoothDeviceFindListener(
                    new BluetoothBLEManager.BluetoothDeviceFindListener() {
                        @Override
                        public void onBluetoothDeviceFind() {
                            progressAnimation.playAnimation(true,
                                    onePointTvs);
                        }
                    });
            // Shows the first step's pressed image and text and moves the pager to page 0.
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed, "佩戴臂带", 0);
        }
    }

    /**
     * The request code checked in onActivityResult to recognise the answer to the enable-Bluetooth
     * request.
     */
    public static int REQUEST_ENABLE_BT = 1;

    /**
     * 没有搜索到设备
     */
    private Runnable potentialExit = new Runnable() {
        // Runs when the delay set in onCreate runs out. It shows a long toast, stores 0 under
        // RUIGUANG_TYPE in preferences, and closes the screen.
        @Override
        public void run() {
            ToastUtils.showToast(mContext, "未连接到血压计，已退出！", ToastUtils.ToastTime.LENGTH_LONG);
            PreferenceManager.getInstance(mContext).putInt("RUIGUANG_TYPE", 0);
            finish();
        }
    };

    /**
     * Sets the first bottom step's background image and label and moves the pager to the given
     * page.
     */
    private void updateUI_BluetoothState(int bgpic, String txt, int pageNu) {
        auto_bt_state.setBackgroundResource(bgpic);
        bottom_one_tv.setText(txt);
        auto_viewpager.setCurrentItem(pageNu);
    }

    /**
     * Sets the third bottom step's image, text and text color, where textColor is a color resource
     * id rather than a color value, and moves the pager.
     */
    public void updateUI_beginMeasure(int autoStartPressed, String text, int textColor, int pageNu) {
        bottom_three_iv.setBackgroundResource(autoStartPressed);
        bottom_three_tv.setText(text);
        bottom_three_tv.setTextColor(mResources.getColor(textColor));
        auto_viewpager.setCurrentItem(pageNu);
    }

    //异或校验规则
    public byte generateXor(byte... bytes) {
        // Folds the arguments with XOR starting from the first, so at least one byte must be
        // passed; with none, bytes[0] throws. The order does not matter, and two equal bytes
        // cancel out: 0x01 ^ 0x01 = 0.
        byte result = bytes[0];
        for (int i = 1; i < bytes.length; i++) {
            result ^= bytes[i];
        }
        return result;
    }


    /**
     * Prints 0, the XOR of 0x01 with itself.
     */
    public void test() {
        byte generateXor = generateXor((byte) 0x01, (byte) 0x01);
        System.out.println(generateXor);
    }

    /**
     * Same pattern as updateUI_beginMeasure, but for the second bottom step's image and text.
     */
    public void updateUI_waitingForConnect(int ResBK, String text, int ResColor, int page) {
        bottom_two_iv.setBackgroundResource(ResBK);
        bottom_two_tv.setText(text);
        bottom_two_tv.setTextColor(mResources.getColor(ResColor));
        auto_viewpager.setCurrentItem(page);
    }

    //滑动菜单的点击事件
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Positions follow the drawer's two list entries. Position 0 sends the set-time command
         * and then asks for the battery level. Position 1 asks for the battery level twice. Both
         * use mBluetoothGatt, so it must already be set.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                //设置时间
                case 0:
                    btGATTCallBack.setTime(mBluetoothGatt);
                    btGATTCallBack.inquireBattery(mBluetoothGatt);

                    break;
                //读取电量
                case 1:

                    btGATTCallBack.inquireBattery(mBluetoothGatt);
                    btGATTCallBack.inquireBattery(mBluetoothGatt);

                    break;

                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout so it cannot call finish after the activity is destroyed.
        mHandler.removeCallbacks(potentialExit);
        BluetoothBLEManager.getInstance(mContext).disconnect();
        //如果此前蓝牙的状态是未打开状态则再关闭蓝牙
        if (bluetoothOriginalStatus && mBluetoothAdapter != null) {
            // Bluetooth is turned off only if it was off on entry and is still on now.
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
        // Stops the progress animation and clears the run flag on the callback's runnableAsk after
        // the connection is closed.
        progressAnimation.playAnimation(false);
        btGATTCallBack.runnableAsk.setCanGo(false);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Forwards the loaded sample id as arg1 of message 7. status is not checked, so a failed
        // load is still played.
        mHandler.obtainMessage(7, sampleId, 0).sendToTarget();
    }


    //此Handler是主线程中的Handler
    public Handler mHandler = new Handler() {
        // Created when the activity object is constructed, so it is tied to the main looper and
        // already exists when onCreate passes it to ProgressAnimation. Message 2 carries a
        // Boolean, message 4 an Integer resource id, message 5 a battery level in arg1, and
        // message 7 a sample id in arg1.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    boolean isEnable = (boolean) msg.obj;
                    bt_startmeasure.setEnabled(isEnable);
                    break;
                case 4:
                    int text = (int) msg.obj;
                    bt_startmeasure.setText(text);
                    break;
                // Levels 0 to 3 choose the battery image. Level 1 also opens a warning dialog
                // every time it arrives. Any other value leaves the image as it was.
                case 5:
                    //根据不同的电量所传回的int值，来改变电量状态图片
                    switch (msg.arg1) {
                        //没电了
                        case 0:
                            iv_battery.setImageResource(R.drawable.battery_0);
                            break;
                        //电量偏低
                        case 1:
                            iv_battery.setImageResource(R.drawable.battery_1);
                            BatteryWarnningDialog batteryWarnningDialog = new BatteryWarnningDialog(mContext);
                            batteryWarnningDialog.show();
                            break;
                        //电量一半
                        case 2:
                            iv_battery.setImageResource(R.drawable.battery_2);
                            break;
                        //电量充足
                        case 3:
                            iv_battery.setImageResource(R.drawable.battery_3);
                            break;

                        default:
                            break;
                    }
                    break;
                case 7:
                    // Plays the sample at full volume on both channels, priority 16, with no loop
                    // and at normal rate. It then cancels the one-minute exit, so a loaded sound
                    // keeps the screen open.
                    soundPool.play(msg.arg1, 1, 1, 16, 0, 1);
                    mHandler.removeCallbacks(potentialExit);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only REQUEST_ENABLE_BT is handled. A cancelled request closes the screen. An accepted one
     * runs the same connect, listener and UI steps as the else branch in initBT. Any other result
     * code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            Toast.makeText(mContext,"请允许打开蓝牙,否则无法测量！",Toast.LENGTH_LONG).show();
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_normal, "佩戴臂带", 0);
            finish();
            return;
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            BluetoothBLEManager.getInstance(mContext).connect(true, btGATTCallBack);
            BluetoothBLEManager.getInstance(mContext).setBluetoothDeviceFindListener(
                    new BluetoothBLEManager.BluetoothDeviceFindListener() {
                              @Override
                              public void onBluetoothDeviceFind() {
                                  progressAnimation.playAnimation(true,
                                          onePointTvs);
                              }
                          });
            updateUI_BluetoothState(R.drawable.yuyue_bluetooth_measure_1_pressed, "佩戴臂带", 0);
        }
    }

    /**
     * Created in onCreate with mHandler, started when a device is found, and stopped in onDestroy.
     */
    public ProgressAnimation progressAnimation;
}
