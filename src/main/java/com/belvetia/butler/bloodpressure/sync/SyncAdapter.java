/*
 * Uploads pending step records during an Android sync. onPerformSync reads the oldest qualifying
 * row from the provider and sends it through a CommonTwoTask. It then parks its own thread for up
 * to 20 seconds. UploadeStepCallBack, which holds that thread, sets the shared volatile is_success
 * and unparks it when the server answers. The row is written back as uploaded only if is_success
 * is true, so each sync handles at most one row and a failed row stays selectable.
 */
package com.belvetia.butler.bloodpressure.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;

/**
 * 记步自动上传
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter{

    private String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Written by the callback and read by the sync thread after it wakes; volatile makes that
     * write visible across threads. It is reset to false before each upload so a result from an
     * earlier sync cannot count.
     */
    private volatile boolean is_success;//是否上传成功

    ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize,
                       boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
        mContentResolver = context.getContentResolver();
    }

    /**
     * Blocks the calling sync thread while the upload is in flight. A RemoteException from the
     * provider is printed and the method ends normally, with nothing recorded in syncResult.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        LogUtils.i(TAG,"SyncAdapter开始同步数据了！！！！");
        LogUtils.i(TAG,"account:" + account);
        LogUtils.i(TAG,"authority:" + authority);
        LogUtils.i(TAG,"extras:" + extras);
        LogUtils.i(TAG,"provider:" + provider);
        LogUtils.i(TAG,"syncResult:" + syncResult);
        Uri.Builder builder = new Uri.Builder();
        // The same Uri, /step under this sync's authority, serves both the query and the
        // write-back.
        builder.scheme("content").authority(authority).path("/step");
        String[] projection = new String[]{
                "_id",
                "step_bu",
                "time",
                "remark",
                "friend_id",
                "flag",
                "destination_step",
                "distance",
                "calorie"
        };
        // Rows with flag -1 are the pending ones; a successful upload sets flag 1, which takes the
        // row out of this selection.
        String selection = "flag = -1 and time <= ?";
        // Cutoff in seconds, 43200 s being 12 hours: with the clock at 1,700,000,000 s, only rows
        // with time <= 1,699,956,800 qualify.
        long time = System.currentTimeMillis()/1000-43200;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtils.i(TAG,"同步数据查询的时间：" + sf.format(new Date(time*1000)));
        Cursor cursor;
        try {
            // Sorted ascending, so the single row read below is the oldest pending one.
            cursor = provider.query(builder.build(), projection, selection,
                    new String[] {String.valueOf(time)},
                    "time ASC");
            boolean has_data = false;
            Step mStep = new Step();
            if(cursor!= null && cursor.moveToNext()){
                has_data = true;
            }
            if(!has_data){
                LogUtils.i(TAG,"没有找到上传数据！！");
                if(cursor != null) cursor.close();
            }
            if(has_data){
                mStep.id = ""+cursor.getInt(cursor.getColumnIndex("_id"));
                mStep.count = cursor.getString(cursor.getColumnIndex("step_bu"));
                mStep.time = cursor.getString(cursor.getColumnIndex("time"));
                mStep.user_id = ""+cursor.getInt(cursor.getColumnIndex("friend_id"));
                mStep.flag = ""+cursor.getInt(cursor.getColumnIndex("flag"));
                mStep.destination_step = cursor.getString(cursor.getColumnIndex("destination_step"));
                mStep.distance = cursor.getString(cursor.getColumnIndex("distance"));
                mStep.calorie = cursor.getString(cursor.getColumnIndex("calorie"));
                // Closed before the login check so the early returns below leave no cursor open.
                cursor.close();
                // With no stored key_user_id, the row stays flagged -1 and will be picked again by
                // a later sync.
                if(TextUtils.isEmpty(GlobalValueManager.getInstance(context).getString(context,"key_user_id"))){
                    LogUtils.i(TAG,"没有登陆不上传数据");
                    return;
                }
                if(mStep == null){
                    LogUtils.i(TAG,"没有找到上传数据");
                    return;
                }
                LogUtils.i(TAG,"将要上传的记步：\n" + mStep.toString());
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("time", mStep.time);
                map.put("count", mStep.count);
                map.put("target_step", mStep.destination_step);

                // Distance and calorie are recomputed from step_bu, which must parse as an int.
                // They are formatted to one decimal with grouping in the default locale, so
                // 1234.56 becomes "1,234.6". These strings are also what gets written back.
                mStep.distance = String.format("%,.1f", StepCounterActivity.step2Distance(Integer.parseInt(mStep.count)));
                map.put("distance", mStep.distance);
                mStep.calorie = String.format("%,.1f", StepCounterActivity.step2Calorie(Integer.parseInt(mStep.count),context));
                map.put("calorie", mStep.calorie);
                Thread thread = Thread.currentThread();
                is_success = false;
                CommonTwoTask mUploadStepTask = new CommonTwoTask(context,"uploadStep",map);
                mUploadStepTask.setCallback(new UploadeStepCallBack(mStep,thread));
                mUploadStepTask.setShowProgressDialog(false);
                // The callback may fire before the park below; LockSupport's permit then makes
                // parkUntil return at once.
                mUploadStepTask.execute();
                LogUtils.i(TAG,"开始上传数据");
                //阻塞掉该线程,20秒钟
                LogUtils.i(TAG,"开始暂停线程" + thread.getName());
                long currentTime = System.currentTimeMillis();
                // Waits until an absolute deadline 20 000 ms ahead. If no callback branch unparks,
                // for example on a reply whose code is not "0000", the thread resumes at the
                // deadline with is_success still false.
                LockSupport.parkUntil(currentTime + 20 * 1000);
                if(is_success){
                    LogUtils.i(TAG,"开始将上传成功的数据写回数据库");
                    ContentValues values = new ContentValues();
                    values.put("step_bu", mStep.count);
                    // mStep.id now holds the server's step_id, since onSuccess replaced the local
                    // _id before unparking.
                    values.put("_id",Integer.parseInt(mStep.id));
                    values.put("destination_step", mStep.destination_step);
                    values.put("distance", mStep.distance);
                    values.put("calorie", mStep.calorie);
                    values.put("friend_id", mStep.user_id);
                    mStep.flag = "1";
                    values.put("flag",mStep.flag);
                    LogUtils.i(TAG,"将要写回数据库的数据：" + mStep.toString());
                    // The update matches on time, not _id, so every row with that time value
                    // receives these values, including flag 1.
                    int lines = provider.update(builder.build(),values,
                            "time = ? ",new String[]{mStep.time});
                    LogUtils.i(TAG,"回写成功的条数：" + lines);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG,"同步完毕！！！");
    }

    public class UploadeStepCallBack implements SessionTask.Callback {

        private Step mStep;
        private Thread thread;//暂停的线程

        public UploadeStepCallBack(Step mStep,Thread thread){
            this.mStep = mStep;
            this.thread = thread;
        }
        /**
         * Acts only on code "0000": it stores step_id in the shared Step and sets is_success
         * before unparking, so the woken thread reads true.
         */
        @Override
        public void onSuccess(SessionTask task) {
            final CommonTwoTask cTask2 = (CommonTwoTask)task;
            CommonStruct comst2 = cTask2.getCommonStruct();
            if(comst2.getCode().equals("0000")){
                String step_id = comst2.getCommonMap().get("step_id");
                mStep.id = step_id;
                LogUtils.i(TAG,"上传数据成功！");
                is_success = true;
                LogUtils.i(TAG,"开始恢复线程" + thread.getName());
                LockSupport.unpark(thread);
            }
        }

        /**
         * Reacts only to a present struct with code "9999": it shows a short toast, clears
         * is_success and unparks. Any other failure leaves the thread waiting until its deadline.
         */
        @Override
        public void onFail(SessionTask task, Exception error) {
            final CommonTwoTask cTask2 = (CommonTwoTask)task;
            CommonStruct comst2 = cTask2.getCommonStruct();
            if(comst2 != null&&comst2.getCode().equals("9999")){
                //提示异常
                ToastUtils.showToast(context,"上传步数失败：" + error.getMessage(
                ), ToastUtils.ToastTime.LENGTH_SHORT);
                is_success = false;
                LogUtils.i(TAG,"开始恢复线程" + thread.getName());
                LockSupport.unpark(thread);
            }
        }

    }

}
