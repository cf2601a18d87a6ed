/*
 * Stores the signed-in user's profile values (username, password, account type, logout flag,
 * session and third-party tokens) as key/value pairs through PreferenceManager. Each getter and
 * setter obtains the store fresh from the Context passed in. The class keeps no state of its own
 * beyond its lazily created instance, so every value lives only in the preference store. Getters
 * return a default when a key was never written: an empty string for text, 4 for the type and
 * false for the logout flag.
 */
package com.belvetia.BloodPressure.manager;

import android.content.Context;

public class ProfileManager {
	/**
	 * Keys under which each value is written; renaming one leaves values already saved under the
	 * old key unreachable.
	 */
	private static final String KEY_USERNAME = "key_username";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_TYPE = "key_type";
	private static final String KEY_LOGOUT = "key_logout";
	private static final String KEY_SESSION = "key_session";
	private static final String KEY_WEIBO_TOKEN = "key_weibo_token";
	private static final String KEY_QQ_TOKEN = "key_qq_token";
	private static final String KEY_QQ_APPID = "key_qq_appid";

	private static ProfileManager instance;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	public void setUsername(Context context, String username) {
		PreferenceManager.getInstance(context).putString(KEY_USERNAME, username);
	}

	public String getUsername(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_USERNAME, "");
	}

	public void setPassword(Context context, String password) {
		PreferenceManager.getInstance(context).putString(KEY_PASSWORD, password);
	}

	public String getPassword(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_PASSWORD, "");
	}

	public void setType(Context context, int type) {
		PreferenceManager.getInstance(context).putInt(KEY_TYPE, type);
	}

	/**
	 * Returns 4 when no type has been stored, so callers see 4 until setType is first called.
	 */
	public int getType(Context context) {
		return PreferenceManager.getInstance(context).getInt(KEY_TYPE, 4);
	}

	public void setLogout(Context context, boolean type) {
		PreferenceManager.getInstance(context).putBoolean(KEY_LOGOUT, type);
	}

	/**
	 * Stays false until setLogout(context, true) has been stored.
	 */
	public boolean getLogout(Context context) {
		return PreferenceManager.getInstance(context).getBoolean(KEY_LOGOUT, false);
	}
	
	public void setSession(Context context, String session) {
		PreferenceManager.getInstance(context).putString(KEY_SESSION, session);
	}

	public String getSession(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_SESSION, "");
	}
	
	public void setWeiboToken(Context context, String token) {
		PreferenceManager.getInstance(context).putString(KEY_WEIBO_TOKEN, token);
	}

	public String getWeiboToken(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_WEIBO_TOKEN, "");
	}
	
	public void setQQToken(Context context, String token) {
		PreferenceManager.getInstance(context).putString(KEY_QQ_TOKEN, token);
	}

	public String getQQToken(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_QQ_TOKEN, "");
	}
	
	/**
	 * App id stored next to the QQ token; QQGetInfoTask reads both, together with the username as
	 * the openid.
	 */
	public void setQQAppid(Context context, String appid) {
		PreferenceManager.getInstance(context).putString(KEY_QQ_APPID, appid);
	}

	public String getQQAppid(Context context) {
		return PreferenceManager.getInstance(context).getString(KEY_QQ_APPID, "");
	}
}
