// Stand-in for the Easemob chat SDK (com.easemob): chat options. The stand-in hands messages by
// broadcast and event only, with no notice, ack or sound, so nothing reads these settings.
package com.easemob.chat;

public class EMChatOptions {

	public void setNotifyText(OnMessageNotifyListener listener) {
	}

	public void setRequireAck(boolean requireAck) {
	}

	public void setNotifyBySoundAndVibrate(boolean notify) {
	}
}
