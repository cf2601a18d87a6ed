/*
 * Fetches the friends list for the stored Weibo username with the stored token via a GET to
 * friendships/friends.json, showing a non-cancelable progress dialog meanwhile. The raw response
 * text is kept in mFriends and passed unparsed to the BindWeiboManager.GetWeiboFriendsListener
 * when HttpManager's success callback set mResult. Otherwise the listener gets onFail.
 */
package com.belvetia.BloodPressure.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.BindWeiboManager;
import com.belvetia.BloodPressure.manager.ProfileManager;

public class WeiboGetFriendsTask extends AsyncTask<Void, Void, Void> implements
		OnLoadListener {
	private static final String URL = "https://api.weibo.com/2/friendships/friends.json";
	private static final String TOKEN = "access_token";
	private static final String UID = "uid";

	private Context mContext;
	private HttpParameters mParameters;
	private BindWeiboManager.GetWeiboFriendsListener mListener;
	private boolean mResult;
	private ProgressDialog mProgressDialog;
	private String mFriends;

	public WeiboGetFriendsTask(Context context) {
		mContext = context;
		String token = ProfileManager.getInstance().getWeiboToken(mContext);
		String uid = ProfileManager.getInstance().getUsername(mContext);
		mParameters = new HttpParameters(URL, HttpParameters.METHOD_GET);
		mParameters.addParameter(TOKEN, token);
		mParameters.addParameter(UID, uid);
		mParameters.addOnLoadListener(this);
		mResult = false;
	}

	public void setGetWeiboFriendsListener(BindWeiboManager.GetWeiboFriendsListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is always shown and cannot be dismissed with back, so the Context must be
		// able to show windows, and it stays up until onPostExecute cancels it.
		String message = mContext.getString(R.string.dialog_net_progress);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// execute returns null on any failure; success is decided by mResult, which the callbacks
		// set during this call.
		mFriends = (String) HttpManager.getInstance().execute(mContext,
				mParameters);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mListener != null) {
			if (mResult) {
				mListener.onSuccess(mFriends);
			} else {
				mListener.onFail();
			}
		}
		try {
			// Closes the dialog after the listener has run; exceptions while dismissing it are
			// only printed.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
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
