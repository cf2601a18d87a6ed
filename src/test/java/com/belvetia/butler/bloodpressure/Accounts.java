package com.belvetia.butler.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterActivity;
import com.belvetia.butler.bloodpressure.manager.BindQQManager;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.THttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The users of the tests: the app's own user, and the relatives on phones of their own. */
public final class Accounts {

	public static final String PASSWORD = "123456";
	/** The screens next(from) built, to come back to. */
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	private Accounts() {
	}

	/**
	 * A new app install: what the previous test's screens still had running ends first (its answers
	 * and toasts come before this test's), then the app's singletons forget that test's application.
	 */
	public static void freshInstall() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// idle at three polls in a row: a task handed on as another ends is not counted until its thread takes it
		int[] idlePolls = {0};
		AppStart.waitFor(() -> (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? ++idlePolls[0] : (idlePolls[0] = 0)) >= 3);
		screens.clear();
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class, BindQQManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	/** Registers in the app (RegisterActivity) with the code the stand-in's log carries; the app is then logged in. */
	public static void signUp(BackendServer server, String phone) {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone_et)).setText(phone);
		register.findViewById(R.id.sms_get_btn).performClick();
		// the code request's answer (a task of an earlier screen may toast meanwhile)
		AppStart.waitFor(() -> ShadowToast.showedToast(register.getString(R.string.verify_code_send_success)));
		((EditText) register.findViewById(R.id.verify_code_et)).setText(server.lastCode(phone));
		((EditText) register.findViewById(R.id.pwd_et)).setText(PASSWORD);
		register.findViewById(R.id.register_btn).performClick();
		AppStart.waitFor(Accounts::loggedIn);
	}

	/** Logs in on LoginActivity with phone (or e-mail) and password and waits until it moves on. */
	public static LoginActivity logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_et, user);
		type(login, R.id.pwd_et, password);
		login.findViewById(R.id.login_btn).performClick();
		AppStart.waitFor(login::isFinishing);
		return login;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static boolean loggedIn() {
		return GlobalValueManager.getInstance(app()).getBoolean(app(), "key_is_login");
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The app from its launcher to MainActivity (Home tab), kept resumable. */
	public static ActivityController<MainActivity> start() {
		Activity logo = AppStart.launcher(true);
		AppStart.idle(Duration.ofSeconds(3));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// what else was started so far (the permission request, the sign-up's next step) is behind the user
		while (shadowOf(logo).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Builds the screen that the activity started last (as the system would), asserting its class. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Opens the screen the activity started (waiting for its background work), to come back to with back(). */
	public static Activity next(Activity from) {
		AppStart.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("not a screen of the app: " + intent, intent.getComponent());
		try {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screens.put(screen.get(), screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view and opens the screen it starts. */
	public static Activity open(Activity from, View clicked) {
		clicked.performClick();
		return next(from);
	}

	/** The user comes back to this screen (opened by next(from)) from the one above it. */
	public static void back(Activity screen) {
		screens.get(screen).pause().stop().restart().start().resume();
		AppStart.waitFor(() -> true);
	}

	/** The view of the screen, once the screen has made it (fragments come after the screen). */
	public static View view(Activity screen, int id) {
		AppStart.waitFor(() -> screen.findViewById(id) != null);
		return screen.findViewById(id);
	}

	/** The shown view with this id in the topmost window that has one (screen, popup, dialog). */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(int id) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return (T) v;
			}
		}
		fail("no window shows " + id);
		return null;
	}

	/** Clicks the shown view with this text, in the topmost window that has one (screen, popup, dialog). */
	public static void click(String text) {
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

	/** Clicks a row of a list as the user taps it (the list's header rows come first). */
	public static void clickRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The rows of a list's own adapter (without its header and footer). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The app user's id, as the app keeps it. */
	public static String mainId() {
		return GlobalValueManager.getInstance(app()).getString(app(), "key_main_id");
	}

	/** Does what the user does and returns the text of the toast it shows (made by text or with the app's toast view). */
	public static String toast(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		AppStart.waitFor(() -> ShadowToast.shownToastCount() > shown);
		Toast toast = ShadowToast.getLatestToast();
		TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast_msg);
		return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
	}

	/** Clicks the view and returns the text of the toast that follows. */
	public static String toast(Activity screen, int id) {
		return toast(screen.findViewById(id)::performClick);
	}

	/** The page at this address as a WebView loads it (the proxy setting takes it to the stand-in). */
	public static String page(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError("no page at \"" + url + "\"", e);
		}
	}

	/** Another user's own phone, talking to the backend as the app does. */
	public static final class Phone {
		public final String number;
		public final String userId;
		public final String inviteCode;
		private final String session;
		private final String password;

		private Phone(String number, String password, String session, Map<String, String> user) {
			this.number = number;
			this.password = password;
			this.session = session;
			this.userId = user.get("user_id");
			this.inviteCode = user.get("invite_code");
		}

		/** Registers this number with the code of its SMS (the stand-in's log). */
		public static Phone signUp(BackendServer server, String number) throws Exception {
			return signUp(server, number, PASSWORD);
		}

		public static Phone signUp(BackendServer server, String number, String password) throws Exception {
			String session = client(c -> c.getSession(new PhoneInfo().setAppName("relative").setImei(number)));
			Map<String, String> code = new HashMap<String, String>();
			code.put("phone_number", number);
			code.put("code_type", "1");
			code.put("identify_type", "2");
			client(c -> c.bloodPressCommonAPI(session, "getIdentifyingCode", code));
			Map<String, String> user = new HashMap<String, String>();
			user.put("phone_number", number);
			user.put("identifyingCode", server.lastCode(number));
			user.put("passwordEn", new AESUtil().encryptHex(DigestUtils.md5Hex(password), number, session));
			CommonStruct cs = client(c -> c.bloodPressCommonAPI(session, "registUser", user));
			return new Phone(number, password, session, cs.getCommonMap());
		}

		/** Completes the profile on this phone (so that a login goes on to the main screen). */
		public Phone profile(String height, String weight) throws Exception {
			Map<String, String> profile = new HashMap<String, String>();
			profile.put("pet_name", "用户" + number.substring(7));
			profile.put("gender", "1");
			profile.put("height", height);
			profile.put("weight", weight);
			profile.put("born_time", "315504000");
			profile.put("history", "0");
			client(c -> c.uploadDataAPI(session, "setUserInfo", Collections.singletonList(profile),
					new ArrayList<Map<String, ByteBuffer>>()));
			return this;
		}

		/** The app on a new install, logged in with this number through LoginActivity; the screen it goes on to. */
		public Activity login() {
			freshInstall();
			return next(logIn(number, password));
		}

		public CommonStruct call(String method, Map<String, String> args) throws Exception {
			CommonStruct cs = client(c -> c.bloodPressCommonAPI(session, method, args));
			assertEquals(cs.getMessage(), "0000", cs.getCode());
			return cs;
		}

		/** Accepts the friend request from this user in the phone's message centre. */
		public void accept(String fromUserId) throws Exception {
			boolean found = false;
			List<Message> messages = client(c -> c.getMessage(session, 1));
			for (Message m : messages) {
				found |= m.getQuestion_id() == Integer.parseInt(fromUserId);
			}
			assertTrue("no request from " + fromUserId, found);
			client(c -> {
				c.agreeAddFriendship(session, Integer.parseInt(fromUserId));
				return null;
			});
		}
	}

	interface Request<T> {
		T on(MhealthService.Client client) throws Exception;
	}

	private static <T> T client(Request<T> r) throws Exception {
		THttpClient transport = new THttpClient("http://server.example/bloodPress");
		try {
			transport.open();
			return r.on(new MhealthService.Client(new TBinaryProtocol(transport)));
		} finally {
			transport.close();
		}
	}
}
