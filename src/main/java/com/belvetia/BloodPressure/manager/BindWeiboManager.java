/*
 * Wraps the Weibo SDK for single sign-on and four network actions: follow, post, fetch user info
 * and fetch friends. Each action first checks the stored access token. If the token is not valid,
 * follow, send and getInfo start an authorization and run their task once it reports a key, while
 * getFriends simply does nothing. Only one task of each kind runs at a time, and all state sits in
 * one lazily created shared instance.
 */
package com.belvetia.BloodPressure.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.net.WeiboFollowTask;
import com.belvetia.BloodPressure.net.WeiboGetFriendsTask;
import com.belvetia.BloodPressure.net.WeiboGetInfoTask;
import com.belvetia.BloodPressure.net.WeiboSendTask;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

public class BindWeiboManager {

	private Context mContext;
	
	private Weibo mWeibo;
	
	private SsoHandler mSsoHandler;
	
	/**
	 * This is re-read from the token keeper on every isSessionValid call rather than kept between
	 * calls.
	 */
	private Oauth2AccessToken mAccessToken;
	
	private WeiboGetInfoTask mWeiboGetInfoTask;
	
	private WeiboGetFriendsTask mWeiboGetFriendsTask;
	
	private WeiboFollowTask mWeiboFollowTask;
	
	private WeiboSendTask mWeiboSendTask;
	
	private BindWeiboListener mListener;

	private static BindWeiboManager instance;

    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    
    /**
     * Comma-separated permissions requested during authorization.
     */
    private static final String SCOPE = "email," +
    		"direct_messages_read," +
    		"direct_messages_write," +
    		"friendships_groups_read," +
    		"friendships_groups_write," +
    		"statuses_to_me_read," +
    		"follow_app_official_microblog";
	
	private BindWeiboManager() {
		
	}
	
	public static BindWeiboManager getInstance() {
		
		if(instance == null) {
			instance = new BindWeiboManager();
		}
		return instance;
	}
	
	public void bind(Activity activity, BindWeiboListener listener) {
		
		mContext = activity;
		mListener = listener;
		// A new Weibo and SsoHandler are built on every bind. The handler is kept so that
		// bindCallBack can pass the activity result to it.
		mWeibo = Weibo.getInstance(activity.getString(R.string.binding_weibo_key), REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener(activity), mContext.getPackageName());
	}
	
