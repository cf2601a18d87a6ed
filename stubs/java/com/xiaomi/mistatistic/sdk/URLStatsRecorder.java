// Stand-in for the Xiaomi statistics SDK (com.xiaomi): HTTP statistics, which record nothing,
// so no event reaches the filter.
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

	public static void enableAutoRecord() {
	}

	public static void setEventFilter(HttpEventFilter filter) {
	}
}
