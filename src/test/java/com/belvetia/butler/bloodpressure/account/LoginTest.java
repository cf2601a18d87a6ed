package com.belvetia.butler.bloodpressure.account;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.SupplyUserInfoOneActivity;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Password, SMS code, WeChat / Weibo / QQ log in; the login screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newInstall() {
		Accounts.freshInstall();
	}

	/**
	 * A new user (no name, height or weight yet) logs in with the e-mail the server holds for the
	 * account and the password: logged in, the system account added, the profile's step one opens.
	 * (Every other test logs in by phone.) The app's session had expired: the login takes a new one.
	 */
	@Test
	public void logsInWithPassword() throws Exception {
		String id = Phone.signUp(server, "13822220001", "secret12").userId;
		server.store().user(Integer.parseInt(id)).info.put("email", "wang.li@example.com");
		ProfileManager.getInstance().setSession(app(), "expired");
		LoginActivity login = Accounts.logIn("wang.li@example.com", "secret12");
		UserInfo user = (UserInfo) Accounts.next(login, SupplyUserInfoOneActivity.class).get().getIntent().getSerializableExtra("user_info");
		assertEquals(id, user.user_Id);
		assertEquals(id, GlobalValueManager.getInstance(app()).getString(app(), "key_user_id"));
		assertEquals(Integer.parseInt(id), server.store().session(ProfileManager.getInstance().getSession(app())).mainId);
		assertEquals(1, AccountManager.get(app()).getAccountsByType("37mhealth.com").length);
	}

	/** A user with a complete profile logs in with the code of an SMS: the main screen (flag "login"). */
	@Test
	public void logsInWithSmsCode() throws Exception {
		String id = Phone.signUp(server, "13822220002", "secret12").profile("172", "68").userId;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_identify_code).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_identifying_code_login).getVisibility());
		type(login, R.id.et_phone_number, "13822220002");
		assertEquals("验证码下发成功！", toast(login, R.id.tv_get_identify_code));
		type(login, R.id.et_id_code, server.lastCode("13822220002"));
		login.findViewById(R.id.btn_login).performClick();
		AppStart.waitFor(login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("login", main.getStringExtra("flag"));
		assertTrue(Accounts.loggedIn());
		assertEquals(Integer.parseInt(id), server.store().session(ProfileManager.getInstance().getSession(app())).mainId);
		assertArrayEquals(new Account[] {new Account("用户0002", "37mhealth.com")},
				AccountManager.get(app()).getAccountsByType("37mhealth.com"));
	}

	/** Each platform's sign-in logs in to an account of its own, made from the platform's profile. */
	@Test
	public void logsInWithWeixinWeiboAndQq() {
		int[] buttons = {R.id.login_weixin_ib, R.id.login_weibo_ib2, R.id.login_qq_ib};
		String[] types = {"4", "2", "3"};
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			AppStart.waitFor(login::isFinishing);
			Activity step = Accounts.next(login, SupplyUserInfoOneActivity.class).get();
			assertEquals(types[i], ProfileManager.getInstance().getType(app()));
			// each names a gender as the account keeps it (1 男); QQ's empty one is 男 too
			assertTrue(((RadioButton) step.findViewById(R.id.male_rb)).isChecked());
			ids[i] = GlobalValueManager.getInstance(app()).getString(app(), "key_user_id");
			assertEquals(Build.MODEL, server.store().user(Integer.parseInt(ids[i])).info.get("pet_name"));
		}
		assertNotEquals(ids[0], ids[1]);
		assertNotEquals(ids[1], ids[2]);
	}

	/** Password login: empty user name, neither e-mail nor phone, empty password, wrong password. */
	@Test
	public void passwordLoginRefusesBadInput() throws Exception {
		Phone.signUp(server, "13822220003", "secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(app().getString(R.string.username_not_null), toast(login, R.id.login_btn));
		type(login, R.id.user_name_et, "wang@example");
		assertEquals("格式输入不正确，请重新输入", toast(login, R.id.login_btn));
		type(login, R.id.user_name_et, "13822220003");
		assertEquals(app().getString(R.string.password_not_null), toast(login, R.id.login_btn));
		type(login, R.id.pwd_et, "secret13");
		assertEquals(app().getString(R.string.account_login_error), toast(login, R.id.login_btn));
		assertTrue(!Accounts.loggedIn() && !login.isFinishing());
	}

	/** SMS login: empty or malformed phone, a phone other than the one the code went to, empty and wrong code. */
	@Test
	public void smsLoginRefusesBadInput() throws Exception {
		Phone.signUp(server, "13822220004", "secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_identify_code).performClick();
		assertEquals("请您先输入手机号！", toast(login, R.id.tv_get_identify_code));
		assertEquals("请填写手机号！", toast(login, R.id.btn_login));
		type(login, R.id.et_phone_number, "14822220004");
		assertEquals("请输入正确的手机号！", toast(login, R.id.tv_get_identify_code));
		assertEquals("请输入正确的手机号！", toast(login, R.id.btn_login));
		type(login, R.id.et_phone_number, "13822220004");
		assertEquals("验证码下发成功！", toast(login, R.id.tv_get_identify_code));
		type(login, R.id.et_phone_number, "13822220005");
		assertEquals("输入的手机号不是获取验证码的手机号！", toast(login, R.id.btn_login));
		type(login, R.id.et_phone_number, "13822220004");
		assertEquals("请填写验证码！", toast(login, R.id.btn_login));
		type(login, R.id.et_id_code, server.lastCode("13822220004").equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误！请检查", toast(login, R.id.btn_login));
		assertTrue(!Accounts.loggedIn() && !login.isFinishing());
	}
}
