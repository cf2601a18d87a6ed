/*
 * Decides which blood-pressure monitor model to use by scanning for a Bluetooth LE device that
 * advertises one service UUID. Each time the activity starts, it asks the user to enable Bluetooth
 * if needed, otherwise it starts the filtered scan, and it also starts a 10-second timer. The
 * first scan result stores model type 2 and opens the BLE measuring screen. If the timer runs out
 * first, or the phone lacks BLE, it stores type 1 and opens AutoMeasureActivity instead. The back
 * key and both buttons cancel the timer and scan before leaving, so no handoff fires afterwards.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectDeviceActivity extends BaseActivity {
    private String btUUID="00001000-0000-1000-8000-00805f9b34fb";


    public boolean isSupportBLE(){
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static final String KEY_RUIGUANG_TYPE="RUIGUANG_TYPE"; //1.老型号；2.新型号；
    CountDownTimer cdt;
    PackageManager mPackageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_avtivity);
        ButterKnife.bind(this);
        mPackageManager=getPackageManager();
        // jumpToOldDevice runs here before cdt is assigned, which is why that method null-checks
        // the timer.
        if(!isSupportBLE()){
            jumpToOldDevice();
            finish();
        }

        // Runs 10000 ms with ticks every 1000 ms; onTick is empty, so only expiry matters and it
        // selects the older model.
        cdt=new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                jumpToOldDevice();
            }
        };




    }

    @Override
    protected void onStart() {
        super.onStart();
        //开始扫描蓝牙4.0设备
        BLEFirst();

        // onStop cancels the timer, so each return to the activity restarts the full 10-second
        // window.
        cdt.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cdt.cancel();
        stopScan();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        // The adapter is only assigned in BLEFirst, and this can be reached from onCreate before
        // onStart has run.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(cb);
    }

    /**
     * Set by the first scan callback and never cleared, so at most one callback goes on to open
     * the BLE screen.
     */
    private final AtomicBoolean mMatched = new AtomicBoolean();


    BluetoothAdapter mBluetoothAdapter;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // The user declined to turn Bluetooth on: the activity closes without recording a model
        // type.
        if(requestCode==RuiGuangBLEBluetoothMeasureActivity.REQUEST_ENABLE_BT&&resultCode==RESULT_CANCELED){
            Toast.makeText(mContext,"请允许打开蓝牙,否则无法测量！", Toast.LENGTH_LONG).show();
            cdt.cancel();
            finish();
        }
        else if (requestCode == RuiGuangBLEBluetoothMeasureActivity.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            // Starts the same UUID-filtered scan that BLEFirst uses when Bluetooth is already on.
            mBluetoothAdapter.startLeScan(new UUID[]{UUID.fromString(btUUID)}, cb);
        }
    }



    private final String TAG=getClass().getSimpleName();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void BLEFirst() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, RuiGuangBLEBluetoothMeasureActivity.REQUEST_ENABLE_BT);
        }else {
            // b is false if the scan could not start; that is only logged, and the timer still
            // falls back to the older model.
            boolean b=mBluetoothAdapter.startLeScan(new UUID[]{UUID.fromString(btUUID)}, cb);
            LogUtils.e(TAG, "开始扫描瑞光4.0蓝牙血压计：" + b);
        }
    }



    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan callbacks can keep arriving before stopLeScan takes effect; compareAndSet lets
            // exactly one through.
            if (!mMatched.compareAndSet(false, true))
                return;
            mBluetoothAdapter.stopLeScan(cb);

            jumpToNewDevice();



        }
    };

    private void jumpToNewDevice() {
        // Cancelling first keeps onFinish from also launching the older-model screen.
        cdt.cancel();
        startActivity(new Intent(mContext, RuiGuangBLEBluetoothMeasureActivity.class));
        PreferenceManager.getInstance(mContext).putInt(KEY_RUIGUANG_TYPE,2);
        finish();
    }

    private void jumpToOldDevice() {
        if(cdt!=null)
            cdt.cancel();
        stopScan();

        startActivity(new Intent(mContext, AutoMeasureActivity.class));
        PreferenceManager.getInstance(mContext).putInt(KEY_RUIGUANG_TYPE,1);
        finish();
    }

    @OnClick({R.id.device_switch_ib,R.id.back_one_ib})
    public void handleClick(View v){
        // Both buttons cancel the timer and scan before finishing; device_switch_ib also opens
        // DeviceSwitchActivity.
        switch (v.getId()){
            case R.id.device_switch_ib:
                startActivity(new Intent(mContext,DeviceSwitchActivity.class));
                cdt.cancel();
                stopScan();
                finish();
                break;
            case R.id.back_one_ib:
                cdt.cancel();
                stopScan();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cdt.cancel();
        stopScan();
        super.onBackPressed();
    }
}
