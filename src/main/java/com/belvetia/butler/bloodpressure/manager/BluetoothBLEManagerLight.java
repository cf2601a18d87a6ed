/*
 * A singleton BLE helper that scans for devices advertising the configured service UUID and
 * connects to the first one reported, with no watcher thread or timer. connect stores the GATT
 * callback, builds the filter from btUUID and starts the scan. The scan callback stops the scan,
 * notifies registered listeners, closes any previous GATT and opens a new connection using the
 * current autoConnect setting. disconnect stops the scan and closes the current connection.
 * setAutoConnect and setBtUUID only affect connections and scans that start after they are called.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothBLEManagerLight {
    private static Lock lock = new ReentrantLock();
    private static BluetoothBLEManagerLight instance = null;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 蓝牙4.0连接的设备
     */
    public BluetoothDevice mBluetoothDevice;
    // UUID数组
    UUID[] uuids;

    private BluetoothGatt mBluetoothGatt;
    /**
     * Holds the startLeScan result from connect and is cleared when a device is reported;
     * disconnect does not change it.
     */
    protected boolean mScanning;

    private PackageManager mPackageManager;
    
    /**
     * Passed to connectGatt when a device is reported, so it must be set before the scan finds
     * one; false by default.
     */
    private boolean autoConnect;

    private BluetoothGattCallback btGATTCallBack;
    
    private String btUUID = "00001810-0000-1000-8000-00805f9b34fb";
    
    public String TAG = this.getClass().getSimpleName();
    
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtils.w(TAG, " 扫描到了蓝牙设备BluetoothDevice:" + device);
            // Stopping the scan at the first report makes that device the one that gets connected.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
            if (listenerSet.size() > 0) {
                for (BluetoothDeviceFindListener listener : listenerSet) {
                    listener.onBluetoothDeviceFind();
                }
            }
            mBluetoothDevice = device;
            // The previous GATT is closed before the new connection opens, so this manager holds
            // one client connection at a time.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(mContext, autoConnect, btGATTCallBack);
        }
    };

    private Context mContext;

    public static BluetoothBLEManagerLight getInstance(Context context) {
        if (instance == null) {
            lock.lock();
            try {
                if (instance == null) {
                    instance = new BluetoothBLEManagerLight(context);
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    private BluetoothBLEManagerLight(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();

        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public boolean isSupportBLE() {
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * 检查蓝牙设备，并打开
     * 
     * @return 是否打开了蓝牙
     */
    public boolean openBluetooth() {
        boolean result = true;
        if (!mBluetoothAdapter.isEnabled()) {
            result = mBluetoothAdapter.enable();
        }
        return result;
    }

    /**
     * 检查蓝牙设备，并关闭
     * 
     * @return 是否关闭了蓝牙
     */
    public boolean closeBluetooth() {
        boolean result = true;
        if (mBluetoothAdapter.isEnabled()) {
            result = mBluetoothAdapter.disable();
        }
        return result;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * The scan has no timeout and runs until a device is reported or disconnect is called. Calling
     * connect again replaces the stored callback and starts a new scan with the same scan
     * callback.
     */
    public void connect(BluetoothGattCallback btGATTCallBack) {
        this.btGATTCallBack = btGATTCallBack;
        uuids = new UUID[]{UUID.fromString(btUUID)};
        mScanning = mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
        LogUtils.i(TAG, "启动扫描:" + mScanning);
    }

    /**
     * 停止扫描，并断开、关闭已连接的设备
     */
    public void disconnect() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
    
    public boolean isAutoConnect() {
        return autoConnect;
    }
    
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    // 注册扫描监听
    private Set<BluetoothDeviceFindListener> listenerSet = new HashSet<BluetoothDeviceFindListener>();

    public void setBluetoothDeviceFindListener(BluetoothDeviceFindListener listener) {
        listenerSet.add(listener);
    }

    /**
     * 扫描到设备时回调
     * 
     */
    public static interface BluetoothDeviceFindListener {
        /**
         * 扫描到了蓝牙设备
         */
        public void onBluetoothDeviceFind();
    }

    public String getBtUUID() {
        return btUUID;
    }

    /**
     * Takes effect at the next connect, which rebuilds uuids; returns the singleton for chaining.
     */
    public BluetoothBLEManagerLight setBtUUID(String btUUID) {
        this.btUUID = btUUID;
        return getInstance(mContext);
    }
    
    public boolean isScanning() {
        return mScanning;
    }
}
