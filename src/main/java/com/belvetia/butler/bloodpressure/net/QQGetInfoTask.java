/*
 * Fetches the signed-in QQ user's nickname, avatar URL and gender in the background and hands them
 * to a GetQQInfoListener as a UserInfo. The constructor reads the token, openid and app id from
 * ProfileManager into an HttpParameters GET request, with this task as its load listener.
 * onPreExecute can show a progress dialog. doInBackground calls the Tencent SDK and keeps the raw
 * JSON and a success flag. onPostExecute closes the dialog and parses that JSON on the UI thread.
 * Both setters must be called before execute to take effect.
 */
package com.belvetia.butler.bloodpressure.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.BindQQManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登陆获取QQ用户信息任务
 * 
 * 
 */
public class QQGetInfoTask extends AsyncTask<Void, Void, Void> implements
		OnLoadListener {

	private static final String URL = "https://openmobile.qq.com/user/get_simple_userinfo";

	private static final String TOKEN = "access_token";
	private static final String OPENID = "openid";
	/**
	 * Query parameter names for the request built in the constructor.
	 */
	private static final String APPID = "oauth_consumer_key";

	/**
	 * Keys read from the response JSON by getUserInfo; each one is optional.
	 */
	private static final String NICKNAME = "nickname";
	private static final String HEAD_URL = "figureurl_qq_2";
	private static final String GENDER = "gender";

	private Context mContext;
	private HttpParameters mParameters;
	private BindQQManager.GetQQInfoListener mListener;
	/**
	 * Written in doInBackground and by the OnLoadListener callbacks, and read in onPostExecute to
	 * choose between onSuccess and onFail.
	 */
	private boolean mResult;
	private boolean isShowProgressDialog;
	private ProgressDialog mProgressDialog;
	private Tencent mTencent;
	private String mInfo;

	public QQGetInfoTask(Context context, Tencent tencent) {
		mContext = context;
		String token = ProfileManager.getInstance().getQQToken(context);
		// The stored username serves as the openid.
		String openid = ProfileManager.getInstance().getUsername(context);
		String appid = ProfileManager.getInstance().getQQAppid(context);
		mParameters = new HttpParameters(URL, HttpParameters.METHOD_GET);
		mParameters.addParameter(TOKEN, token);
		mParameters.addParameter(OPENID, openid);
		mParameters.addParameter(APPID, appid);
		mParameters.addOnLoadListener(this);
		mResult = false;
		isShowProgressDialog = false;
		mTencent = tencent;
	}

	public void setGetGetQQInfoListener(BindQQManager.GetQQInfoListener listener) {
		mListener = listener;
	}

	/**
	 * onPreExecute reads this flag once, so it must be set before execute.
	 */
	public void setShowProgressDialog(boolean isShow) {
		isShowProgressDialog = isShow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgressDialog) {
			String message = mContext.getString(R.string.dialog_net_progress);
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bundle defaultParams = new Bundle();
		defaultParams.putString("ver", "1");
		// Runs on the worker thread. The response is kept as text for getUserInfo to parse on the
		// UI thread, and mResult turns true only when request returns an answer whose ret is 0.
		try {
			JSONObject response = mTencent.request("user/get_simple_userinfo",
					defaultParams, "GET");
			mInfo = response.toString();
			// optInt returns 0 when ret is missing, so a response without ret also counts as
			// success.
			mResult = response.optInt("ret", 0) == 0;
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown before the assignment leaves mInfo null.
			mResult = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The null check is needed because the dialog exists only when showing it was requested.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Without a listener the result is dropped.
		if (mListener != null) {
			if (mResult) {
				mListener.onSuccess(getUserInfo());
			} else {
				mListener.onFail();
			}
		}
	}

	@Override
	public void OnLoadedSuccess(String url, String data) {
		// The load callbacks only set the flag that onPostExecute reads.
		mResult = true;
	}

	@Override
	public void OnLoadedFail() {
		mResult = false;
	}
	private UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonObj = new JSONObject(mInfo);
			// A missing key leaves that UserInfo field at its default, and a parse error returns
			// the partly filled object.
			if (jsonObj.has(NICKNAME)) {
				userInfo.pet_name = jsonObj.getString(NICKNAME);
			}
			if (jsonObj.has(HEAD_URL)) {
				userInfo.head_portrait = jsonObj.getString(HEAD_URL);
			}
			if (jsonObj.has(GENDER)) {
				String gender = jsonObj.getString(GENDER);
				// Any value other than "女", including an empty one, maps to "1" (男).
				if (gender.equals("女")) {
					userInfo.gender = "0";
				} else {
					userInfo.gender = "1";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}
}
