/*
 * Posts a step-progress notification, but only for a broadcast whose DAILY_NOTIFY extra is 1 and
 * only while the stored login flag is true. notifyStep reads today's step count and the step
 * target from the shared "step" preferences. It fills a custom RemoteViews layout with them and
 * posts the result under StepService.NOTIFICATION_ID_DAILY. Tapping the notification opens
 * StepCounterActivity on top of the parent stack declared for it.
 */
package com.belvetia.butler.bloodpressure.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;

public class CancelStepNotification extends BroadcastReceiver {

    private String TAG = "CancelStepNotification";

    /**
     * Target used when the "step" preferences hold no DEST_STEPS value.
     */
    public int default_target_step = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so a broadcast without DAILY_NOTIFY=1 posts nothing.
        int daily_notify = intent.getIntExtra("DAILY_NOTIFY",0);
        boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,"key_is_login");
        //在登录情况下，才发出提醒
        if(isLogin){
            if(daily_notify== 1){
                notifyStep(context, intent);
            }
        }
    }

    public void notifyStep(Context context,Intent inputIntent){
        /*设置远程展示的视图*/
        RemoteViews rv = new RemoteViews("com.belvetia.BloodPressure",R.layout.notification_remote_views);

        // MODE_MULTI_PROCESS makes this read go back to the stored file instead of this process's
        // cached copy, so a count written by another process is seen.
        SharedPreferences step = context.getSharedPreferences("step", Context.MODE_MULTI_PROCESS);
        // The count is stored as a string and defaults to "0". It must parse as an int, because
        // Integer.valueOf below throws NumberFormatException otherwise.
        String stepNum = step.getString("sn", "0");
        rv.setTextViewText(R.id.step_count,stepNum);
        int destSteps = step.getInt("DEST_STEPS", default_target_step);
        // The step count and the target go to AESUtil.doubleForString, and its result is shown
        // with a "%" suffix. For example, with 2500 stored steps and no DEST_STEPS, the call gets
        // 2500 and 10000.
        String percent = AESUtil.doubleForString(Integer.valueOf(stepNum),destSteps);
        rv.setTextViewText(R.id.percent,percent + "%");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //设置点击提醒键的跳转通知内容
        Intent intent = new Intent(context, StepCounterActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        //加入父级栈，程序点返回键时可以退回上级界面
        stackBuilder.addParentStack(StepCounterActivity.class);
        stackBuilder.addNextIntent(intent);

        // Logged for diagnosis only. The count is 1 when StepCounterActivity declares no parent,
        // and it grows by one for each declared ancestor.
        int intentCount = stackBuilder.getIntentCount();
        LogUtils.i(TAG,"返回栈intent的数量：" + intentCount);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so each post
        // updates that pending intent instead of adding another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The fixed notify id means each broadcast replaces the previous step notification
        // rather than adding a new one.
        Notification notify = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.step)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.step))
                .setContentTitle("血压管家计步服务")
                .setContentText("血压管家计步服务正在计步")
                .setContentIntent(resultPendingIntent)
                .setFullScreenIntent(resultPendingIntent,true)
                        //设置TickerText
                .setTicker("血压管家提醒您查看今日步行数")
                .setOngoing(false)
                        //点击程序后notifation消失
                .setAutoCancel(true)
                        //设置自定义视图
                .setContent(rv)
                        //设置提示信息的属性
                .setCategory(Notification.CATEGORY_MESSAGE)
                        // 设置事物的优先级
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                        //设置是否显示时间
                .setShowWhen(true)
                        //设置显示提醒的时间
                .setWhen(System.currentTimeMillis())
                        //创建notification
                .build();
        //发送提醒
        nm.notify(StepService.NOTIFICATION_ID_DAILY, notify);
    }
}
