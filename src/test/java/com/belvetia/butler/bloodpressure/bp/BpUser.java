package com.belvetia.butler.bloodpressure.bp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManager;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.manager.SoundManager;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.THttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** A new user of the blood-pressure screens (registered with a profile, logged in through LoginActivity), and the user's moves. */
class BpUser {

	static final String PASSWORD = "bp1234";
	private static int count;

	final String phone;
	/** The user's id as the server gave it. */
	final int id;
	/** The user's own other phone, logged in (it uploads readings as the app does). */
	private final MhealthService.Client client;
	private final String session;

	BpUser(BackendServer server) throws TException {
		synchronized (BpUser.class) {
			phone = "1370000" + String.format("%04d", ++count);
		}
		client = new MhealthService.Client(new TBinaryProtocol(
				new THttpClient("http://127.0.0.1:" + server.port() + "/bloodPress")));
		session = client.getSession(new PhoneInfo());
		Map<String, String> args = new HashMap<String, String>();
		args.put("phone_number", phone);
		args.put("identify_type", "2");
		args.put("code_type", "1");
		client.bloodPressCommonAPI(session, "getIdentifyingCode", args);
		args.clear();
		args.put("phone_number", phone);
		args.put("identifyingCode", server.lastCode(phone));
		args.put("passwordEn", new AESUtil().encryptHex(DigestUtils.md5Hex(PASSWORD), phone, session));
		id = Integer.parseInt(client.bloodPressCommonAPI(session, "registUser", args).getCommonMap().get("user_id"));
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("pet_name", "用户" + phone.substring(7));
		profile.put("height", "168");
		profile.put("weight", "62");
		client.uploadDataAPI(session, "setUserInfo", Collections.singletonList(profile), new ArrayList<Map<String, ByteBuffer>>());
	}

	/** Logs in through LoginActivity as the user does; returns the main screen it goes on to, on its Home tab. */
	Activity login() {
		// the app keeps its managers in static fields, which outlive an earlier test's application
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class, InternetConnDetector.class, BluetoothBLEManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		// an earlier test's readout must not speak into this one
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().endsWith("$SoundThread")) {
					try {
						t.join(20000);
					} catch (InterruptedException x) {
						throw new AssertionError(x);
					}
					break;
				}
			}
		}
		SoundManager.release();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(PASSWORD);
		Activity main = open(login, login.findViewById(R.id.login_btn));
		main.findViewById(R.id.tab_home_layout).performClick();
		AppStart.waitFor(() -> main.findViewById(R.id.hand_measure_btn) != null);
		return main;
	}

	/** Uploads a reading from the user's other phone, taken daysAgo at this hour; returns the server's id. */
	String upload(int daysAgo, int hour, String high, String low, String rate) throws TException {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		Map<String, String> args = new HashMap<String, String>();
		args.put("time", String.valueOf(day.getTimeInMillis() / 1000));
		args.put("high_press", high);
		args.put("low_press", low);
		args.put("heart_rate", rate);
		args.put("remark", "");
		args.put("level", String.valueOf(AESUtil.parse(Integer.parseInt(low), Integer.parseInt(high))));
		args.put("data_type", "0");
		args.put("device_no", "");
		args.put("weight", "");
		return client.bloodPressCommonAPI(session, "uploadBloodPressData", args).getCommonMap().get("data_id");
	}

	/** The readings the server keeps for this user. */
	List<Map<String, String>> stored(BackendServer server) {
		return server.store().records(id, "reading");
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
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
		assertNotNull("not a screen of the app: " + intent, intent.getComponent());
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The view of the screen, once the screen has made it (fragments come after the screen). */
	static View view(Activity screen, int id) {
		AppStart.waitFor(() -> screen.findViewById(id) != null);
		return screen.findViewById(id);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The view with this id in the topmost window that has it (screen, popup, dialog). */
	static <T extends View> T find(int id) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				@SuppressWarnings("unchecked")
				T t = (T) v;
				return t;
			}
		}
		fail("no window shows " + id);
		return null;
	}

	/** Clicks the shown view with this text, in the topmost window that has one. */
	static void click(String text) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = withText(roots.get(i), text);
			if (v != null) {
				v.performClick();
				AppStart.waitFor(() -> true);
				return;
			}
		}
		fail("nothing shows " + text);
	}

	private static View withText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		TextView v = screen.findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
