/*
 * Manages one BLE connection through a singleton. A background WatchingDog thread scans for
 * devices advertising the configured service UUID, and the device the scan reports is connected
 * over GATT with the caller's callback. connect forgets any remembered device, closes the previous
 * GATT and starts the watcher. The scan callback records the device and notifies registered
 * listeners, which makes the watcher stop scanning and connect. A daemon Timer stops each scan
 * after SCAN_PERIOD. The scan callback, the watcher thread and the timer share the volatile flag,
 * mScanning and mBluetoothDevice fields; disconnect clears flag and closes the GATT.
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothBLEManager {
    public static final String TAG = BluetoothBLEManager.class.getSimpleName();
    /**
     * Guards construction in getInstance; the outer null check skips locking once the instance
     * exists.
     */
    private static Lock lock = new ReentrantLock();
    private static BluetoothBLEManager instance = null;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 蓝牙4.0连接的设备
     */
    public volatile BluetoothDevice mBluetoothDevice;
    // UUID数组
    UUID[] uuids;

    /**
     * uuid and uuids are rebuilt from btUUID each time a WatchingDog is created, so a setBtUUID
     * change takes effect on the next connect(true, ...).
     */
    UUID uuid;

    Context mContext;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set true just before startLeScan and false by the timer or by a stop request; WatchingDog
     * starts a new scan only while it is false.
     */
    protected volatile boolean mScanning;

    private PackageManager mPackageManager;
    private Timer timer;
    /**
     * Keeps WatchingDog's loop running. It is cleared by disconnect, by connect(false, ...), or by
     * the watcher itself once it has started the connection.
     */
    private volatile boolean flag;
    public Thread watchingThread;
    /**
     * Service UUID used as the scan filter, so only devices advertising it are reported.
     */
    private String btUUID = "00001810-0000-1000-8000-00805f9b34fb";

    /**
     * Milliseconds a scan runs before the timer stops it: 10000 is ten seconds.
     */
    private long SCAN_PERIOD = 10000;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtils.w(TAG, " 扫描到了蓝牙设备BluetoothDevice:" + device);
            // Only the first discovery after connect clears the device notifies listeners. A later
            // device with a different address replaces the remembered one without notifying
            // anyone.
            if (mBluetoothDevice == null) {
                mBluetoothDevice = device;
                if (listenerSet.size() > 0) {
                    for (BluetoothDeviceFindListener listener : listenerSet) {
                        listener.onBluetoothDeviceFind();
                    }
                }
            } else if (!device.getAddress().equals(mBluetoothDevice.getAddress())) {
                mBluetoothDevice = device;
            }
        }
    };

    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * on later calls are ignored.
     */
    public static BluetoothBLEManager getInstance(Context context) {
        if (instance == null) {
            lock.lock();
            try {
                if (instance == null) {
                    instance = new BluetoothBLEManager(context);
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    private BluetoothBLEManager(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();

        // On API 18 and later the adapter comes from BluetoothManager; older versions use the
        // default adapter.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A daemon timer thread, so pending scan stops do not keep the JVM from exiting.
        timer = new Timer("delay cancel scan", true);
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
        // enable() only starts turning Bluetooth on; a true result means the request was accepted,
        // not that the adapter is already on.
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

    /**
     * With enable true, a stop is scheduled SCAN_PERIOD milliseconds ahead before the filtered
     * scan starts. The callback parameter hides the field of the same name.
     */
    private void scanLeDevice(final boolean enable, final BluetoothAdapter.LeScanCallback mLeScanCallback) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    LogUtils.w(TAG, "十秒已到自动停止扫描！");
                }
            }, SCAN_PERIOD);

            // Set before startLeScan so that WatchingDog, which loops without pausing, does not
            // start a second scan while this one is starting.
            mScanning = true;

            boolean b = mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
            LogUtils.w(TAG, "启动扫描:" + b);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            LogUtils.w(TAG, "手动停止扫描！");
        }

    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Always forgets the current device so the watcher scans again. With beginConnect true it
     * closes any open GATT and starts a fresh WatchingDog thread; with false it only clears flag,
     * which ends a running watcher's loop.
     */
    public void connect(boolean beginConnect, BluetoothGattCallback btGATTCallBack) {
        if (null != mBluetoothDevice) {
            mBluetoothDevice = null;
        }
        flag = beginConnect;
        if (beginConnect) {
            if (null != mBluetoothGatt) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            watchingThread = new Thread(new WatchingDog(btGATTCallBack));
            watchingThread.start();
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        flag = false;
        if (null != mBluetoothGatt) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Loops on flag without sleeping. While no device is known it starts a scan whenever none is
     * running. Once the scan callback supplies a device it stops the scan, connects if a callback
     * was given, clears flag and exits.
     */
    class WatchingDog implements Runnable {

        BluetoothGattCallback btGATTCallBack;

        /**
         * Runs on the thread that calls connect and builds the scan filter from the current btUUID
         * before the loop starts.
         */
        WatchingDog(BluetoothGattCallback btGATTCallBack) {
            this.btGATTCallBack = btGATTCallBack;
            uuid = UUID.fromString(btUUID);
            uuids = new UUID[] {uuid};
        }

        @Override
        public void run() {
            while (flag) {
                if (null == mBluetoothDevice) {
                    if (!mScanning) {
                        LogUtils.i(TAG, "没有扫描。启动扫描");
                        // 启动扫描
                        scanLeDevice(true, mLeScanCallback);
                    }
                } else {
                    scanLeDevice(false, mLeScanCallback);
                    // 扫描到了设备，连接gatt服务端
                    if (null != btGATTCallBack) {
                        // With autoConnect true the stack connects when the device becomes
                        // available instead of making one direct attempt.
                        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, true, btGATTCallBack);
                    }
                    LogUtils.w(TAG, "扫描到了蓝牙设备，已停止扫描，并启动了连接。询问线程停止运行！");
                    flag = false;
                }
            }
            LogUtils.w(TAG, "------------->:线程WatchingDog已经停止运行");
        }

    }

    // 注册扫描监听
    private Set<BluetoothDeviceFindListener> listenerSet = new HashSet<BluetoothDeviceFindListener>();

    /**
     * The listeners are kept in a HashSet, so registering the same listener twice has no effect.
     */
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
     * Returns the singleton for chaining; the new UUID is used from the next WatchingDog onward.
     */
    public BluetoothBLEManager setBtUUID(String btUUID) {
        this.btUUID = btUUID;
        return getInstance(mContext);
    }
}
