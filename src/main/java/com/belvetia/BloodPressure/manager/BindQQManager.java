/*
 * Wraps the Tencent QQ SDK for login and user-info lookup through one lazily created shared
 * instance. bind starts a login; its result, delivered through bindCallBack, reaches an inner
 * listener that saves the token and app id and reports the openid. getInfo logs in first when the
 * session is not valid, then runs a single info task. The Tencent object is built once from a
 * string resource and reused by every method.
 */
package com.belvetia.BloodPressure.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.net.QQGetInfoTask;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BindQQManager {

	private Context mContext;
	
	private Tencent mTencent;
	
	private QQGetInfoTask mQQGetInfoTask;
	
	/**
	 * This is the listener from the most recent bind call. A later bind replaces it, so only the
	 * latest caller hears of completion.
	 */
	private BindQQListener mListener;

	private static BindQQManager instance;
	
	private BindQQManager() {
		
	}
	
	public static BindQQManager getInstance() {
		
		if(instance == null) {
			instance = new BindQQManager();
		}
		return instance;
	}
	
	public void bind(Activity activity, BindQQListener listener) {
		
		mContext = activity;
		mListener = listener;
		if(mTencent == null) {
			String appId = activity.getString(R.string.binding_qq_key);
			mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		}
		// Login completes asynchronously. Its response reaches BaseUiListener, which reports back
		// through mListener.
		mTencent.login(activity, "all", new BaseUiListener());
	}
	
	public void bindCallBack(int requestCode, int resultCode, Intent data) {
		
		// mTencent must already exist, created by bind, isSessionValid or unbind, before results
		// are forwarded here.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean isSessionValid(Activity activity) {
		
		if(mTencent == null) {
			String appId = activity.getString(R.string.binding_qq_key);
			mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		}
		return mTencent.isSessionValid();
	}
	
	public void unbind(Activity activity) {
		
		if(mTencent == null) {
			String appId = activity.getString(R.string.binding_qq_key);
			mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		}
		mTencent.logout(activity);
	}
	
	public void getInfo(final Activity activity, final GetQQInfoListener listener) {
		
		if(!isSessionValid(activity)) {
			// After login, the info task runs only if the response carries a non-empty openid. A
			// login without one leaves the listener uncalled.
			bind(activity, new BindQQListener() {
				
				@Override
				public void onBindQQComplete(String key) {
					
					exeGetInfoTask(activity, listener, mTencent);
				}
			});
		} else {
			exeGetInfoTask(activity, listener, mTencent);
		}
	}
	
	private void exeGetInfoTask(Context context, GetQQInfoListener listener, Tencent mTencent) {
		
		// A call made while the previous task is still running is dropped, and its listener is
		// never notified.
		if(mQQGetInfoTask == null || mQQGetInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			mQQGetInfoTask = new QQGetInfoTask(context, mTencent);
			mQQGetInfoTask.setGetGetQQInfoListener(listener);
			mQQGetInfoTask.setShowProgressDialog(true);
			mQQGetInfoTask.execute();
		}
	}
	
	public interface BindQQListener {

		void onBindQQComplete(String key);
	}
	
	public interface GetQQInfoListener {

		void onSuccess(UserInfo info);
		
		void onFail();
	}
	
	private class BaseUiListener implements IUiListener {

		private static final String ACCESS_TOKEN = "access_token";
		
		private static final String KEY = "openid";
		
		private static final String APPID = "appid";
		
		@Override
		public void onComplete(JSONObject response) {
			
			// The token and app id are each saved whenever present, but completion is reported
			// only for a non-empty openid.
			if (null == response) {
				return;
			}
			try {
				if (response.has(ACCESS_TOKEN)) {
					String token = response.getString(ACCESS_TOKEN);
					ProfileManager.getInstance().setQQToken(mContext, token);
				}
				if(response.has(APPID)) {
					String appid = response.getString(APPID);
					ProfileManager.getInstance().setQQAppid(mContext, appid);
				}
				if (response.has(KEY)) {
					String key = response.getString(KEY);
					if (!TextUtils.isEmpty(key) && mListener != null) {
						mListener.onBindQQComplete(key);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			
			Toast.makeText(mContext, 
					"onError:" + 
					"code:" + e.errorCode + 
					", msg:" + e.errorMessage + 
					", detail:" + e.errorDetail, 
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			
			Toast.makeText(mContext, 
					"onCancel", 
					Toast.LENGTH_LONG).show();
		}
	}
}
