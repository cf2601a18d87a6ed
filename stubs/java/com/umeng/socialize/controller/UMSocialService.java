// Stand-in for the Umeng social SDK (com.umeng.socialize): share and sign-in. No platform is
// reachable, so a share is reported not done. A sign-in completes as if the user agreed, with a
// local identity made from the device and the app, and its profile named after the device, with
// a gender.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	/** Any code but 200 tells the caller the share was not done. */
	private static final int NOT_SHARED = -1;
	private static final int OK = 200;

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Nothing is shared, so the content is not kept. */
	public void setShareMedia(BaseShareContent content) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_SHARED, null);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Bundle value = new Bundle();
		value.putString("uid", UUID.nameUUIDFromBytes((platform + ":" + context.getPackageName() + ":" + androidId).getBytes()).toString());
		value.putString("access_token", UUID.randomUUID().toString());
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put(platform == SHARE_MEDIA.SINA ? "screen_name" : "nickname", Build.MODEL);
		// the local identity has no picture: an empty address, as a platform gives for a user without one
		info.put(platform == SHARE_MEDIA.SINA ? "profile_image_url" : "headimgurl", "");
		// a platform always names a gender, as a number: the local identity's is 1 (男)
		info.put(platform == SHARE_MEDIA.SINA ? "gender" : "sex", 1);
		listener.onComplete(OK, info);
	}
}
