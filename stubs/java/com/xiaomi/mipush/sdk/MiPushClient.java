// Stand-in for the Xiaomi push SDK (com.xiaomi): no push server is here, so registering,
// aliases and topics go nowhere and nothing is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void unsetAlias(Context context, String alias, String category) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	/** No alias reaches a push server here, so the device holds none. */
	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>();
	}
}
