/*
 * Receives alarm broadcasts and passes the intent's reminder text to TipHelper.PlaySound, which
 * wakes the screen and posts a notification.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * If the intent has no "msg" extra, null is passed on and becomes the notification text.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		 // 提醒内容由AlarmManagerUtil.setAlarm放在"msg"中
		 TipHelper.PlaySound(context, intent.getStringExtra("msg"));
	}
}
