package com.belvetia.butler.bloodpressure.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.manager.BindQQManager;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.THttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The app as a user meets it in the account tests, and the accounts they start from. */
final class App {

	private App() {
	}

	/** A new install of the app: its managers (static fields) forget the previous test's application. */
	static void freshInstall() {
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class, BindQQManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static boolean loggedIn() {
		return GlobalValueManager.getInstance(context()).getBoolean(context(), "key_is_login");
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the text of the toast that follows (plain, or the app's own toast view). */
	static String toast(Activity screen, int id) {
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		AppStart.waitFor(() -> ShadowToast.shownToastCount() > shown);
		Toast toast = ShadowToast.getLatestToast();
		TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast_msg);
		return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
	}

	/** The screen the activity started last, built as the system would; its class is asserted. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Logs in on LoginActivity with phone (or e-mail) and password and waits until it moves on. */
	static LoginActivity logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_et, user);
		type(login, R.id.pwd_et, password);
		login.findViewById(R.id.login_btn).performClick();
		AppStart.waitFor(login::isFinishing);
		return login;
	}

	/**
	 * Registers the phone number on another phone (with the code its SMS carries, from the stand-in's
	 * log) and, given a height and weight, completes its profile there; returns the user id.
	 */
	static String signUp(BackendServer server, String phone, String password, String height, String weight) throws TException {
		THttpClient transport = new THttpClient("http://server.example/bloodPress");
		try {
			MhealthService.Client client = new MhealthService.Client(new TBinaryProtocol(transport));
			String session = client.getSession(new PhoneInfo().setAppName("another phone").setImei(phone));
			Map<String, String> args = new HashMap<String, String>();
			args.put("phone_number", phone);
			args.put("identify_type", "2");
			args.put("code_type", "1");
			client.bloodPressCommonAPI(session, "getIdentifyingCode", args);
			args.clear();
			args.put("phone_number", phone);
			args.put("identifyingCode", server.lastCode(phone));
			args.put("passwordEn", new AESUtil().encryptHex(DigestUtils.md5Hex(password), phone, session));
			String id = client.bloodPressCommonAPI(session, "registUser", args).getCommonMap().get("user_id");
			if (height != null) {
				Map<String, String> profile = new HashMap<String, String>();
				profile.put("pet_name", "用户" + phone.substring(7));
				profile.put("gender", "1");
				profile.put("height", height);
				profile.put("weight", weight);
				profile.put("born_time", "315504000");
				profile.put("history", "0");
				client.uploadDataAPI(session, "setUserInfo", Collections.singletonList(profile),
						new ArrayList<Map<String, ByteBuffer>>());
			}
			return id;
		} finally {
			transport.close();
		}
	}
}
