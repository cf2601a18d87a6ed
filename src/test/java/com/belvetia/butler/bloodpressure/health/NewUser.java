package com.belvetia.butler.bloodpressure.health;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.THttpClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * A new user of the health screens: registered through the stand-in's own methods, then logged in
 * through the app's LoginActivity; and the moves a user makes on the screens.
 */
class NewUser {

	static final String PASSWORD = "abc123";
	private static int count;
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	final BackendServer server;
	final String phone;

	/** Registers a new user with a profile (so that the login goes on to the main screen). */
	NewUser(BackendServer server) throws TException {
		this.server = server;
		synchronized (NewUser.class) {
			phone = "1390000" + String.format("%04d", ++count);
		}
		MhealthService.Client client = client();
		String session = client.getSession(new PhoneInfo());
		Map<String, String> args = new HashMap<String, String>();
		args.put("phone_number", phone);
		args.put("identify_type", "2");
		args.put("code_type", "1");
		client.bloodPressCommonAPI(session, "getIdentifyingCode", args);
		args.clear();
		args.put("phone_number", phone);
		args.put("identifyingCode", server.lastCode(phone));
		args.put("passwordEn", new AESUtil().encryptHex(DigestUtils.md5Hex(PASSWORD), phone, session));
		client.bloodPressCommonAPI(session, "registUser", args);
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("pet_name", "用户" + phone.substring(7));
		profile.put("gender", "1");
		profile.put("height", "170");
		profile.put("weight", "65");
		profile.put("born_time", "315504000");
		client.uploadDataAPI(session, "setUserInfo", Collections.singletonList(profile),
				new ArrayList<Map<String, ByteBuffer>>());
	}

	private MhealthService.Client client() throws TException {
		return new MhealthService.Client(new TBinaryProtocol(new THttpClient("http://127.0.0.1:" + server.port() + "/bloodPress")));
	}

	/** Calls a method of the stand-in as this user (data the tests start from). */
	CommonStruct call(String method, Map<String, String> args) throws TException {
		MhealthService.Client client = client();
		String session = client.getSession(new PhoneInfo());
		Map<String, String> login = new HashMap<String, String>();
		login.put("login_type", "0");
		login.put("username", phone);
		login.put("sessionIdEn", new AESUtil().encryptHex(session, phone, DigestUtils.md5Hex(PASSWORD)));
		client.bloodPressCommonAPI(session, "userLogin", login);
		return client.bloodPressCommonAPI(session, method, args);
	}

	/**
	 * Logs in through LoginActivity as the user does, and opens the screen it goes on to (the main
	 * screen, which then fetches the user's reminders).
	 */
	Activity login() {
		forgetEarlierApp();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(PASSWORD);
		return open(login, login.findViewById(R.id.login_btn));
	}

	/**
	 * The app keeps its managers in static fields, which outlive an earlier test's application in
	 * this class loader: drop them, as a new start of the app has none.
	 */
	static void forgetEarlierApp() {
		screens.clear();
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	/** The view of the screen, once the screen has made it (fragments come after the screen). */
	static View view(Activity screen, int id) {
		AppStart.waitFor(() -> screen.findViewById(id) != null);
		return screen.findViewById(id);
	}

	/** Clicks the view and opens the screen it starts. */
	static Activity open(Activity from, View clicked) {
		clicked.performClick();
		return next(from);
	}

	/** Opens the screen the activity started (waiting for its background work). */
	static Activity next(Activity from) {
		AppStart.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screens.put(screen.get(), screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The user comes back to this screen from the one above it. */
	static void back(Activity screen) {
		screens.get(screen).pause().stop().restart().start().resume();
		AppStart.waitFor(() -> true);
	}

	/** Clicks the shown view with this text, in the topmost window that has one (screen, popup, dialog). */
	static void click(String text) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				v.performClick();
				AppStart.waitFor(() -> true);
				return;
			}
		}
		fail("nothing shows " + text);
	}

	/** The shown view with this id in the topmost window that has one (screen, popup, dialog). */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(int id) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return (T) v;
			}
		}
		throw new AssertionError("nothing shows " + id);
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
