/*
 * Runs one Thrift call to the blood-pressure service on a background thread and handles the
 * session around it. onPreExecute checks connectivity and can show a cancellable progress dialog.
 * doInBackground opens an HTTP transport, reuses the stored session or gets a new one from device
 * info, then calls myProcess, which runs the subclass's process hook. An expired session or a
 * missing login is repaired once, by fetching a new session or logging in again with stored
 * credentials, and the call is retried. onPostExecute reports the status to the registered
 * Callback as onSuccess or onFail.
 */
package com.belvetia.BloodPressure.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.PreferenceManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.BloodPressure.thrift.PhoneInfo;
import com.belvetia.BloodPressure.thrift.Platform;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.BloodPressure.util.AESUtil;
import com.belvetia.BloodPressure.util.InternetConnDetector;
import com.belvetia.BloodPressure.util.NetUtil;
import com.belvetia.BloodPressure.util.PackageUtil;
import com.belvetia.BloodPressure.util.TelephonyUtil;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.binary.Hex;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public abstract class SessionTask extends
		AsyncTask<Void, Void, Integer> {
	/**
	 * Thrift HTTP endpoint used for every call; each execution opens a new transport to it and
	 * closes it in doInBackground's finally block.
	 */
	protected static final String HOST_URL = "http://api.example:80/bloodPress";
	
	private static final int COUNT_PER_PAGE = 10;

	/**
	 * Account types saved through ProfileManager.setType and sent with login; setLogin skips
	 * re-login for TYPE_GUEST.
	 */
	public static final int TYPE_UNKNOW = -1;
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_WEIBO = 2;
	public static final int TYPE_QQ = 3;
	public static final int TYPE_GUEST = 4;

	/**
	 * Result codes from doInBackground and myProcess; any value other than STATUS_SUCCESS leads to
	 * onFail.
	 */
	private static final int STATUS_SUCCESS = 1;
	private static final int STATUS_FAIL = 0;

	/**
	 * Preference key holding the device id sent as IMEI, whether it is real or generated.
	 */
	private static final String KEY_FAKE_IMEI = "key_fake_imei";

	protected Context mContext;
	/**
	 * Starts at 10 and can be changed by setCountPerPage; it is protected so subclasses can read
	 * it.
	 */
	protected int mCountPerPage = COUNT_PER_PAGE;

	private Callback mCallback;
	private ProgressDialog mProgressDialog;
	private boolean isShowProgressDialog;
	/**
	 * Last failure recorded on the background thread; onPostExecute passes it to onFail when the
	 * status is not success.
	 */
	private Exception mCurrentException;

	public interface Callback {
		void onSuccess(SessionTask task);

		void onFail(SessionTask task, Exception e);
	}

	public SessionTask(Context context) {
		mContext = context;
		isShowProgressDialog = true;
		mCountPerPage = COUNT_PER_PAGE;
	}

	public void setShowProgressDialog(boolean isNeed) {
		isShowProgressDialog = isNeed;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public void setCountPerPage(int count){
		mCountPerPage = count;
	}

	/**
	 * Cancelling the progress dialog cancels the task with interrupt. AsyncTask then skips
	 * onPostExecute, so neither notifySuccess nor notifyFail runs on that path.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A zero from the detector is treated as offline. The task is cancelled before
		// doInBackground, and because AsyncTask skips onPostExecute for a cancelled task, the
		// failure is sent to the callback here, with a TimeoutException.
		if ((InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0)) {
			Toast.makeText(mContext, "当前没有网络连接~", Toast.LENGTH_LONG).show();
			cancel(true);
			mCurrentException = new TimeoutException("no work net!");
			notifyFail(mCurrentException);
		} else if (isShowProgressDialog) {
			String progressMsg = mContext
					.getString(R.string.dialog_net_progress);
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(progressMsg);
			mProgressDialog.setOnCancelListener(mOnCancelListener);
			mProgressDialog.show();
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Callbacks run before the dialog is closed. Any exception from closing the dialog is
		// printed and ignored.
		if (result == STATUS_SUCCESS) {
			notifySuccess();
		} else {
			notifyFail(mCurrentException);
		}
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
		TTransport transport = null;
		try {
			transport = new THttpClient(HOST_URL);

			 transport.open();
             TProtocol protocol = new TBinaryProtocol(transport);
			
			BloodPressService.Client client = new BloodPressService.Client(
					protocol);

			// An empty stored session, for example on first run, is replaced by one from the
			// server. It is saved before the call so later tasks reuse it.
			String session = ProfileManager.getInstance()
					.getSession(mContext);
			if (TextUtils.isEmpty(session)) {
				session = getSession(mContext, client);
				ProfileManager.getInstance().setSession(mContext, session);
			}
			// The true argument allows myProcess one retry after a session-expired or
			// not-logged-in error.
			return myProcess(session, client, true);
		} catch (TTransportException e) {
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
	 * `time` is true only on the first attempt. Example: process throws SessionExpiredException,
	 * so a new session is fetched, saved and passed to a second call with time false; if that call
	 * also throws SessionExpiredException, the result is STATUS_FAIL with that exception.
	 */
	private int myProcess(String session, BloodPressService.Client c,
			boolean time) {
		try {
			process(c, session);
		} catch (AException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;
		} catch (SessionExpiredException e) {
			try {
				if (time) {
					session = getSession(mContext, c);
					ProfileManager.getInstance().setSession(mContext,
							session);
					return myProcess(session, c, false);
				} else {
					mCurrentException = e;
					return STATUS_FAIL;
				}
			} catch (TException e1) {
				e1.printStackTrace();
				mCurrentException = e1;
				return STATUS_FAIL;
			}
		} catch (UserNotLoginException e) {
			System.out.println("User is not login hahaha");
			// setLogin swallows its own errors, so the retry always runs. It reads the session
			// back from ProfileManager because setLogin may have replaced it.
			if (time) {
				setLogin(mContext, c, true);
				return myProcess(ProfileManager.getInstance().getSession(mContext), c, false);
			} else {
				mCurrentException = e;
				return STATUS_FAIL;
			}
		} catch (DuplicateUsernameException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;
		} catch (WrongUsernameOrPasswordException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;
		} catch (TException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;
		} catch (InvalidIdentifyingCodeException e) {
			e.printStackTrace();
			mCurrentException = e;
			return STATUS_FAIL;
		}
		return STATUS_SUCCESS;
	}

	protected abstract void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException;

	private String getSession(Context context, BloodPressService.Client c)
			throws TException {
		PhoneInfo phoneInfo = getPhoneInfo(context);
		return c.getSession(phoneInfo);
	}

	/**
	 * Builds the device description the server needs to issue a session: package name, version,
	 * channel metadata, IMEI, IMSI, MAC address, platform and, when the stored location string
	 * contains them, coordinates.
	 */
	private PhoneInfo getPhoneInfo(Context context) {
		final String META_DATA_UMENG = "UMENG_CHANNEL";

		PhoneInfo phoneInfo = new PhoneInfo();
		phoneInfo.setAppName(context.getPackageName());
		phoneInfo.setVersion(PackageUtil.getVersionName(context));
		phoneInfo.setChannel(PackageUtil.getMetaData(context,
				META_DATA_UMENG));
		phoneInfo.setImei(getMyIMEI(context));
		phoneInfo.setImsi(TelephonyUtil.getIMSI(context));
		phoneInfo.setMac_address(NetUtil.getMacAddress(context));
		phoneInfo.setPlatform(Platform.ANDROID);
		String location = GlobalValueManager.getInstance(context).getString(
				context, "key_location");
		// Latitude is the text from index 8 up to "lontitude". Longitude starts 9 characters after
		// that marker, its length, and ends at "city" if present or at the end of the string.
		// Example: if that text reads "39.9" and the text after the marker reads "116.4" before
		// "city", the coordinates are 39.9 and 116.4. Without "lontitude", no coordinates are set.
		if (location.indexOf("city") != -1) {
			phoneInfo.setLatitude(Double.valueOf(location.substring(8,
					location.indexOf("lontitude"))));
			phoneInfo.setLongitude(Double.valueOf(location.substring(
					location.indexOf("lontitude") + 9,
					location.indexOf("city"))));
		} else if (location.indexOf("lontitude") != -1) {
			phoneInfo.setLatitude(Double.valueOf(location.substring(8,
					location.indexOf("lontitude"))));
			phoneInfo.setLongitude(Double.valueOf(location
					.substring(location.indexOf("lontitude") + 9)));
		}
		return phoneInfo;
	}

	/**
	 * Logs in again using the credentials ProfileManager stored, for example after
	 * RegisterByPhoneTask. The password goes through the same steps as at registration: MD5 hex,
	 * then AES with the username and session. `time` allows one new session and a single retry if
	 * login reports the session expired. Every other failure is only printed.
	 */
	private void setLogin(Context context, BloodPressService.Client c,
			boolean time) {
		String session = ProfileManager.getInstance().getSession(
				context);
		String username = ProfileManager.getInstance().getUsername(
				context);
		String password = ProfileManager.getInstance().getPassword(
				context);
		int type = ProfileManager.getInstance().getType(context);
		String passwordMd5 = this.md5Hex(password);
		String passwordEn = new AESUtil()
				.encryptHex(session, username, passwordMd5);
		// Guests and profiles with no stored username skip login, and the caller's retry then runs
		// without it.
		if (type != SessionTask.TYPE_GUEST && !TextUtils.isEmpty(username)) {

			try {
				c.login(session, username, passwordEn, type);
			} catch (SessionExpiredException e2) {
				try {
					if (time) {
						session = getSession(mContext, c);
						ProfileManager.getInstance().setSession(mContext,
								session);
						setLogin(context, c, false);
					}
				} catch (TException e) {
					e.printStackTrace();
				}
			} catch (WrongUsernameOrPasswordException e2) {
				e2.printStackTrace();
			} catch (TException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 对用户密码进行MD5摘要
	 * 
	 * @param password
	 *            用户输入的密码
	 * @return 32位十六进制小写字符串，出错时返回null
	 */
	protected String md5Hex(String password) {
		// result stays null if any step throws. For instance, a null password makes getBytes
		// throw, which the catch below absorbs.
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(password.getBytes("UTF-8"));
			char[] encodeHex = Hex.encodeHex(md5);
			result = new String(encodeHex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Prefers the real IMEI and saves it, so the last known value is kept. If none is available, a
	 * saved value is reused; otherwise one is generated once and saved so the device keeps the
	 * same id. Example: with random parts 42 and 7 it is "~", a 14-digit timestamp, then "00042"
	 * and "00007", 25 characters in all.
	 */
	private String getMyIMEI(Context context) {
		String IMEI = TelephonyUtil.getIMEI(context);
		if(TextUtils.isEmpty(IMEI)){
			IMEI = PreferenceManager.getInstance(context).getString(KEY_FAKE_IMEI, "");
			if(TextUtils.isEmpty(IMEI)){
				String dateStr = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.getDefault()).format(new Date());
				// Each random part is 0 to 99998; %05d pads it to five digits.
				int a = (int) (Math.random()*99999);
				int b = (int) (Math.random()*99999);
				IMEI = String.format("~%s%05d%05d", dateStr,a,b);
				PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI, IMEI);
			}
		}else{
			PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI, IMEI);
		}
		return IMEI;
	}

	private void notifySuccess() {
		if (mCallback != null) {
			mCallback.onSuccess(this);
		}
	}

	private void notifyFail(Exception e) {
		if (mCallback != null) {
			mCallback.onFail(this, e);
		}
	}

}
