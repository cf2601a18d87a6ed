/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance. Every put
 * commits synchronously on the calling thread, so the value is on disk when the call returns, and
 * every get returns the supplied default when the key is absent. After destroyInstance, the next
 * getInstance builds a new wrapper over the same file.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 单个 SharedPreferences 文件的读写封装（单例）。
 */
public class PreferenceManager {
	private static final String PREFERENCE_NAME = "preference";

	private static PreferenceManager instance = null;

	private SharedPreferences sp;

	private PreferenceManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context);
		}
		return instance;
	}

	public void putString(String key, String value) {
		// commit blocks until the write finishes, unlike apply; its boolean result is discarded.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 只丢弃单例，已保存的值仍在文件中。
	 */
	public void destroyInstance() {
		instance = null;
	}
}
