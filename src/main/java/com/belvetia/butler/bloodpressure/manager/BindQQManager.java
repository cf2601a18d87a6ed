/*
 * Keeps one shared QQ login helper that creates a Tencent instance from the app id string resource
 * when first needed and uses it for login, logout and session checks. bind stores the activity and
 * both listeners, then starts login. The activity must pass its onActivityResult data to
 * bindCallBack so the SDK can deliver the outcome to BaseUiListener. On success the listener saves
 * the access token and app id through ProfileManager, reports a non-empty openid to
 * BindQQListener, and starts a QQGetInfoTask whose result goes to GetQQInfoListener. Callbacks
 * always read the context and listeners stored by the latest bind call.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.net.QQGetInfoTask;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BindQQManager {

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static BindQQManager instance;
    /**
     * Created once by whichever of bind, isSessionValid or unbind runs first, then reused by all
     * of them.
     */
    private Tencent mTencent;
    private BindQQListener mListener;
    private GetQQInfoListener mGetQQInfoListener;
    /**
     * Holds the last info task started, so a new one is started only when that one is not running.
     */
    private QQGetInfoTask mQQGetInfoTask;
    private Context mContext;

    private BindQQManager() {

    }

    public static BindQQManager getInstance() {
        if (instance == null) {
            instance = new BindQQManager();
        }
        return instance;
    }

    /**
     * The listeners are stored before login because BaseUiListener reads them from fields, not
     * from this call; "all" is the permission scope passed to login.
     */
    public void bind(Activity activity, BindQQListener listener, GetQQInfoListener getQQInfoListener) {
        mContext = activity;
        mListener = listener;
        mGetQQInfoListener = getQQInfoListener;
        if (mTencent == null) {
            String appId = activity.getString(R.string.binding_qq_key);
            mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
        }
        mTencent.login(activity, "all", new BaseUiListener());
    }

    /**
     * Must be called from the activity's onActivityResult after bind; the SDK then calls the
     * BaseUiListener that was passed to login.
     */
    public void bindCallBack(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the Tencent instance if needed, so this can be called before any bind.
     */
    public boolean isSessionValid(Activity activity) {
        if (mTencent == null) {
            String appId = activity.getString(R.string.binding_qq_key);
            mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
        }
        return mTencent.isSessionValid();
    }

    public void unbind(Activity activity) {
        if (mTencent == null) {
            String appId = activity.getString(R.string.binding_qq_key);
            mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
        }
        mTencent.logout(activity);
    }

    /**
     * A null response or one without the expected keys is ignored; a JSONException prints its
     * trace and skips the steps that remain.
     */
    private class BaseUiListener implements IUiListener {

        private final static String ACCESS_TOKEN = "access_token";
        private final static String APPID = "appid";
        private final static String KEY = "openid";

        @Override
        public void onComplete(JSONObject response) {
            if (response != null) {
                try {
                    if (response.has(ACCESS_TOKEN)) {
                        String token = response.getString(ACCESS_TOKEN);
                        ProfileManager.getInstance().setQQToken(mContext, token);
                    }

                    if (response.has(APPID)) {
                        String appid = response.getString(APPID);
                        ProfileManager.getInstance().setQQAppid(mContext, appid);
                    }

                    // The openid is read twice: once to notify BindQQListener and once to fetch
                    // the profile. Each step is skipped when the openid is empty or its listener
                    // is null.
                    if (response.has(KEY)) {
                        String key = response.getString(KEY);
                        if (!TextUtils.isEmpty(key) && mListener != null) {
                            mListener.onBindQQComplete(key);
                        }
                    }

                    if (response.has(KEY)) {
                        String key = response.getString(KEY);
                        if (!TextUtils.isEmpty(key) && mGetQQInfoListener != null) {
                            exeGetInfoTask(mContext, mGetQQInfoListener, mTencent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK error code, message and detail in a long toast.
            Toast.makeText(mContext,
                    "onError:" + "code:" + e.errorCode + ", msg:"
                            + e.errorMessage + ", detail:" + e.errorDetail, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消授权登录", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If the previous task is still RUNNING the request is dropped; a PENDING or FINISHED task is
     * replaced by a new one. The mTencent parameter hides the field of the same name, but callers
     * pass that same instance.
     */
    private void exeGetInfoTask(Context context, GetQQInfoListener listener, Tencent mTencent) {
        if (mQQGetInfoTask == null || mQQGetInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mQQGetInfoTask = new QQGetInfoTask(context, mTencent);
            mQQGetInfoTask.setGetGetQQInfoListener(listener);
            mQQGetInfoTask.setShowProgressDialog(false);
            mQQGetInfoTask.execute();
        }
    }

    /**
     * Called with the openid after a login that returned a non-empty one.
     */
    public interface BindQQListener {

        void onBindQQComplete(String openId);
    }

    /**
     * Handed to QQGetInfoTask as the listener for its result.
     */
    public interface GetQQInfoListener {

        void onSuccess(UserInfo userInfo);

        void onFail();
    }
}
