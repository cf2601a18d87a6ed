/*
 * Runs one blood-pressure cuff session over BLE. It reacts to GATT connection changes by updating
 * the measuring screen, finds the cuff's service, turns on notifications and sends command frames,
 * then decodes the cuff's replies. Notification bytes arrive on the GATT callback thread, are
 * turned into uppercase hex text and appended to a shared buffer. A consumer thread started in the
 * constructor cuts that buffer into frames at each AAAA header and acts on each frame's prefix,
 * with the RunnableAsk instance's monitor guarding the buffer and waking the consumer. A final
 * measurement result stops the consumer, fills a BloodPressInfo and hands it to the result screen.
 */
package com.belvetia.butler.bloodpressure.bluetooth.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureResult;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.AnimationFactory;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Needs API 18, the first level with the BluetoothGatt classes used here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RuiGuangBLEBluetoothGattCallback extends BluetoothGattCallback {

    private static final String TAG="RuiGuangBLEBluetoothGattCallback";
    /**
     * Hex text that has been received but not yet cut into frames. onCharacteristicChanged appends
     * to it and getDataFromCache removes from its front, and both do so while holding
     * runnableAsk's monitor.
     */
    private StringBuilder measureResult;
    private Thread consumerThread;
    private Handler mHandler;
    private RuiGuangBLEBluetoothMeasureActivity activity;
    /**
     * Full scale for both progress bars: a cuff pressure P is drawn as P / 300, so 150 fills half
     * a bar.
     */
    private static final float  maxBP=300f;
    /**
     * True until the first live measure-data frame of a connection has been handled. That frame
     * only stops the waiting animation, and a disconnect sets this back to true.
     */
    private boolean flag=true;
    /**
     * Task run by the consumer thread, and also the lock and wait/notify object for measureResult.
     * It is created with the field, so it exists before the constructor body hands it to the
     * thread.
     */
    public RunnableAsk runnableAsk = new RunnableAsk();
    /**
     * Takes its handler from the screen and starts the consumer at once. consumerThread is still
     * null at this point, so each new callback object starts its own thread, which runs until
     * canGo is cleared.
     */
    public RuiGuangBLEBluetoothGattCallback(RuiGuangBLEBluetoothMeasureActivity activity) {
        this.activity=activity;
        mHandler=activity.mHandler;
        measureResult=new StringBuilder();
        if (consumerThread == null || consumerThread.getState() == Thread.State.TERMINATED) {
            consumerThread=new Thread(runnableAsk);
            consumerThread.setName("@consumer thread@->");
            consumerThread.start();
        }
    }

    /**
     * Matches a seven-byte prefix. A frame shorter than 14 hex characters makes substring throw;
     * the exception is caught and the method returns false.
     */
    public  boolean isMemoryInquireDataEndResponseFrame(StringBuilder frame){
        boolean flag=false;
        try{
            if(frame.substring(0,14).equals("AAAA0203020400")){
                flag=true;
            }
        }catch (StringIndexOutOfBoundsException e){

        }
        return flag;
    }

    /**
     * Matches a stored-record frame on a six-byte prefix, so the payload from character 12 on may
     * vary. A frame that is too short gives false.
     */
    public  boolean isMemoryInquireDataResponseFrame(StringBuilder frame){
        boolean flag=false;
        try{
            if(frame.substring(0,12).equals("AAAA020F0203")){
                flag=true;
            }
        }catch (StringIndexOutOfBoundsException e){

        }
        return flag;
    }

    /**
     * Matches the memory-inquiry reply in either outcome. run then reads the byte after the
     * prefix, where 00 means success.
     */
    public  boolean isMemoryInquireResponseFrame(StringBuilder frame){
        boolean flag=false;
        try{
            if(frame.substring(0,12).equals("AAAA02030201")){
                flag=true;
            }
        }catch (StringIndexOutOfBoundsException e){

        }
        return flag;
    }

    /**
     * Reply to inquireFlags. run reads six one-byte status values from character 12 on.
     */
    public boolean  isInquireFlagsResponseFrame( StringBuilder frame){
        boolean flag=false;
        try{
            if(frame.substring(0, 12).equals("AAAA02080401")) {
                flag=true;
            }
        }catch (StringIndexOutOfBoundsException e){

        }
        return flag;
    }
    /**
     * Reply to inquireBattery, which run reads as a 16-bit value at characters 12 to 16. The
     * parameter is a single frame; it shadows the shared buffer of the same name.
     */
    public boolean isInquireResponseFrame(StringBuilder measureResult){
        boolean flag=false;
        try{
            if(measureResult.substring(0,12).equals("AAAA02040404")) {
                flag = true;
            }
        }catch (StringIndexOutOfBoundsException e){

        }
        return flag;
    }
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtils.w(TAG,descriptor.getUuid()+":"+(status==BluetoothGatt.GATT_SUCCESS?"写入成功":"写入失败"));
        // The connect frame goes out only after the notification descriptor write has finished,
        // whatever its status, so the cuff's reply can be delivered to onCharacteristicChanged.
        SendConnectMsg(gatt);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Every view change goes through the screen's handler, because GATT callbacks arrive on a
        // Binder thread and not on the thread that owns the views.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.tv_connect_status.setText("已连接");
                        activity.setButtonText(R.string.measure_prepared);
                        activity.setButton(true);
                    }
                });
                LogUtils.w(TAG, "Connected to GATT server.");
                // Keeps the connected GATT so that later commands, such as the flag reads after a
                // unit change, can reach it.
                activity.mBluetoothGatt=gatt;
                // The connection sound is loaded only when the stored voice-off setting is false.
                if(!GlobalValueManager.getInstance(activity).getBoolean(activity, "key_is_close_voice"))
                    activity.soundPool.load(activity, R.raw.device_connected, 1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_pressed, "血压计已连接", R.color.auto_text_pressed, 1);
                    }
                });
                activity.progressAnimation.playAnimation(true, activity.twoPointTvs);
                // Attempts to discover services after successful connection.
                LogUtils.w(TAG, "Attempting to start service discovery:" +
                        gatt.discoverServices());
                // The measuring view is switched in right away, before service discovery
                // completes. The scale animation reverses every 5 seconds and repeats until the
                // first measure-data frame clears it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_pressed, "开始测量血压", R.color.auto_text_pressed, 2);
                        activity.one_layout.setVisibility(View.GONE);
                        activity.two_layout.setVisibility(View.VISIBLE);
                        activity.big_progress_bar.setProgress(1);
                        ScaleAnimation animationScale =(ScaleAnimation) AnimationFactory.
                                createAnimation(AnimationFactory.AnimationType.ScaleAnimation);
                        animationScale.setRepeatCount(Animation.INFINITE);
                        animationScale.setRepeatMode(Animation.REVERSE);
                        animationScale.setDuration(5000);
                        activity.big_progress_bar.startAnimation(animationScale);
                    }
                });
                activity.progressAnimation.playAnimation(false);

                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.tv_connect_status.setText("未连接");
                        activity.setButtonText(R.string.measure_prepared);
                        activity.setButton(true);
                    }
                });
                LogUtils.w(TAG, "到GATT server的连接已经断开.");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUI_waitingForConnect(R.drawable.yuyue_bluetooth_measure_2_normal, "连接已断开", R.color.auto_text_normal, 0);
                        activity.updateUI_beginMeasure(R.drawable.yuyue_bluetooth_measure_3_normal, "等待测量血压", R.color.auto_text_normal, 1);
                    }
                });
                activity.progressAnimation.playAnimation(false);
                // Re-arms the first-frame handling, so that the next connection clears its own
                // animation again.
                flag=true;
                break;
            case BluetoothProfile.STATE_CONNECTING:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.tv_connect_status.setText("正在连接");
                    }
                });
                LogUtils.w(TAG, "Connecting to GATT server.");
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.tv_connect_status.setText("正在断开连接");
                    }
                });
                LogUtils.w(TAG, "Disconnecting from GATT server.");
                break;
        }
    }
    // New services discovered
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // When discovery fails nothing is set up, and no commands are sent for this connection.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The service, notify and write characteristics all use 16-bit ids placed in the
            // Bluetooth base UUID.
            UUID UUID_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
            BluetoothGattService mService = gatt.getService(UUID_SERVICE);
            UUID UUID_NOTIFICATION = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
            activity.notification_characteristic = mService.getCharacteristic(UUID_NOTIFICATION);
            // setCharacteristicNotification only enables local delivery to
            // onCharacteristicChanged. The cuff notifies once its 0x2902 descriptor is written.
            boolean is=gatt.setCharacteristicNotification(activity.notification_characteristic,true);
            LogUtils.w(TAG,is?"请求通知设置成功":"请求通知设置失败");
            UUID UUID_WRITE= UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
            activity.write_characteristic = mService.getCharacteristic(UUID_WRITE);
            LogUtils.w(TAG,"特征值-可通知:"+activity.notification_characteristic+"\n特征值-可写:"+activity.write_characteristic);
            // Written at once; onDescriptorWrite then sends the connect message. The battery and
            // flag queries are delayed so they don't overlap them.
            BluetoothGattDescriptor descriptor = activity.notification_characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            // Android runs one GATT operation at a time, and writeCharacteristic returns false
            // while another is pending. For that reason each query is sent twice, one second
            // apart, so each gets a second chance after the descriptor write and the connect
            // frame.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inquireBattery(gatt);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inquireBattery(gatt);
                }
            }, 2000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inquireFlags(gatt);
                }
            }, 3000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inquireFlags(gatt);
                }
            }, 4000);
        }
    }

    /**
     * Left empty: the cuff's replies arrive through onCharacteristicChanged.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // The write outcome is only logged; a failed write is not retried here.
        LogUtils.w(TAG,characteristic.getUuid()+":"+(status==BluetoothGatt.GATT_SUCCESS?"写入成功":"写入失败"));
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                break;

            default:
                break;
        }
    }

    //收到发送过来的数据,那么需要对其进行解析
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        // Each byte becomes two uppercase hex digits, so 0xAA 0xAA 0x02 gives AAAA02. Every frame
        // offset used later counts these characters, two per byte.
        if (data != null && data.length > 0) {
            StringBuilder tempResult = new StringBuilder(data.length);
            for (byte byteChar : data)
                tempResult.append(String.format("%02X", byteChar));//把字节数组转化为字符串拼接在一块
            // Appending and notifying under the same monitor the consumer waits on means a chunk
            // can't be added between its empty check and its wait, where the wakeup would be lost.
            synchronized (runnableAsk) {
                measureResult.append(tempResult);
                runnableAsk.notify();
            }
        }
    }

    //查询电池电量
    public boolean inquireBattery(BluetoothGatt gatt){
        // Eight-byte command: two 0xCC header bytes, function, sub-function, id, address, a zero
        // data length and the XOR byte. It returns whether the write was accepted. The reply is
        // matched by isInquireResponseFrame.
        byte[] value=new byte[8];
        value[0]=(byte)0xCC;
        value[1]=(byte)0xCC;
        value[2]=(byte)0x02;
        value[3]=(byte)0x03;
        value[4]=(byte)0x04;
        value[5]=(byte)0x04;
        value[6]=(byte)(0x00);
        value[7]=activity.generateXor(value[2],value[3],value[4],value[5],value[6]);
        activity.write_characteristic.setValue(value);
        return gatt.writeCharacteristic(activity.write_characteristic);
    }
    /**
     * Same layout as inquireBattery but with address 01, and the write result is not returned. The
     * reply is matched by isInquireFlagsResponseFrame.
     */
    protected void inquireFlags(BluetoothGatt gatt) {
        byte[] value=new byte[8];
        value[0]=(byte)0xCC;
        value[1]=(byte)0xCC;
        value[2]=(byte)0x02;//功能码
        value[3]=(byte)0x03;//子功能码
        value[4]=(byte)0x04;//Flag号
        value[5]=(byte)0x01;//Flag addr
        value[6]=(byte)(0x00);//数据长度
        //value[7] 为 value[2]~value[6] 的异或校验和
        value[7] = activity.generateXor(value[2],value[3],value[4],value[5],value[6]);
        activity.write_characteristic.setValue(value);
        gatt.writeCharacteristic(activity.write_characteristic);
    }

    //连接成功后发送的消息 1
    public void SendConnectMsg(BluetoothGatt gatt){
        // Called from onDescriptorWrite. A success reply, prefix AAAA0203010100, is only logged by
        // the consumer.
        byte[] value=new byte[8];
        value[0]=(byte)0xCC;
        value[1]=(byte)0xCC;
        value[2]=(byte)0x02;//功能码
        value[3]=(byte)0x03;//子功能码
        value[4]=(byte)0x01;//Flag号
        value[5]=(byte)0x01;//Flag addr
        value[6]=(byte)(0x00);//数据长度
                                            //value[7] 为 value[2]~value[6] 的异或校验和
        value[7]=activity.generateXor(value[2],value[3],value[4],value[5],value[6]);
        activity.write_characteristic.setValue(value);
        gatt.writeCharacteristic(activity.write_characteristic);
    }

    //返回true，表示设置时间的写入请求已发出，
    // false表示写入请求发出失败
    public boolean setTime(BluetoothGatt gatt){
        Date date=new Date();
        Calendar calendar=new GregorianCalendar(TimeZone.getDefault(),Locale.getDefault());
        int year=calendar.get(GregorianCalendar.YEAR);
        int month=calendar.get(GregorianCalendar.MONTH)+1;
        int day=calendar.get(GregorianCalendar.DAY_OF_MONTH);
        int hour=calendar.get(GregorianCalendar.HOUR_OF_DAY);
        int minute=calendar.get(GregorianCalendar.MINUTE);
        int second=calendar.get(GregorianCalendar.SECOND);
        int msecond=calendar.get(Calendar.MILLISECOND);
        calendar.getTimeInMillis();
        // Thirteen bytes: the 0xCC header, four command bytes, six time bytes and the XOR byte
        // over indices 2 to 11.
        byte[] value=new byte[13];
        value[0]=(byte)0xCC;
        value[1]=(byte)0xCC;
        value[2]=(byte)0x02;//功能码
        value[3]=(byte)0x08;//子功能码
        value[4]=(byte)0x03;//Time ID
        value[5]=(byte)0x02;//Time Addr
        // Only two digits of the year fit in the frame: a year of 2000 + n is sent as n, and
        // stored records have 2000 added back when they are read.
        value[6]=(byte)(year-2000);//年
        value[7]=(byte)month;//月
        value[8]=(byte)day;//日
        value[9]=(byte)hour;//时
        value[10]=(byte)minute;//分
        value[11]=(byte)second;//秒
        //value[12] 为 value[2]~value[11] 的异或校验和
        value[12]=activity.generateXor(value[2],value[3],value[4],value[5],value[6],value[7],value[8],value[9],value[10],value[11]);
        activity.write_characteristic.setValue(value);
        return  gatt.writeCharacteristic(activity.write_characteristic);
    }

    /**
     * Consumer loop. It waits for a complete frame, sets the type flags while holding the lock,
     * then acts on the frame outside the lock, so notifications can keep arriving during parsing
     * and UI posts.
     */
    public class RunnableAsk implements Runnable{
        /**
         * Cleared by a final result or by setCanGo. run checks it before each frame and before
         * each wait.
         */
        private boolean canGo=true;
        StringBuilder frame;
        public boolean isCanGo() {
            return canGo;
        }
        /**
         * synchronized on this object, which is runnableAsk itself. The notify therefore wakes run
         * if it is waiting for data, and run then sees canGo and returns.
         */
        public synchronized void setCanGo(boolean canGo) {
            this.canGo = canGo;
            notify();
        }

        //这个定义当且仅当执行该帧操作时才设置为true
        boolean measureResultFlag=false;//measure result
        boolean connectionResponseFlag=false;//connect-response
        boolean startMeasureResponseFlag=false;//start-measure-response
        boolean inquireResponseFlag=false;//inquireFlag
        boolean setFlagResponseFlag=false;//setFlagResponse
        /**
         * Recomputed for every frame. run acts on the first true flag in its else-if order, so at
         * most one branch runs per frame.
         */
        boolean measureDataFlag=false;
        boolean errorFrameFlag=false;
        boolean setTimeResponseFlag=false;
        boolean inquireFlagsResponseFlag=false;
        boolean memoryInquireResponseFlag=false;
        boolean memoryInquireDataResponseFlag=false;
        boolean memoryInquireDataEndResponseFlag=false;



        /**
         * Cuts one frame off the front of the buffer. A frame ends where the next header starts,
         * so a frame is returned only once that next header has arrived; until then the method
         * returns null and leaves the buffer as it was.
         */
        private StringBuilder getDataFromCache(StringBuilder measureResult) {
            // A measurement result is the last frame and nothing follows it. When exactly its 40
            // hex characters (20 bytes) are buffered, a sentinel AAAA is added so the cut below
            // can happen: the frame becomes characters 0 to 40, and the AAAA stays in the buffer.
            if (isMeasureResult(measureResult) && measureResult.length() == 40) {
                measureResult.append("AAAA");
            }

            int first4A=measureResult.indexOf("AAAA");
            LogUtils.i(TAG,""+first4A);
            int second6A=measureResult.indexOf("AAAAAA",4);
            int second5A=measureResult.indexOf("AAAAA",4);
            int second4A=0;

            // An extra A before the header belongs to the previous byte, so the cut moves right. A
            // run of six at index 20 puts the header at 22, and a run of five at 19 puts it at 20.
            // Searching from index 4 skips the current frame's own header.
            if(second6A!=-1){
                second4A=second6A;
                LogUtils.i(TAG,"second6A:"+second6A);
                second4A+=2;
            }else if(second5A!=-1){
                second4A=second5A;
                LogUtils.i(TAG,"second5A:"+second5A);
                second4A+=1;
            }else{
                // With no extra A the cut is at the next header. For example, AAAA0203010100
                // followed by AAAA02 has its second header at 14, so the frame is AAAA0203010100.
                second4A=measureResult.indexOf("AAAA",4);
                LogUtils.i(TAG,""+second4A);
            }
            LogUtils.i(TAG,"measureResult:"+measureResult);
            StringBuilder frame=null;
            // Any text before first4A is kept at the front of the frame. Such a frame then fails
            // every prefix check and is logged as unknown.
            if(first4A!=-1&&second4A!=-1){
                // The frame is a new copy made before the delete, so appends by the callback
                // thread never change it once it is outside the lock.
                frame=new StringBuilder(measureResult.substring(0,second4A));
                measureResult.delete(0,second4A);
            }
            if(frame!=null){
                LogUtils.i(TAG, "frame:" + frame);
            }else{
                LogUtils.i(TAG,"frame:null");
            }
            LogUtils.i(TAG,"measureResult:"+measureResult);
            return frame;

        }

        @Override
        public void run() {

            // canGo is checked between frames and while waiting for one. The measurement result
            // clears it, and so does the screen's onDestroy, whose setCanGo wakes the wait.
            while (canGo){

                synchronized (runnableAsk){
                    // A wakeup that brings no full frame is harmless: the loop tries the cut again
                    // and waits again.
                    while ((frame = getDataFromCache(measureResult)) == null) {
                        if (!canGo) {
                            return;
                        }
                        try {
                            runnableAsk.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    measureResultFlag=isMeasureResult(frame)?true:false;
                    connectionResponseFlag=isConnectionResponseFrame(frame)?true:false;
                    startMeasureResponseFlag=isStartMeasureResponseFrame(frame)?true:false;
                    inquireResponseFlag=isInquireResponseFrame(frame)?true:false;
                    setFlagResponseFlag=isSetFlagResponse(frame)?true:false;
                    measureDataFlag=isMeasureData(frame)?true:false;
                    errorFrameFlag=isErrorFrame(frame)?true:false;
                    setTimeResponseFlag=isSetTimeResponseFrame(frame)?true:false;
                    inquireFlagsResponseFlag=isInquireFlagsResponseFrame(frame)?true:false;
                    memoryInquireResponseFlag =isMemoryInquireResponseFrame(frame)?true:false;
                    memoryInquireDataResponseFlag=isMemoryInquireDataResponseFrame(frame)?true:false;
                    memoryInquireDataEndResponseFlag=isMemoryInquireDataEndResponseFrame(frame)?true:false;
                }

                // After the six-byte prefix the result holds a flag byte, six date and time bytes,
                // then systolic, diastolic and pulse, each as a big-endian 16-bit value.
                if(measureResultFlag)
                {
                    LogUtils.i(TAG,"测量结果是："+frame);
                    // 用户信息（8bit） 年0-99(8bit) 月1-12(8bit) 日1-31(8bit) 时0-23(8bit) 分(8bit) 秒(8bit)
                    // SYS_H(8bit) SYS_L(8bit) DIA_H(8bit) DIA_L(8bit) PUL_H(8bit) PUL_L(8bit)
                    int flag_HL=Integer.valueOf(frame.substring(12,14),16);
                    int YEAR_L=Integer.valueOf(frame.substring(14,16),16);
                    int MONTH_L=Integer.valueOf(frame.substring(16,18),16);
                    int DAY_L=Integer.valueOf(frame.substring(18,20),16);
                    int HOUR_L=Integer.valueOf(frame.substring(20,22),16);
                    int MINUTE_L=Integer.valueOf(frame.substring(22,24),16);
                    int SEC_L=Integer.valueOf(frame.substring(24,26),16);
                    int SYS_H=Integer.valueOf(frame.substring(26,28),16);
                    int SYS_L=Integer.valueOf(frame.substring(28,30),16);
                    int DIA_H=Integer.valueOf(frame.substring(30,32),16);
                    int DIA_L =Integer.valueOf(frame.substring(32,34),16);
                    int PUL_H=Integer.valueOf(frame.substring(34,36),16);
                    int PUL_L=Integer.valueOf(frame.substring(36,38),16);
                    // For example, SYS_H 0x00 and SYS_L 0x78 give 0 * 256 + 120 = 120 mmHg.
                    final int SYS=(SYS_H<<8)+SYS_L;
                    final int DIA=(DIA_H<<8)+DIA_L;
                    final int PUL=(PUL_H<<8)+PUL_L;
                    final int YEAR=2000+YEAR_L;
                    final int MONTH=MONTH_L;
                    final int DAY=DAY_L;
                    final int HOUR=HOUR_L;
                    final int MINUTE=MINUTE_L;
                    final int SEC=SEC_L;

                    final String binary=Integer.toBinaryString(flag_HL);
                    LogUtils.i(TAG,"用户信息:"+binary+" \n 时间:"+YEAR+"年"+MONTH+"月"+DAY+"日"+HOUR+":"+MINUTE+":"+SEC);
                    LogUtils.i(TAG,"收缩压:"+SYS+"mmHg\n"+"舒张压:"+DIA+"mmHg\n"+"脉搏:"+PUL+"次/分钟");
                    // Stops the loop after this frame. The screen is finished below, so no further
                    // frames are handled.
                    setCanGo(false);
                    String memberId= GlobalValueManager.getInstance(activity).getString(activity, "key_user_id");
                    bloodPressInfo.user_id = memberId;
                    bloodPressInfo.data_type = "1";
                    bloodPressInfo.device_no = "";
                    bloodPressInfo.high_press = String.valueOf(SYS);
                    bloodPressInfo.low_press = String.valueOf(DIA);
                    bloodPressInfo.heart_rate = String.valueOf(PUL);
                    getTime();
                    // time is whole seconds since the epoch, taken from the phone's clock by
                    // getTime, not from the cuff timestamp parsed above.
                    bloodPressInfo.time = time + "";
                    // parse takes the diastolic value first and the systolic value second.
                    bloodPressInfo.level = parse(DIA, SYS) + "";
                    Intent intent = new Intent(activity, RuiGuangBLEBluetoothMeasureResult.class);
                    intent.putExtra("bpInfo", bloodPressInfo);
                    //将血压计的mac地址传递到测量结果页面中
                    String macAddress = BluetoothBLEManager.getInstance(activity).getBluetoothDevice().getAddress();
                    intent.putExtra("macAddr", macAddress);
                    // The registration id is the fixed digit prefix followed by the cuff's MAC
                    // address.
                    intent.putExtra("dev_reg_id", "00020001000202" + macAddress);
                    activity.startActivity(intent);
                    activity.finish();

                }else if(connectionResponseFlag){
                    LogUtils.i(TAG,"连接血压计成功！");
                }else if(startMeasureResponseFlag){
                    LogUtils.i(TAG,"开始测量成功！");
                }else if(inquireResponseFlag){
                    // Big-endian value: 0x00 0x50 gives 80, which is above 75 and sends arg1 3.
                    // The message always has what 5 and an arg1 from 3 down to 0. A value of 0 or
                    // less sends nothing.
                    int power_H=Integer.parseInt(frame.substring(12,14),16);
                    int power_L=Integer.parseInt(frame.substring(14,16),16);
                    final int power=(power_H<<8)+power_L;
                    LogUtils.w(TAG,"读取到了电量: "+ power +" mV");
                    if (power>75) {
                        mHandler.obtainMessage(5, 3, 0).sendToTarget();
                    } else if (power>50) {
                        mHandler.obtainMessage(5, 2, 0).sendToTarget();
                    } else if (power>25) {
                        mHandler.obtainMessage(5, 1, 0).sendToTarget();
                    } else if (power>0) {
                        mHandler.obtainMessage(5, 0, 0).sendToTarget();
                    }
                }else if(setFlagResponseFlag){
                    // Only result byte 00 counts as success. The flags are then read again at once
                    // and a second later, so the toggle follows the cuff's new unit. Both writes
                    // run through the UI thread or the handler rather than this consumer thread.
                    if (frame.substring(0, 14).equals("AAAA0203030100")) {
                        LogUtils.i(TAG,"切换血压单位成功~");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inquireFlags(activity.mBluetoothGatt);
                            }
                        });
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inquireFlags(activity.mBluetoothGatt);
                            }
                        }, 1000);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(activity,"切换血压单位失败~",ToastUtils.ToastTime.LENGTH_LONG);
                            }
                        });

                    }
                }else if(measureDataFlag){
                    // The first measure-data frame of a connection only stops the scale animation;
                    // its pressure is not shown.
                    if (flag) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.big_progress_bar.clearAnimation();
                                LogUtils.i(TAG,"清除动画~");
                            }
                        });
                        flag = false;
                    } else {
                        int flags = Integer.parseInt(frame.substring(12,14),16);
                        int Pa = Integer.parseInt(frame.substring(14,16),16);
                        int PaH = Integer.parseInt(frame.substring(16,18),16);
                        int PbL = Integer.parseInt(frame.substring(18,20),16);
                        int PbH = Integer.parseInt(frame.substring(20,22),16);
                        int flags1 = Integer.parseInt(frame.substring(22,24),16);
                        // The byte at 14 to 16 is the high half, and that byte XORed with the byte
                        // at 20 to 22 is the low half. For example, Pa 0x00 and PbH 0x50 give 80,
                        // which fills 80 / 300 of each bar.
                        final int P = (Pa << 8) + (PbH ^ Pa);
                        final int i = (flags << 8) + (PbL ^ flags);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //i代表flag
                                activity.big_progress_bar.setProgress(P / maxBP);
                                activity.small_progress_bar.setProgress(P / maxBP);
                                activity.tv_bloodpressure.setText(String.valueOf(P));
                            }
                        });
                    }
                }else if(errorFrameFlag){
                    LogUtils.i(TAG,"出现错误帧："+frame);
                }else  if(setTimeResponseFlag){
                    // The byte after the prefix is the result, and 00 means the cuff accepted the
                    // time.
                    if(frame.subSequence(12,14).equals("00")){
                        LogUtils.i(TAG,"设置时间成功!");
                    }else{
                        LogUtils.i(TAG,"设置时间失败!");
                    }
                }else if(inquireFlagsResponseFlag){
                    // Six status bytes in fixed order. For each, 0 is shown as ON (or as mmHg for
                    // the unit) and any other value as OFF (or as KPa).
                    int voice = Integer.parseInt(frame.substring(12,14),16);
                    int unit = Integer.parseInt(frame.substring(14,16),16);
                    int USBState = Integer.parseInt(frame.substring(16,18),16);
                    int bluetoothState = Integer.parseInt(frame.substring(18,20),16);
                    int WIFIState = Integer.parseInt(frame.substring(20,22),16);
                    int GSMState = Integer.parseInt(frame.substring(22,24),16);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toggle is checked for mmHg and unchecked for any other unit
                            // value.
                            if (unit == 0) {
                                activity.toggle.setChecked(true);
                            } else {
                                activity.toggle.setChecked(false);
                            }
                            String toastMsg = "语音:" + (voice == 0? "ON" : "OFF") + "\n" +
                                    "单位:" + (unit == 0  ? "mmHg" : "KPa") + "\n" +
                                    "USB状态:" + (USBState == 0 ? "ON" : "OFF") + "\n" +
                                    "蓝牙状态 :" + (bluetoothState == 0 ? "ON" : "OFF") + "\n" +
                                    "WIFI状态:" + (WIFIState == 0 ? "ON" : "OFF") + "\n" +
                                    "GSM状态:" + (GSMState == 0? "ON" : "OFF");
                            activity.statusArea.setText(toastMsg);
                        }
                    });

                }else if(memoryInquireResponseFlag){
                    // Success is result byte 00. The toast is shown directly from this consumer
                    // thread.
                    if(frame.substring(0,14).equals("AAAA0203020100")){
                        ToastUtils.showToast(activity,"记忆查询成功正在准备数据...", ToastUtils.ToastTime.LENGTH_LONG);
                    }else{
                        ToastUtils.showToast(activity,"记忆查询失败！",ToastUtils.ToastTime.LENGTH_LONG);
                    }
                }else if(memoryInquireDataResponseFlag){
                    LogUtils.i(TAG,"记忆查询结果是："+frame);
                    // 用户信息（8bit） 年0-99(8bit) 月1-12(8bit) 日1-31(8bit) 时0-23(8bit) 分(8bit) 秒(8bit)
                    // SYS_H(8bit) SYS_L(8bit) DIA_H(8bit) DIA_L(8bit) PUL_H(8bit) PUL_L(8bit)
                    int flag_HL=Integer.valueOf(frame.substring(12,14),16);
                    // Unlike the live result, the stored record gets 2000 added to its year here,
                    // before it goes into the calendar.
                    int YEAR_L=Integer.valueOf(frame.substring(14,16),16)+2000;
                    int MONTH_L=Integer.valueOf(frame.substring(16,18),16);
                    int DAY_L=Integer.valueOf(frame.substring(18,20),16);
                    int HOUR_L=Integer.valueOf(frame.substring(20,22),16);
                    int MINUTE_L=Integer.valueOf(frame.substring(22,24),16);
                    int SEC_L=Integer.valueOf(frame.substring(24,26),16);
                    int SYS_H=Integer.valueOf(frame.substring(26,28),16);
                    int SYS_L=Integer.valueOf(frame.substring(28,30),16);
                    int DIA_H=Integer.valueOf(frame.substring(30,32),16);
                    int DIA_L =Integer.valueOf(frame.substring(32,34),16);
                    int PUL_H=Integer.valueOf(frame.substring(34,36),16);
                    int PUL_L=Integer.valueOf(frame.substring(36,38),16);
                    // The low four bits give the user, and bits 0x10 and 0x20 give the two rhythm
                    // flags. For example, 0x21 gives user 1 with only ABNORMAL_FLUCTUATOR set.
                    int USER=flag_HL&0x000F;
                    boolean ARRYTHMIA_FLAG=(flag_HL&0x0010)==0x0010?true:false;
                    boolean ABNORMAL_FLUCTUATOR=(flag_HL&0x0020)==0x0020?true:false;

                    // 血压计的月份为1-12，GregorianCalendar的月份从0开始
                    GregorianCalendar cd=new GregorianCalendar(YEAR_L,MONTH_L-1,DAY_L,HOUR_L,MINUTE_L,SEC_L);
                    Date d=new Date(cd.getTimeInMillis());
                    // Stored records are only logged here; they are neither saved nor shown.
                    SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String theTime=sf.format(d);

                    final int SYS=(SYS_H<<8)+SYS_L;
                    final int DIA=(DIA_H<<8)+DIA_L;
                    final int PUL=(PUL_H<<8)+PUL_L;

                    LogUtils.i(TAG,"用户:"+USER+" 时间:"+theTime+"\n");
                    LogUtils.i(TAG,"收缩压:"+SYS+"mmHg 舒张压:"+DIA+"mmHg 脉搏:"+PUL+"次/分钟");
                    LogUtils.i(TAG,"\n"+"心律不齐:"+ABNORMAL_FLUCTUATOR+"\t"+"心房颤动:"+ARRYTHMIA_FLAG);
                }else if(memoryInquireDataEndResponseFlag){
                    LogUtils.i(TAG,"发送数据结束！");
                }else{
                    // Any frame no check matched is logged under the consumer thread's name and
                    // then dropped.
                    LogUtils.i(Thread.currentThread().getName(),frame+"   不是任何所检查的帧~");

                }

            }
        }
    }

    private BloodPressInfo bloodPressInfo = new BloodPressInfo();
    /**
     * subSequence on a StringBuilder returns a String, so equals compares the text itself. Text
     * shorter than 12 characters gives false. getDataFromCache also calls this on the raw buffer.
     */
    private boolean isMeasureResult(StringBuilder measureResult){
        try{
            if(measureResult.subSequence(0, 12).equals("AAAA020F0106")){
                return true;
            }
        }catch (IndexOutOfBoundsException e){
            return false;
        }
        return false;
    }
    /**
     * Only the reply ending in result byte 00 counts. 01, or any other ending, gives false.
     */
    private boolean isConnectionResponseFrame(StringBuilder measureResult){
        try{
            if(measureResult.substring(0, 14).equals("AAAA0203010100")){
                return true;
            }else if(measureResult.substring(0, 14).equals("AAAA0203010101")){
                return false;
            }
        }catch (StringIndexOutOfBoundsException e){
            return false;
        }
        return false;
    }
    /**
     * Same rule as the connection reply, applied to the start-measure reply.
     */
    private boolean isStartMeasureResponseFrame(StringBuilder measureResult){
        try{
            if(measureResult.substring(0, 14).equals("AAAA0203010200")){
                return true;
            }else if(measureResult.substring(0, 14).equals("AAAA0203010201")){
                return false;
            }
        }catch (StringIndexOutOfBoundsException e){
            return false;
        }
        return false;
    }
    /**
     * Live pressure frame, matched on six bytes. run parses its payload and uses the flag field to
     * skip the first one.
     */
    private boolean isMeasureData(StringBuilder measureResult){
        try{
            if(measureResult.substring(0, 12).equals("AAAA02080105")){
                return true;
            }
        }catch (StringIndexOutOfBoundsException e){
            return false;
        }
        return false;
    }
    private boolean isErrorFrame(StringBuilder measureResult) {
        try {
            if (measureResult.subSequence(0, 12).equals("AAAA02030107")) {
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        return false;
    }
    /**
     * Matches a set-flag reply in either outcome. run tells success apart by the full seven-byte
     * prefix.
     */
    public boolean isSetFlagResponse(StringBuilder measureResult){
        try{
            if(measureResult.substring(0,12).equals("AAAA02030301")){
                return true;
            }
        }catch (StringIndexOutOfBoundsException e){
            return false;
        }
        return false;
    }
    /**
     * Set-time reply, matched in either outcome. run reads the result byte at 12 to 14.
     */
    private boolean isSetTimeResponseFrame(StringBuilder measureResult){
        try{
            if(measureResult.subSequence(0,12).equals("AAAA02030302")){
                return true;
            }
        }catch (IndexOutOfBoundsException e){
            return false;
        }
        return false;
    }

    private long time;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Stores the phone's current time. time keeps only whole seconds, so 1500 ms after the epoch
     * gives 1.
     */
    private void getTime() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        long millis1 = calendar.getTimeInMillis();//这个是毫秒
        time = millis1 / 1000;//时间戳-秒
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH)+1;
        day= calendar.get(Calendar.DAY_OF_MONTH);
        hour=calendar.get(Calendar.HOUR_OF_DAY);
        minute=calendar.get(Calendar.MINUTE);
    }
    /**
     * 解析收缩压高压与舒张压低压,检测血压水平
     *
     * @param low_press  舒张压
     * @param high_press 收缩压
     * @return int类型的等级
     */
    private int parse(int low_press, int high_press) {
        // Grades systolic and diastolic pressure separately into levels 1 to 7 and returns the
        // larger level. Low pressure is level 4, above levels 1 to 3, so SYS 85 with DIA 70 gives
        // high 4 and low 1, and the method returns 4.
        int high = 0, low = 0, level = 0;

        if (high_press < 90) level = 4;
        else if (90 <= high_press && high_press < 120) level = 1;
        else if (120 <= high_press && high_press < 130) level = 2;
        else if (130 <= high_press && high_press < 140) level = 3;
        else if (140 <= high_press && high_press < 160) level = 5;
        else if (160 <= high_press && high_press < 180) level = 6;
        else level = 7;
        high = level;


        // For example, DIA 92 falls in the 90 to 100 band and gets level 5. Together with SYS 135,
        // which is level 3, the method returns 5.
        if (low_press < 60) level = 4;
        else if (60 <= low_press && low_press < 80) level = 1;
        else if (80 <= low_press && low_press < 85) level = 2;
        else if (85 <= low_press && low_press < 90) level = 3;
        else if (90 <= low_press && low_press < 100) level = 5;
        else if (100 <= low_press && low_press < 110) level = 6;
        else level = 7;
        low = level;

        if (high > low) return high;
        else return low;
    }

}
