/*
 * Posts a follow request for the given uid to Weibo's friendships/create endpoint using the stored
 * Weibo token, then tells a BindWeiboManager.OperateWeiboListener whether it worked. Success comes
 * only from the callbacks HttpManager fires: mResult starts false and becomes true only when a 200
 * response body was read. A non-200 status or a network error therefore reports onFail.
 */
package com.belvetia.BloodPressure.net;

import android.content.Context;
import android.os.AsyncTask;

import com.belvetia.BloodPressure.manager.BindWeiboManager;
import com.belvetia.BloodPressure.manager.ProfileManager;

public class WeiboFollowTask extends AsyncTask<Void, Void, Void> implements
		OnLoadListener {
	private static final String URL = "https://api.weibo.com/2/friendships/create.json";
	private static final String TOKEN = "access_token";
	private static final String UID = "uid";

	private Context mContext;
	private HttpParameters mParameters;
	private BindWeiboManager.OperateWeiboListener mListener;
	private boolean mResult;

	public WeiboFollowTask(Context context, String uid) {
		mContext = context;
		String token = ProfileManager.getInstance().getWeiboToken(mContext);
		mParameters = new HttpParameters(URL, HttpParameters.METHOD_POST);
		mParameters.addParameter(TOKEN, token);
		mParameters.addParameter(UID, uid);
		mParameters.addOnLoadListener(this);
		mResult = false;
	}

	/**
	 * Set this before execute; without a listener the outcome is ignored.
	 */
	public void setOperateWeiboListener(BindWeiboManager.OperateWeiboListener listener) {
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The outcome arrives through OnLoadedSuccess or OnLoadedFail during this call on the
		// worker thread, before onPostExecute reads mResult.
		HttpManager.getInstance().execute(mContext, mParameters);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mListener != null) {
			if (mResult) {
				mListener.onSuccess();
			} else {
				mListener.onFail();
			}
		}
	}

	@Override
	public void OnLoadedSuccess(String url, String text) {
		mResult = true;
	}

	@Override
	public void OnLoadedFail() {
		mResult = false;
	}
}
