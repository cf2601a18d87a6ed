/*
 * Posts a high-importance reminder notification with default sound, vibration and lights, waking
 * the screen while it does so; tapping it opens RemindManageActivity.
 */
package com.belvetia.butler.bloodpressure.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.RemindManageActivity;

public class TipHelper {

	public static int PlaySound(Context context, String msg) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.FULL_WAKE_LOCK, "tag");
		// The 5000 ms timeout lets the lock lapse by itself if the release at the end is never
		// reached; on the normal path it is released right after notify.
		wl.acquire(5000);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher; // 通知图标
		CharSequence tickerText = "我的通知栏标题"; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

		// Android 8起通知须属于一个渠道
		mNotificationManager.createNotificationChannel(new NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_HIGH));
		// The "remind" channel has to exist before a notification built on it is posted; the
		// builder yields a bare notification whose fields are set directly below.
		Notification notification = new Notification.Builder(context, "remind").build();
		notification.icon = icon;

		notification.tickerText = tickerText;
		notification.when = when;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE; // 默认声音和振动
		notification.defaults |= Notification.DEFAULT_LIGHTS; // 默认灯光

		CharSequence contentTitle = "37健康用药提醒"; // 通知栏标题
		CharSequence contentText = msg; // 通知栏内容
		Intent notificationIntent = new Intent(context,
				RemindManageActivity.class); // 点击该通知后要跳转的Activity
		// Request code 0 lets repeated calls share one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		// Title and text go into the extras bundle under the standard EXTRA_TITLE and EXTRA_TEXT
		// keys rather than through Builder setters.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		notification.contentIntent = contentIntent;
		// The fixed id 1 means each call replaces the previous reminder instead of adding another.
		mNotificationManager.notify(1, notification); // 把Notification传递给NotificationManager
		wl.release();
		return 0;
	}
}
