// Stand-in for the Easemob chat SDK (com.easemob): chat options. Notices, acks and their sound
// go with messages from the chat server; none arrive here, so nothing reads these settings.
package com.easemob.chat;

public class EMChatOptions {

	public void setNotifyText(OnMessageNotifyListener listener) {
	}

	public void setRequireAck(boolean requireAck) {
	}

	public void setNotifyBySoundAndVibrate(boolean notify) {
	}
}