	public void bindCallBack(int requestCode, int resultCode, Intent data) {
		
		// Results that arrive before any bind are ignored.
		if(mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public boolean isSessionValid(Activity activity) {
		
		mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		return mAccessToken.isSessionValid();
	}
	
	public void follow(final Activity activity, final String uid, final OperateWeiboListener listener) {
		
		if(!isSessionValid(activity)) {
			bind(activity, new BindWeiboListener() {
				
				@Override
				public void onBindWeiboComplete(String key) {
					
					exeFollowTask(activity, uid, listener);
				}
			});
		} else {
			exeFollowTask(activity, uid, listener);
		}
	}
	
	private void exeFollowTask(Context context, String uid, OperateWeiboListener listener) {
		
		// A follow requested while the previous one is still running is dropped without calling
		// its listener. The send, info and friends tasks follow the same rule.
		if(mWeiboFollowTask == null || mWeiboFollowTask.getStatus() != AsyncTask.Status.RUNNING) {
			mWeiboFollowTask = new WeiboFollowTask(context, uid);
			mWeiboFollowTask.setOperateWeiboListener(listener);
			mWeiboFollowTask.execute();
		}
	}

	public void send(final Activity activity, final String content, final OperateWeiboListener listener) {
		
		if(!isSessionValid(activity)) {
			bind(activity, new BindWeiboListener() {
				
				@Override
				public void onBindWeiboComplete(String key) {
					
					exeSendTask(activity, content, listener);
				}
			});
		} else {
			exeSendTask(activity, content, listener);
		}
	}
	
	private void exeSendTask(Context context, String content, OperateWeiboListener listener) {
		
		if(mWeiboSendTask == null || mWeiboSendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mWeiboSendTask = new WeiboSendTask(context, content);
			mWeiboSendTask.setOperateWeiboListener(listener);
			mWeiboSendTask.execute();
		}
	}
	
	public void getInfo(final Activity activity, final GetWeiboInfoListener listener) {
		
		if(!isSessionValid(activity)) {
			bind(activity, new BindWeiboListener() {
				
				@Override
				public void onBindWeiboComplete(String key) {
					
					exeGetInfoTask(activity, listener);
				}
			});
		} else {
			exeGetInfoTask(activity, listener);
		}
	}
	
	private void exeGetInfoTask(Context context, GetWeiboInfoListener listener) {
		
		if(mWeiboGetInfoTask == null || mWeiboGetInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			mWeiboGetInfoTask = new WeiboGetInfoTask(context);
			mWeiboGetInfoTask.setGetWeiboInfoListener(listener);
			mWeiboGetInfoTask.execute();
		}
	}

	public void getFriends(Activity activity, GetWeiboFriendsListener listener) {
		
		// Unlike the other actions, no authorization is started here; with an invalid session the
		// listener is never called.
		if(isSessionValid(activity)) {
			exeGetFriendsTask(activity, listener);
		}
	}
	
	private void exeGetFriendsTask(Context context, GetWeiboFriendsListener listener) {
		
		if(mWeiboGetFriendsTask == null || mWeiboGetFriendsTask.getStatus() != AsyncTask.Status.RUNNING) {
			mWeiboGetFriendsTask = new WeiboGetFriendsTask(context);
			mWeiboGetFriendsTask.setGetWeiboFriendsListener(listener);
			mWeiboGetFriendsTask.execute();
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * This shadows the outer mContext, so toasts and saved tokens use the activity given to
		 * this listener.
		 */
		private Context mContext;
		
		private static final String ACCESS_TOKEN = "access_token";
		
		private static final String KEY = "uid";
		
		private static final String CODE = "code";

		
		public AuthDialogListener(Context context) {
			
			mContext = context;
		}
		
		@Override
		public void onComplete(Bundle values) {
			
			if (values != null) {
				
				// With both a token and a uid, the token is saved and the uid is reported once. A
				// token without a uid is saved but reported to no one.
				if (values.containsKey(ACCESS_TOKEN)) {
					String token = values.getString(ACCESS_TOKEN);
					ProfileManager.getInstance().setWeiboToken(mContext, token);
				}
				if (values.containsKey(KEY)) {
					String key = values.getString(KEY);
					if (!TextUtils.isEmpty(key) && mListener != null) {
						mListener.onBindWeiboComplete(key);
					}
				}
				// only an authorization code was returned
				if(!values.containsKey(KEY) && 
						!values.containsKey(ACCESS_TOKEN) && 
						values.containsKey(CODE)) {
					// The code is saved in the same slot as an access token and passed on as the
					// key, so any action waiting on bind still runs after a code-only reply.
					String code = values.getString(CODE);
					ProfileManager.getInstance().setWeiboToken(mContext, code);
					if (!TextUtils.isEmpty(code) && mListener != null) {
						mListener.onBindWeiboComplete(code);
					}
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			
			// Errors, cancels and SDK exceptions only show a toast. The listener is not called, so
			// an action waiting on bind never runs.
			Toast.makeText(mContext,
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			
			Toast.makeText(mContext,
					"Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
			Toast.makeText(mContext,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Receives the uid, or the authorization code when neither a uid nor a token came back.
	 */
	public interface BindWeiboListener {

		void onBindWeiboComplete(String key);
	}
	
	public interface GetWeiboInfoListener {

		void onSuccess(UserInfo info);
		
		void onFail();
	}
	
	public interface GetWeiboFriendsListener {

		void onSuccess(String name);
		
		void onFail();
	}
	
	/**
	 * Completion callback for follow and send, which report only success or failure.
	 */
	public interface OperateWeiboListener {
		
		void onSuccess();
		
		void onFail();
	}
}
