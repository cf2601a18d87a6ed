// Stand-in for the Xiaomi push SDK (com.xiaomi): the stand-in logs nothing, so the logger is
// not kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	public static void setLogger(Context context, LoggerInterface logger) {
	}
}
