// Stand-in for the Umeng analytics SDK (com.umeng.analytics): analytics, which record nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void setChannel(String channel) {
	}
}
