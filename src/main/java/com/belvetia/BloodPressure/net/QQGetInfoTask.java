/*
 * Loads the QQ user's nickname, avatar URL and gender in the background and hands a UserInfo to a
 * BindQQManager.GetQQInfoListener. The constructor builds HttpParameters from the stored QQ token,
 * the username used as openid, and the stored app id. doInBackground calls
 * user/get_simple_userinfo through the Tencent SDK with ver=1 and keeps the result as text in
 * mInfo. onPostExecute runs on the main thread: it parses mInfo into a UserInfo, reports to the
 * listener and closes the optional progress dialog.
 */
package com.belvetia.BloodPressure.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.BindQQManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGetInfoTask extends AsyncTask<Void, Void, Void> implements
		OnLoadListener {
	private static final String URL = "https://openmobile.qq.com/user/get_simple_userinfo";
	private static final String TOKEN = "access_token";
	private static final String OPENID = "openid";
	private static final String APPID = "oauth_consumer_key";
	private static final String NICKNAME = "nickname";
	private static final String GENDER = "gender";
	private static final String HEAD_URL = "figureurl_qq_2";

	private Context mContext;
	private HttpParameters mParameters;
	private BindQQManager.GetQQInfoListener mListener;
	private boolean mResult;
	private ProgressDialog mProgressDialog;
	private boolean isShowProgressDialog;
	private Tencent mTencent;
	private String mInfo;

	public QQGetInfoTask(Context context, Tencent t) {
		mContext = context;
		String token = ProfileManager.getInstance().getQQToken(mContext);
		String openid = ProfileManager.getInstance().getUsername(mContext);
		String appid = ProfileManager.getInstance().getQQAppid(mContext);
		mParameters = new HttpParameters(URL, HttpParameters.METHOD_GET);
		mParameters.addParameter(TOKEN, token);
		mParameters.addParameter(OPENID, openid);
		mParameters.addParameter(APPID, appid);
		mParameters.addOnLoadListener(this);
		mResult = false;
		isShowProgressDialog = false;
		mTencent = t;
	}

	/**
	 * Set this before execute; with no listener the result is dropped.
	 */
	public void setGetGetQQInfoListener(BindQQManager.GetQQInfoListener listener) {
		mListener = listener;
	}

	/**
	 * Off by default; it must be set before execute because onPreExecute reads it.
	 */
	public void setShowProgressDialog(boolean isShow) {
		isShowProgressDialog = isShow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// ProgressDialog needs a Context that can show windows, such as an Activity, when this is
		// enabled.
		if (isShowProgressDialog) {
			String message = mContext.getString(R.string.dialog_net_progress);
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bundle params1 = new Bundle();
		params1.putString("ver", "1");
		// Runs on the worker thread; the SDK's JSON result is kept as a string for getUserInfo to
		// parse on the main thread.
		mInfo = mTencent.request("user/get_simple_userinfo", params1, "GET")
				.toString();
		mResult = true;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mListener != null) {
			if (mResult) {
				mListener.onSuccess(getUserInfo());
			} else {
				mListener.onFail();
			}
		}
		try {
			// The dismissal is guarded, so an exception while cancelling the dialog is only
			// printed.
			if (isShowProgressDialog && mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields missing from the JSON stay unset; if mInfo is not valid JSON, the exception is
	 * printed and a blank UserInfo is returned.
	 */
	private UserInfo getUserInfo() {
		JSONObject jsonObj;
		UserInfo userInfo = new UserInfo();
		try {
			jsonObj = new JSONObject(mInfo);
			if (jsonObj.has(NICKNAME)) {
				userInfo.setPet_name(jsonObj.getString(NICKNAME));
			}
			if (jsonObj.has(HEAD_URL)) {
				userInfo.setHead_portrait(jsonObj.getString(HEAD_URL));
			}
			if (jsonObj.has(GENDER)) {
				String sex;
				// Only an exact match with the literal compared here becomes "female"; any other
				// gender value, including an empty one, becomes "male".
				if (jsonObj.getString(GENDER).equals("女")) {
					sex = "female";
				} else {
					sex = "male";
				}
				userInfo.setSex(sex);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Sets mResult for loads reported through HttpManager's listener callbacks.
	 */
	@Override
	public void OnLoadedSuccess(String url, String text) {
		mResult = true;
	}

	@Override
	public void OnLoadedFail() {
		mResult = false;
	}

}
