package com.belvetia.butler.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterActivity;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.PhoneInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	private Accounts() {
	}

	/** A new app install: the app's singletons forget the previous test's application. */
	public static void freshInstall() {
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	/** Registers in the app (RegisterActivity) with the code the stand-in's log carries; the app is then logged in. */
	public static void signUp(BackendServer server, String phone) {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone_et)).setText(phone);
		assertEquals(register.getString(R.string.verify_code_send_success), toast(register.findViewById(R.id.sms_get_btn)::performClick));
		((EditText) register.findViewById(R.id.verify_code_et)).setText(server.lastCode(phone));
		((EditText) register.findViewById(R.id.pwd_et)).setText(PASSWORD);
		register.findViewById(R.id.register_btn).performClick();
		Context app = RuntimeEnvironment.getApplication();
		AppStart.waitFor(() -> GlobalValueManager.getInstance(app).getBoolean(app, "key_is_login"));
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
		Context app = RuntimeEnvironment.getApplication();
		return GlobalValueManager.getInstance(app).getString(app, "key_main_id");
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

	/** Another user's own phone, talking to the backend as the app does. */
	public static final class Phone {
		public final String number;
		public final String userId;
		public final String inviteCode;
		private final String session;

		private Phone(String number, String session, Map<String, String> user) {
			this.number = number;
			this.session = session;
			this.userId = user.get("user_id");
			this.inviteCode = user.get("invite_code");
		}

		/** Registers this number with the code of its SMS (the stand-in's log). */
		public static Phone signUp(BackendServer server, String number) throws Exception {
			String session = client(c -> c.getSession(new PhoneInfo().setAppName("relative").setImei(number)));
			Map<String, String> code = new HashMap<String, String>();
			code.put("phone_number", number);
			code.put("code_type", "1");
			code.put("identify_type", "2");
			client(c -> c.bloodPressCommonAPI(session, "getIdentifyingCode", code));
			Map<String, String> user = new HashMap<String, String>();
			user.put("phone_number", number);
			user.put("identifyingCode", server.lastCode(number));
			user.put("passwordEn", new AESUtil().encryptHex(DigestUtils.md5Hex(PASSWORD), number, session));
			CommonStruct cs = client(c -> c.bloodPressCommonAPI(session, "registUser", user));
			return new Phone(number, session, cs.getCommonMap());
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
