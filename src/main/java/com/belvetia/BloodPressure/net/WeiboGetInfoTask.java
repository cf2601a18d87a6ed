/*
 * Fetches the signed-in user's Weibo profile in the background and passes the screen name and
 * avatar URL to a listener. The constructor builds the request from the stored token and username.
 * It also registers the task as its own load listener, so the HTTP layer reports the outcome
 * through OnLoadedSuccess or OnLoadedFail, which set mResult. doInBackground keeps the response
 * body in mInfo. onPostExecute then reads mResult and calls either onSuccess with a UserInfo
 * parsed from that body, or onFail.
 */
package com.belvetia.BloodPressure.net;

import android.content.Context;
import android.os.AsyncTask;

import com.belvetia.BloodPressure.manager.BindWeiboManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboGetInfoTask extends AsyncTask<Void, Void, Void>
		implements OnLoadListener {
	private static final String URL = "https://api.weibo.com/2/users/show.json";

	private static final String TOKEN = "access_token";
	private static final String UID = "uid";
	private static final String SCREEN_NAME = "screen_name";
	private static final String HEAD_URL = "profile_image_url";

	private Context mContext;
	private HttpParameters mParameters;
	private BindWeiboManager.GetWeiboInfoListener mListener;

	private boolean mResult;
	private String mInfo;

	public WeiboGetInfoTask(Context context) {
		mContext = context;

		String token = ProfileManager.getInstance().getWeiboToken(context);
		// The value returned by getUsername is sent as the uid parameter of the request.
		String uid = ProfileManager.getInstance().getUsername(context);

		mParameters = new HttpParameters(URL, 1);
		mParameters.addParameter(TOKEN, token);
		mParameters.addParameter(UID, uid);
		mParameters.addOnLoadListener(this);

		// Starts false, so the listener gets onFail unless OnLoadedSuccess runs before
		// onPostExecute.
		mResult = false;
	}

	public void setGetWeiboInfoListener(
			BindWeiboManager.GetWeiboInfoListener listener) {
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The return value of execute is cast to String and becomes the body that getUserInfo
		// parses later.
		mInfo = (String) HttpManager.getInstance().execute(mContext,
				mParameters);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// With no listener set, the outcome is dropped.
		if (mListener != null) {
			if (mResult)
				mListener.onSuccess(getUserInfo());
			else
				mListener.onFail();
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

	/**
	 * Copies only the keys present in the JSON. On a parse error it prints the stack trace and
	 * returns whatever fields were already set, for example an empty UserInfo when mInfo is not
	 * valid JSON.
	 */
	private UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonObj = new JSONObject(mInfo);

			if (jsonObj.has(SCREEN_NAME))
				userInfo.setPet_name(jsonObj.getString(SCREEN_NAME));
			if (jsonObj.has(HEAD_URL))
				userInfo.setHead_portrait(jsonObj.getString(HEAD_URL));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userInfo;
	}
}
