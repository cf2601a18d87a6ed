// Stand-in for the Easemob chat SDK (com.easemob): the SDK entry. The local chat needs no setup.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setAppInited() {
	}
}
