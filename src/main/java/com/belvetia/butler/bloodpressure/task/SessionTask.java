/*
 * Runs one Thrift request to the blood-pressure service off the main thread and reports the
 * outcome to a Callback on the UI thread. onPreExecute checks connectivity and may show a progress
 * dialog. doInBackground opens an HTTP transport, makes sure a session is cached in
 * ProfileManager, then runs the subclass's process through myProcess. myProcess retries once after
 * a SessionExpiredException (new session) or a UserNotLoginException (re-login through setLogin).
 * Failures are kept in mCurrentException and returned as STATUS_FAIL, which onPostExecute turns
 * into onFail; otherwise onSuccess is called, and subclasses expose their results through their
 * own fields.
 */
package com.belvetia.butler.bloodpressure.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.thrift.Platform;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.ChannelUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;
import com.belvetia.butler.bloodpressure.util.NetUtil;
import com.belvetia.butler.bloodpressure.util.PackageUtil;
import com.belvetia.butler.bloodpressure.util.TelephonyUtil;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.binary.Hex;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

public abstract class SessionTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Login type codes, held as strings; TYPE_UNKNOW alone is an int.
	 */
	public static final String TYPE_PHONE = "0";
	public static final String TYPE_EMAIL = "1";
	public static final String TYPE_WEIBO = "2";
	public static final String TYPE_QQ = "3";
	public static final String TYPE_WEIXIN = "4";
	public static final int TYPE_UNKNOW = -1;

	protected static final String HOST_URL = "http://server.example/bloodPress";

	protected Context mContext;
	/**
	 * Page size for subclasses that page results; starts at COUNT_PER_PAGE (10) and changes only
	 * through setCountPerPage.
	 */
	protected int mCountPerPage;

	private static final int COUNT_PER_PAGE = 10;
	private static final int STATUS_FAIL = 0;
	private static final int STATUS_SUCCESS = 1;

	/**
	 * Preference key under which getMyIMEI keeps the device identifier it sends, whether real or
	 * generated.
	 */
	private static final String KEY_FAKE_IMEI = "key_fake_imei";

	private static final String META_DATA_UMENG = "UMENG_CHANNEL";// 友盟的meta_date名称

	private boolean isShowProgressDialog;
	/**
	 * Passed to setCanceledOnTouchOutside; with the default true, a touch outside the dialog
	 * cancels it and, through mOnCancelListener, the task too.
	 */
	private boolean isPdCancle = true;
	private ProgressDialog mProgressDialog;
	private Callback mCallback;
	/**
	 * Last failure recorded by onPreExecute or the background methods; onPostExecute reports it,
	 * and notifyFail ignores a null value.
	 */
	private Exception mCurrentException;
	/**
	 * Parameter map for setLogin's userLogin call; it is cleared and reused on later calls rather
	 * than reallocated.
	 */
	private HashMap<String, String> map;

	public SessionTask(Context context) {
		this.mContext = context;
		this.isShowProgressDialog = true;
		this.mCountPerPage = COUNT_PER_PAGE;
	}

	/**
	 * 设置是否弹出进度对话框
	 */
	public SessionTask setShowProgressDialog(boolean isShow) {
		this.isShowProgressDialog = isShow;
		return this;
	}

	/**
	 * 设置进度对话框是否可以取消
	 */
	public SessionTask setProgressDialogCancle(boolean isCancle) {
		this.isPdCancle = isCancle;
		return this;
	}

	/**
	 * 设置回调函数
	 */
	public SessionTask setCallback(Callback callback) {
		this.mCallback = callback;
		return this;
	}

	/**
	 * 设置每页个数
	 */
	public SessionTask setCountPerPage(int count) {
		this.mCountPerPage = count;
		return this;
	}

	@Override
	protected void onPreExecute() {
		// With no connection the task is cancelled before doInBackground runs. A cancelled
		// AsyncTask gets onCancelled instead of onPostExecute, so the failure has to be reported
		// here.
		if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
			cancel(true);
			
			mCurrentException = new TimeoutException("当前没有网络连接~");
			
			notifyFail(mCurrentException);
			
		} else if (isShowProgressDialog) {
			String message = mContext.getString(R.string.dialog_net_progress);
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(message);
			
			mProgressDialog.setCanceledOnTouchOutside(isPdCancle);
			
			// Cancelling the dialog by back key, or by an outside touch when allowed, also cancels
			// the task.
			mProgressDialog.setOnCancelListener(mOnCancelListener);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// STATUS_SUCCESS comes back only when process returned without throwing.
		if (result == STATUS_SUCCESS) {
			notifySuccess();
		} else {
			notifyFail(mCurrentException);
		}
		// The dialog closes after the callback has run; any exception from cancel is printed and
		// ignored.
		try {		
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Declared outside the try so the finally block can close the transport on every path.
		THttpClient transport = null;
		try {
			transport = new THttpClient(HOST_URL);
			// Connect and read both time out after 10000 ms; notifyFail rewrites errors whose
			// message mentions SocketTimeoutException.
			transport.setConnectTimeout(10000);
			transport.setReadTimeout(10000);
			// 建立通信
			transport.open();
			// 定义协议
			TProtocol protocol = new TBinaryProtocol(transport);

			// 创建Client 获取session
			MhealthService.Client client = new MhealthService.Client(protocol);
			// A new session is requested from the server only when none is cached, and it is
			// stored for later tasks.
			String session = ProfileManager.getInstance().getSession(mContext);
			if (TextUtils.isEmpty(session)) {
				session = getSession(mContext, client);
				ProfileManager.getInstance().setSession(mContext, session);
			}

			// 请求，若session过期，重新获取session，再次尝试
			return myProcess(session, client, true);
		} catch (TTransportException e) {
			// TTransportException is a TException, so this branch and the next one behave the
			// same.
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;

		} catch (TException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;

		} finally {
			if (transport != null) {
				transport.close();
			}
		}
	}

	/**
	 * Runs process and turns each exception into STATUS_FAIL, recording it in mCurrentException.
	 * When tryAgain is true, an expired session is replaced or a logged-out user is logged in
	 * again, and process runs once more with tryAgain false. Recursion is therefore at most two
	 * levels deep.
	 */
	private int myProcess(String session, MhealthService.Client client, boolean tryAgain) {
		int result = STATUS_SUCCESS;
		try {
			process(client, session);
		} catch (AException e) {
			e.printStackTrace();
			mCurrentException = e;
			result = STATUS_FAIL;
		} catch (SessionExpiredException e) {
			if (tryAgain) {
				try {
					session = getSession(mContext, client);
					ProfileManager.getInstance().setSession(mContext, session);
					result = myProcess(session, client, false);
				} catch (TException e1) {
					e1.printStackTrace();
					mCurrentException = e1;
					result = STATUS_FAIL;
				}
			} else {
				mCurrentException = e;
				result = STATUS_FAIL;
			}
		} catch (UserNotLoginException e) {
			// Re-login is tried only when the stored key_is_login flag is true. setLogin swallows
			// its own errors, so the retry uses whatever session ProfileManager holds afterwards.
			if (tryAgain
					&& GlobalValueManager.getInstance(mContext).getBoolean(
							mContext, "key_is_login")) {
				setLogin(mContext, client, true);
				result = myProcess(ProfileManager.getInstance().getSession(mContext), client, false);
			} else {
				mCurrentException = e;

				result = STATUS_FAIL;
			}
		} catch (DuplicateUsernameException e) {
			e.printStackTrace();
			mCurrentException = e;
			result = STATUS_FAIL;
		} catch (WrongUsernameOrPasswordException e) {
			e.printStackTrace();
			mCurrentException = e;
			result = STATUS_FAIL;
		} catch (InvalidIdentifyingCodeException e) {
			e.printStackTrace();
			mCurrentException = e;
			result = STATUS_FAIL;
		} catch (TException e) {
			e.printStackTrace();
			mCurrentException = e;
			result = STATUS_FAIL;
		}
		return result;
	}

	/**
	 * Each subclass makes its single service call here. The client passed in is always the
	 * MhealthService.Client built in doInBackground, and myProcess decides whether a thrown
	 * exception means retry or failure.
	 */
	protected abstract void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException;

	private String getSession(Context context, MhealthService.Client client)
			throws TException {
		// Sends device details so the server issues a session; any TException reaches the caller.
		PhoneInfo pi = getPhoneInfo(context);
		String session = client.getSession(pi);

		return session;
	}

	/**
	 * Location is read from key_ll_location as "longitude#latitude", so "116.1#39.9" sets
	 * longitude 116.1 and latitude 39.9. A value containing "lontitude" instead gets a fixed
	 * coordinate pair, and for any other value neither setter is called.
	 */
	private PhoneInfo getPhoneInfo(Context context) {
		PhoneInfo info = new PhoneInfo();

		info.setAppName(context.getPackageName());
		info.setVersion(PackageUtil.getVersionName(context));

		info.setChannel(ChannelUtil.getChannel(context, "mhealth"));

		info.setImei(getMyIMEI(context));
		info.setImsi(TelephonyUtil.getIMSI(context));
		info.setMac_address(NetUtil.getMacAddress(context));
		info.setPlatform(Platform.ANDROID);
		
		
		String location = GlobalValueManager.getInstance(context).getString(context, "key_ll_location");

		if (location.indexOf("#") != -1) {
			String[] locations = location.split("#");

			info.setLongitude(Double.valueOf(locations[0]));
			info.setLatitude(Double.valueOf(locations[1]));
		} else if (location.indexOf("lontitude") != -1) {
			info.setLatitude(39.90960456049752);
			info.setLongitude(116.3972282409668);
		}

		return info;
	}

	/**
	 * Logs in again with stored credentials. The session is passed to AESUtil.encryptHex with the
	 * username and the MD5 hex of the password, and the result goes through userLogin together
	 * with the login type and username. If type or username is empty, no request is sent. The
	 * reply is ignored, and on SessionExpiredException with tryAgain a new session is fetched,
	 * stored and the login repeated once.
	 */
	private void setLogin(Context context, MhealthService.Client client, boolean tryAgain) {

		String session = ProfileManager.getInstance().getSession(context);
		String username = ProfileManager.getInstance().getUsername(context);
		String password = ProfileManager.getInstance().getPassword(context);
		String type = ProfileManager.getInstance().getType(context);
		String psw_md5 = md5Hex(password);
		String session_md5_en = new AESUtil().encryptHex(session, username,
				psw_md5);

		if (type.equals("") || TextUtils.isEmpty(username)) {
			return;
		}

		try {
			if (map == null) {
				map = new HashMap<String, String>();
			} else {
				map.clear();
			}

			map.put("login_type", type);
			map.put("username", username);
			map.put("sessionIdEn", session_md5_en);

			// Credential errors from the login are printed and swallowed; the caller learns the
			// outcome only from the retried process call.
			try {
				client.bloodPressCommonAPI(session,
						"userLogin", map);
			} catch (DuplicateUsernameException e) {
				e.printStackTrace();
			} catch (InvalidIdentifyingCodeException e) {
				e.printStackTrace();
			} catch (WrongUsernameOrPasswordException e) {
				e.printStackTrace();
			}

		} catch (SessionExpiredException e) {
			if (tryAgain) {
				try {
					session = getSession(mContext, client);
					ProfileManager.getInstance().setSession(mContext, session);
					setLogin(context, client, false);
				} catch (TException e1) {
					e1.printStackTrace();
				}
			}
		} catch (UserNotLoginException e) {
			e.printStackTrace();
		} catch (TException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lower-case hex characters. It returns null if
	 * hashing throws, including the NullPointerException from a null str.
	 */
	protected String md5Hex(String str) {
		String md5 = null;

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// hex-encoded representation of the digest
			md5 = new String (Hex.encodeHex(md.digest(str
					.getBytes("UTF-8"))));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return md5;
	}

	/**
	 * Uses the telephony IMEI when there is one and stores it under KEY_FAKE_IMEI. Otherwise it
	 * reuses the stored value and generates one only when none is stored. A generated value is
	 * "~", a yyyyMMddHHmmss timestamp and two random numbers in 0..99998, each padded to five
	 * digits: 25 characters in all.
	 */
	private String getMyIMEI(Context context) {
		String imei = TelephonyUtil.getIMEI(context);
		if (TextUtils.isEmpty(imei)) {
			imei = PreferenceManager.getInstance(context).getString(
					KEY_FAKE_IMEI, "");
			if (TextUtils.isEmpty(imei)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.getDefault());
				String time = sdf.format(new Date());
				int num1 = (int) (Math.random() * 99999);
				int num2 = (int) (Math.random() * 99999);
				imei = String.format("~%s%05d%05d", time, num1, num2);
				PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI,
						imei);
			}
		} else {
			PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI,
					imei);
		}
		return imei;
	}

	private void notifySuccess() {
		if (mCallback != null) {
			mCallback.onSuccess(SessionTask.this);
		}
	}

	/**
	 * Hands failures to the callback, replacing any exception whose message mentions
	 * SocketTimeoutException with a TException carrying a readable timeout message.
	 */
	private void notifyFail(Exception e) {
		if (mCallback != null && e != null ) {
			if(e.getMessage()!=null && e.getMessage().contains("SocketTimeoutException")){
				TException ee=new TException("网络连接超时");
				mCallback.onFail(SessionTask.this, ee);		
			}else {
				mCallback.onFail(SessionTask.this, e);
			}
			
		}
	}

	/**
	 * Cancels the running task when the progress dialog is cancelled.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			SessionTask.this.cancel(true);
		}
	};

	/**
	 * Called on the UI thread, from onPostExecute, or from onPreExecute when there is no network.
	 */
	public interface Callback {
		void onFail(SessionTask task, Exception e);

		void onSuccess(SessionTask task);
	}
}
