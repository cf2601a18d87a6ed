/*
 * Drives the phone sign-up screens under Robolectric against a local BackendServer, which is
 * started once for the class and set as the proxy; each test begins from Accounts.freshInstall.
 * The register helper types a number, reads back the code the server recorded for it, adds a
 * password and checks both the success toast and the stored user. The profile test then walks the
 * two completion screens, answering the gallery and crop requests through answer and moving the
 * rulers through pick. The refusal tests check the screen's own toasts and, through lastCode and
 * the user store, that refused input left nothing on the server.
 */
package com.belvetia.butler.bloodpressure.account;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterActivity;
import com.belvetia.butler.bloodpressure.activity.SupplyUserInfoOneActivity;
import com.belvetia.butler.bloodpressure.activity.SupplyUserInfoTwoActivity;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.view.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Register by phone, complete the profile; the register screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Shared by every test in the class; the proxy it sets is what sends the app's requests to it.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// start must come before setProxy, and a failure here fails the whole class before any
		// test runs.
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newInstall() {
		// Each test starts from a fresh install, so a login or user kept by one test cannot leak
		// into the next.
		Accounts.freshInstall();
	}

	/** Phone, the code sent (SMS), password: the account exists, the app is logged in, step one opens. */
	@Test
	public void registersByPhoneWithSmsCode() {
		// setup() runs the activity through create, start and resume, so its views exist before
		// anything is typed.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register("13811110001", register);
		// The login is checked while the register screen is still open, before the next screen is
		// built.
		assertTrue(Accounts.loggedIn());
		// The first profile step gets the user in its "user_info" extra, and its id must match the
		// user_id the server stored for this number.
		UserInfo user = (UserInfo) Accounts.next(register, SupplyUserInfoOneActivity.class).get().getIntent().getSerializableExtra("user_info");
		assertEquals(server.store().findUser("phone_number", "13811110001").info.get("user_id"), user.user_Id);
	}

	/** Step one (nickname, gender, birthday, history, a picture from the gallery cropped), step two (weight and height on the rulers): stored. */
	@Test
	public void completesProfileAfterSignUp() throws IOException {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register("13811110002", register);
		SupplyUserInfoOneActivity one = Accounts.next(register, SupplyUserInfoOneActivity.class).get();
		// The nickname, gender and history set here come back from the server as pet_name, gender
		// 1 and history 0.
		type(one, R.id.pet_name_et, "小王");
		((RadioButton) one.findViewById(R.id.male_rb)).setChecked(true);
		((RadioButton) one.findViewById(R.id.history_no_rb)).setChecked(true);
		one.findViewById(R.id.birthday_tv).performClick();
		// The birthday picker is a PopupWindow, so it is taken from the application's shadow
		// rather than from the activity.
		PopupWindow date = shadowOf(app()).getLatestPopupWindow();
		((WheelView) date.getContentView().findViewById(R.id.edit_year_show)).setCurrentItem(1980 - 1900);
		date.getContentView().findViewById(R.id.bt_sure).performClick();
		assertEquals("1980-01-01", ((TextView) one.findViewById(R.id.birthday_tv)).getText().toString());

		// Tapping the portrait opens a chooser popup; its pick-photo entry starts the gallery
		// request answered next.
		one.findViewById(R.id.head_iv).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_pick_photo).performClick();
		// The gallery is answered with a media URI, and the request it answered must have been
		// ACTION_PICK.
		Intent pick = answer(one, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build(), null);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A plain 150 by 150 blue bitmap stands for the crop screen's output, which comes back in
		// the "data" extra.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// Answering the gallery makes the screen ask for a crop, and answer returns that second
		// request so its action can be checked.
		assertEquals("com.android.camera.action.CROP", answer(one, null, cropped).getAction());
		// Next starts step two, and the intent it starts is the one built into the second
		// activity.
		one.findViewById(R.id.next_btn).performClick();

		// The second screen is given window focus before its rulers are touched.
		SupplyUserInfoTwoActivity two = Robolectric.buildActivity(SupplyUserInfoTwoActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		// Runs the looper for half a second before the rulers are scrolled.
		AppStart.idle(Duration.ofMillis(500));
		// A ruler's offset is (value minus its first mark) times 20 pixels, so (62 - 10) * 20 =
		// 1040 reads 62 on birthruler, which fills user_birth_value and is stored as weight.
		pick(two, R.id.birthruler, (62 - 10) * 20);
		// Likewise (168 - 60) * 20 = 2160 reads 168 on the height ruler.
		pick(two, R.id.height_ruler, (168 - 60) * 20);
		assertEquals("62 168", ((TextView) two.findViewById(R.id.user_birth_value)).getText() + " "
				+ ((TextView) two.findViewById(R.id.user_height_value)).getText());
		// The cropped picture travels to step two as bytes in the "buff" extra; these same bytes
		// must later be served back from the stored portrait link.
		byte[] portrait = two.getIntent().getByteArrayExtra("buff");
		two.findViewById(R.id.finish_btn).performClick();
		// The finish button waits for the server, so MainActivity is read only once this screen is
		// finishing.
		AppStart.waitFor(two::isFinishing);
		Intent main = shadowOf(two).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity is told by its "flag" extra that it follows a registration.
		assertEquals("register", main.getStringExtra("flag"));
		java.util.Map<String, String> stored = server.store().findUser("phone_number", "13811110002").info;
		assertEquals("小王 1 0 168 62", stored.get("pet_name") + " " + stored.get("gender") + " " + stored.get("history")
				+ " " + stored.get("height") + " " + stored.get("weight"));
		// head_portrait is stored as a URL, and reading it through the test server must return
		// exactly the bytes step two received.
		try (InputStream in = new URL(stored.get("head_portrait")).openStream()) {
			assertArrayEquals(portrait, in.readAllBytes());
		}
	}

	/** Empty, malformed (a comma among the digits too) and too short or long fields are refused on the screen, with its own messages. */
	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the number empty, both code buttons and register refuse with the same not-null
		// message.
		assertEquals(app().getString(R.string.phone_number_not_null), toast(register, R.id.sms_get_btn));
		assertEquals(app().getString(R.string.phone_number_not_null), toast(register, R.id.register_btn));
		// Seven digits is too short for a number.
		type(register, R.id.phone_et, "1381111");
		assertEquals(app().getString(R.string.phone_number_not_right), toast(register, R.id.voice_get_btn));
		assertEquals(app().getString(R.string.phone_number_not_right), toast(register, R.id.register_btn));
		// This is eleven characters like a real number, but the comma is not a digit, so the
		// format check still refuses it.
		type(register, R.id.phone_et, "1,381111000");
		assertEquals(app().getString(R.string.phone_number_not_right), toast(register, R.id.sms_get_btn));
		type(register, R.id.phone_et, "13811110003");
		// A valid number with no code is refused for the code before the password is checked.
		assertEquals(app().getString(R.string.verify_code_not_null), toast(register, R.id.register_btn));
		type(register, R.id.verify_code_et, "123456");
		// Both a 5-character and a 19-character password are refused with the same length message.
		type(register, R.id.pwd_et, "12345");
		assertEquals(app().getString(R.string.account_register_password_length_error), toast(register, R.id.register_btn));
		type(register, R.id.pwd_et, "1234567890123456789");
		assertEquals(app().getString(R.string.account_register_password_length_error), toast(register, R.id.register_btn));
		// No code was recorded for either number, so the refusals happened on the phone before any
		// request.
		assertNull(server.lastCode("13811110003"));
		assertNull(server.lastCode("1,381111000"));
	}

	/** The server refuses a phone number already registered (the code buttons unlock again) and a wrong code. */
	@Test
	public void registerRefusesTakenNumberAndWrongCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The number is registered directly on the server first, so the screen's request for a
		// code meets a number already taken.
		Phone.signUp(server, "13811110005", "secret12");
		type(register, R.id.phone_et, "13811110005");
		assertEquals(app().getString(R.string.this_phone_number_is_register), toast(register, R.id.sms_get_btn));
		// After the refusal the code button is enabled again and shows its original label, not a
		// countdown.
		assertTrue(register.findViewById(R.id.sms_get_btn).isEnabled());
		assertEquals(app().getString(R.string.sms_get_code_string),
				((android.widget.Button) register.findViewById(R.id.sms_get_btn)).getText().toString());

		type(register, R.id.phone_et, "13811110004");
		// The voice button also sends a code, and the server records it just as it does for SMS.
		assertEquals(app().getString(R.string.verify_code_send_success), toast(register, R.id.voice_get_btn));
		String code = server.lastCode("13811110004");
		// Whichever code was sent, the one typed differs from it: if the server sent 000000 the
		// test types 111111, otherwise 000000.
		type(register, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.pwd_et, "secret12");
		assertEquals(app().getString(R.string.verify_code_not_use), toast(register, R.id.register_btn));
		// The wrong code leaves no user stored for this number.
		assertNull(server.store().findUser("phone_number", "13811110004"));
	}

	/** Asks for a code by SMS, types it, a password and registers: the success toast. */
	private static void register(String phone, RegisterActivity register) {
		type(register, R.id.phone_et, phone);
		assertEquals(app().getString(R.string.verify_code_send_success), toast(register, R.id.sms_get_btn));
		// lastCode gives the latest code the server issued for this number.
		type(register, R.id.verify_code_et, server.lastCode(phone));
		type(register, R.id.pwd_et, "secret12");
		assertEquals(app().getString(R.string.register_success), toast(register, R.id.register_btn));
		// The account must exist on the server as soon as the success toast shows.
		assertNotNull(server.store().findUser("phone_number", phone));
	}

	/** Scrolls the ruler to this offset and lifts the finger; the value is read a second later. */
	private static void pick(Activity screen, int ruler, int scrollX) {
		HorizontalScrollView view = screen.findViewById(ruler);
		view.scrollTo(scrollX, 0);
		// HorizontalScrollView clamps to its content, so this check fails if the ruler is too
		// short for the offset.
		assertEquals(scrollX, view.getScrollX());
		// The ruler settles on a value only when it sees the lift of a touch; a bare ACTION_UP at
		// (0, 0) is enough.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppStart.idle(Duration.ofSeconds(1));
	}

	/** Answers the activity's last request for a result, as the gallery or the crop screen would. */
	private static Intent answer(Activity screen, Uri picked, Bitmap cropped) {
		// Takes the oldest pending request for a result, so calls must follow the order in which
		// the screen made them.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Intent data = new Intent();
		if (picked != null) {
			data.setData(picked);
		}
		if (cropped != null) {
			data.putExtra("data", cropped);
		}
		// receiveResult calls the activity's onActivityResult with the request code of the
		// original request.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
		return request.intent;
	}
}
