// Stand-in for the Easemob chat SDK (com.easemob): the SDK entry. Its init, at the app's start,
// starts the process's chat empty (EMChatManager, EMGroupManager); nothing else needs setup.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().start(context);
		EMGroupManager.getInstance().start();
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setAppInited() {
	}
}
