// Stand-in for the Xiaomi statistics SDK (com.xiaomi): filter of recorded HTTP events.
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {

	HttpEvent onEvent(HttpEvent event);
}
