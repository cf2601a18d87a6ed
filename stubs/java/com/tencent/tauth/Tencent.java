// Stand-in for the QQ SDK (com.tencent.tauth): sign-in. No QQ is reachable; a sign-in completes
// as if the user agreed, with a local identity made from the device and the app, and its
// profile named after the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

	private final String appId;
	private final Context context;
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		accessToken = UUID.randomUUID().toString();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, String> response = new HashMap<String, String>();
		response.put("openid", UUID.nameUUIDFromBytes(("QQ:" + context.getPackageName() + ":" + androidId).getBytes()).toString());
		response.put("access_token", accessToken);
		response.put("appid", appId);
		listener.onComplete(new JSONObject(response));
	}

	/** login completes at once, so no activity result is left to read. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void logout(Context context) {
		accessToken = null;
	}

	/** The profile of the signed-in local identity. */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("nickname", Build.MODEL);
		// no picture and no gender chosen for the local identity, as QQ answers for such a user
		user.put("figureurl_qq_2", "");
		user.put("gender", "");
		return new JSONObject(user);
	}
}
