// Stand-in for the Xiaomi push SDK (com.xiaomi): its message service, which has nothing to hand on.
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushMessageHandler extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
