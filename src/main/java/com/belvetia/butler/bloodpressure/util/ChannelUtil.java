/*
 * Returns the channel string from the application's manifest meta-data, or the caller's default
 * when the key is absent or empty or the package lookup throws.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道号：读取清单中 application 的 meta-data "UMENG_CHANNEL"，没有时用默认渠道
 */
public class ChannelUtil {
	private static final String META_DATA_CHANNEL = "UMENG_CHANNEL";

	public static String getChannel(Context context, String defaultChannel) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all, so it is checked
			// before reading the key.
			String channel = info.metaData == null ? null : info.metaData.getString(META_DATA_CHANNEL);
			return TextUtils.isEmpty(channel) ? defaultChannel : channel;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return defaultChannel;
		}
	}
}
