// Stand-in for the Easemob chat SDK (com.easemob): the new-message alert (sound and vibration
// of the device), which the stand-in does not give.
package com.easemob.chat;

import android.content.Context;

public class EMNotifier {

	private static EMNotifier instance = new EMNotifier();

	public static EMNotifier getInstance(Context context) {
		return instance;
	}

	public void notifyOnNewMsg() {
	}
}
