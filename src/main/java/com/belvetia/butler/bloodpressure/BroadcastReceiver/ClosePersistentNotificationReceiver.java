/*
 * Turns off the persistent step notification. onReceive first commits
 * IS_SHOW_STEP_NOTIFICATION=false to the shared "step" preferences, then restarts StepService if
 * it is running, then cancels StepService.NOTIFICATION_ID. Because commit() writes synchronously,
 * the flag is stored before the service is stopped and started again.
 */
package com.belvetia.butler.bloodpressure.BroadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;

import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.List;

public class ClosePersistentNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "ClosePersistentNotificationReceiver";

    private NotificationManagerCompat mNotificationManager;

    /**
     * Set at the start of each onReceive so that restartService can reach the activity manager and
     * start and stop services.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        LogUtils.i(TAG,"开始关闭持久通知了~");
        mNotificationManager = NotificationManagerCompat.from(context);
        //关闭持久计步通知，存储状态
        SharedPreferences step = context.getSharedPreferences("step",Context.MODE_MULTI_PROCESS);
        step.edit()
                .putBoolean("IS_SHOW_STEP_NOTIFICATION",false)
                .commit();

        String stepServiceName = "com.belvetia.butler.bloodpressure.service.StepService";
        restartService(stepServiceName);
        // NOTIFICATION_ID is the persistent notification, separate from the NOTIFICATION_ID_DAILY
        // reminder. It is cancelled after the restart.
        mNotificationManager.cancel(StepService.NOTIFICATION_ID);
    }

    // 重启服务
    private void restartService(String serviceName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的service
        List<ActivityManager.RunningServiceInfo> info = am
                .getRunningServices(1000);
        // Up to 1000 running services are scanned and compared by exact class name. If StepService
        // is not running, nothing is started.
        for (ActivityManager.RunningServiceInfo sinfo : info) {
            String sname = sinfo.service.getClassName(); // 运行在手机中的服务的类名
            if (sname.equals(serviceName)) {
                ComponentName cn = sinfo.service;
                Intent i = new Intent();
                i.setComponent(cn);
                // Stopping and then starting the same explicit component makes the service start
                // again. The logged boolean tells whether a running instance was stopped.
                boolean b = context.stopService(i);
                LogUtils.i("SettingActivity", "停止service：" + b);
                context.startService(i);
            }
        }
    }
}
