/*
 * Tests resetting a forgotten password from the login screen and changing the password of a
 * logged-in account, with each screen's input checks. The tests run against a BackendServer
 * started once for the class, and app state is wiped before each test. Each test signs up its own
 * phone number, so no test depends on another's account. Screens are driven by typing into fields
 * and tapping buttons. Results are checked through the toast text a tap produces or through
 * whether the activity is finishing, and SMS codes are read back from the server with lastCode.
 */
package com.belvetia.butler.bloodpressure.account;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.AccountManagerActivity;
import com.belvetia.butler.bloodpressure.activity.ChangePwdActivity;
import com.belvetia.butler.bloodpressure.activity.ForgetPwdActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.SettingActivity;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Reset a forgotten password, change the password; the input checks of both screens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Shared by every test of the class: started before the first test and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Started and made the proxy before any test runs, so the app's requests reach this
		// server.
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newInstall() {
		// Runs before each test so a login or stored value from one test does not carry into the
		// next.
		Accounts.freshInstall();
	}

	/** From the login screen: phone, SMS code, checked, a new password; the old one no longer logs in, the new one does. */
	@Test
	public void resetsForgottenPassword() throws Exception {
		// Height and weight are set at sign-up, so the account is not a new user's with an empty
		// profile.
		Phone.signUp(server, "13833330001", "secret12").profile("165", "55");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd_tv).performClick();
		ForgetPwdActivity forget = Accounts.next(login, ForgetPwdActivity.class).get();
		type(forget, R.id.phone_et, "13833330001");
		assertEquals(app().getString(R.string.verify_code_send_success), toast(forget, R.id.sms_get_btn));
		// The code is the one the server last recorded for this number, so no real SMS is needed.
		type(forget, R.id.verify_code_et, server.lastCode("13833330001"));
		forget.findViewById(R.id.next_btn).performClick();
		// The next button waits on the server; waitFor runs the main looper until page two
		// (two_layout) shows, for at most 20 s.
		AppStart.waitFor(() -> forget.findViewById(R.id.two_layout).getVisibility() == View.VISIBLE);
		type(forget, R.id.pwd_et, "newpass34");
		assertEquals(app().getString(R.string.reset_pwd_success), toast(forget, R.id.reset_btn));
		// A successful reset closes the screen.
		assertTrue(forget.isFinishing());

		// A new login screen: the old password now gets the same error as any wrong password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.user_name_et, "13833330001");
		type(again, R.id.pwd_et, "secret12");
		assertEquals(app().getString(R.string.account_login_error), toast(again, R.id.login_btn));
		type(again, R.id.pwd_et, "newpass34");
		// Clicked directly rather than through toast, because a good login moves on instead of
		// showing a message.
		again.findViewById(R.id.login_btn).performClick();
		AppStart.waitFor(again::isFinishing);
		assertTrue(Accounts.loggedIn());
	}

	/** Empty or malformed phone, empty code, a number nobody registered, a wrong code, a new password too short or long (then a new code is only a code). */
	@Test
	public void forgottenPasswordRefusesBadInput() throws Exception {
		// Only 13833330002 is registered; 13833330009 below is not, so the server refuses it.
		Phone.signUp(server, "13833330002", "secret12");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		assertEquals(app().getString(R.string.phone_number_not_null), toast(forget, R.id.sms_get_btn));
		assertEquals(app().getString(R.string.phone_number_not_null), toast(forget, R.id.next_btn));
		// Seven digits is not empty but malformed, so both buttons now give the not-right message.
		type(forget, R.id.phone_et, "1383333");
		assertEquals(app().getString(R.string.phone_number_not_right), toast(forget, R.id.sms_get_btn));
		assertEquals(app().getString(R.string.phone_number_not_right), toast(forget, R.id.next_btn));
		type(forget, R.id.phone_et, "13833330009");
		// The next button refuses the empty code before any server check. The send button asks the
		// server, which reports the number as unregistered.
		assertEquals(app().getString(R.string.verify_code_not_null), toast(forget, R.id.next_btn));
		assertEquals(app().getString(R.string.this_phone_number_not_register), toast(forget, R.id.sms_get_btn));
		// The refused request must leave the send button enabled, or the registered number below
		// could not get a code.
		assertTrue(forget.findViewById(R.id.sms_get_btn).isEnabled());

		type(forget, R.id.phone_et, "13833330002");
		assertEquals(app().getString(R.string.verify_code_send_success), toast(forget, R.id.sms_get_btn));
		String code = server.lastCode("13833330002");
		// A wrong code built to differ from the real one: "111111" if the real code happens to be
		// "000000", else "000000".
		type(forget, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
		assertEquals(app().getString(R.string.verify_code_not_use), toast(forget, R.id.next_btn));
		type(forget, R.id.verify_code_et, code);
		forget.findViewById(R.id.next_btn).performClick();
		AppStart.waitFor(() -> forget.findViewById(R.id.two_layout).getVisibility() == View.VISIBLE);
		// "abc12" has 5 characters and the next password has 19, both outside the 6-18 the screen
		// allows.
		type(forget, R.id.pwd_et, "abc12");
		assertEquals(app().getString(R.string.account_register_password_length_error), toast(forget, R.id.reset_btn));
		type(forget, R.id.pwd_et, "abcdefghij123456789");
		assertEquals(app().getString(R.string.account_register_password_length_error), toast(forget, R.id.reset_btn));

		// back to page 1, a new code: sent, nothing reset, the screen stays
		forget.findViewById(R.id.back_ib).performClick();
		// Back on page one, a new request still sends a code, and the screen stays open because no
		// reset happened.
		assertEquals(app().getString(R.string.verify_code_send_success), toast(forget, R.id.sms_get_btn));
		assertTrue(!forget.isFinishing());
	}

	/** Settings, account, change password: old, new, confirmed; the new password is what logs in now. */
	@Test
	public void changesPassword() throws Exception {
		Phone.signUp(server, "13833330003", "secret12").profile("180", "75");
		// The change screen compares the old password with the one logged in with, so the login
		// must come first.
		Accounts.logIn("13833330003", "secret12");
		ChangePwdActivity change = openChangePassword();
		type(change, R.id.et_password_original, "secret12");
		type(change, R.id.et_password_new, "changed56");
		type(change, R.id.et_password_confirm, "changed56");
		assertEquals("修改成功", toast(change, R.id.commit_tv));
		assertTrue(change.isFinishing());

		// logIn waits until the login succeeds (the screen moves on)
		Accounts.logIn("13833330003", "changed56");
	}

	/** Empty fields, an old password other than the one logged in with, lengths outside 6-18, a confirmation that differs. */
	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		Phone.signUp(server, "13833330004", "secret12").profile("180", "75");
		Accounts.logIn("13833330004", "secret12");
		ChangePwdActivity change = openChangePassword();
		// The checks run in a fixed order, and each message only appears once every field before
		// it passes: empty old password, its length, its match, then the new password and its
		// confirmation.
		assertEquals("原始密码不能为空", toast(change, R.id.commit_tv));
		// "secr" has 4 characters, too short.
		type(change, R.id.et_password_original, "secr");
		assertEquals("密码长度在6-18位", toast(change, R.id.commit_tv));
		type(change, R.id.et_password_original, "secret13");
		assertEquals("旧密码输入不正确", toast(change, R.id.commit_tv));
		type(change, R.id.et_password_original, "secret12");
		assertEquals("重置密码不能为空", toast(change, R.id.commit_tv));
		type(change, R.id.et_password_new, "abcdefghij123456789");
		assertEquals("重置密码长度应在6-18位", toast(change, R.id.commit_tv));
		type(change, R.id.et_password_new, "changed56");
		assertEquals("确认密码不能为空", toast(change, R.id.commit_tv));
		type(change, R.id.et_password_confirm, "changed65");
		assertEquals("重置密码两次不一样", toast(change, R.id.commit_tv));
		assertTrue(!change.isFinishing());
	}

	/** Settings, then the account screen, then its change-password row. */
	private static ChangePwdActivity openChangePassword() {
		// The settings screen is built directly; the account screen and then the change screen are
		// reached by their rows.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.account_manager_layout).performClick();
		AccountManagerActivity account = Accounts.next(setting, AccountManagerActivity.class).get();
		account.findViewById(R.id.update_pwd_layout).performClick();
		return Accounts.next(account, ChangePwdActivity.class).get();
	}
}
