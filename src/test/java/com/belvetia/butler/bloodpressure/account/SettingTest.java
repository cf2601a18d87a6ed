package com.belvetia.butler.bloodpressure.account;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.AccountManagerActivity;
import com.belvetia.butler.bloodpressure.activity.SettingActivity;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Account info, log out (from the settings), leave the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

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

	/** Settings, account: the phone number and e-mail the server holds for the logged-in user. */
	@Test
	public void showsAccountInfo() throws Exception {
		Phone.signUp(server, "13844440001", "secret12").profile("160", "50");
		server.store().findUser("phone_number", "13844440001").info.put("email", "wang@example.com");
		Accounts.logIn("13844440001", "secret12");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.account_manager_layout).performClick();
		AccountManagerActivity account = Accounts.next(setting, AccountManagerActivity.class).get();
		TextView phone = account.findViewById(R.id.phone_number_tv);
		AppStart.waitFor(() -> phone.getText().length() > 0);
		assertEquals("13844440001", phone.getText().toString());
		assertEquals("wang@example.com", ((TextView) account.findViewById(R.id.email_tv)).getText().toString());
	}

	/** Log out: the server ends the session's login, the app forgets the user, the row hides and the screen closes. */
	@Test
	public void logsOut() throws Exception {
		Phone.signUp(server, "13844440002", "secret12").profile("160", "50");
		Accounts.logIn("13844440002", "secret12");
		String session = ProfileManager.getInstance().getSession(app());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_setting_logout).getVisibility());
		assertEquals("注销成功", toast(setting, R.id.rl_setting_logout));
		assertTrue(setting.isFinishing());
		assertEquals(View.GONE, setting.findViewById(R.id.rl_setting_logout).getVisibility());
		assertEquals(0, server.store().session(session).mainId);
		assertFalse(Accounts.loggedIn());
		assertTrue(com.belvetia.butler.bloodpressure.manager.GlobalValueManager.getInstance(app()).getUserInfoList().isEmpty());
	}

	/** A user registered by SMS who left the first profile step has no name, and logs out all the same. */
	@Test
	public void logsOutUserWithoutName() {
		Accounts.signUp(server, "13844440004");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("注销成功", toast(setting, R.id.rl_setting_logout));
		assertFalse(Accounts.loggedIn());
	}

	/** Without a network the log out is refused on the phone, and the user stays logged in. */
	@Test
	public void logOutNeedsNetwork() throws Exception {
		Phone.signUp(server, "13844440003", "secret12").profile("160", "50");
		Accounts.logIn("13844440003", "secret12");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertEquals("没有连接网络，注销失败", toast(setting, R.id.rl_setting_logout));
		assertTrue(Accounts.loggedIn());
		assertFalse(setting.isFinishing());
	}

	/** From the start: Back once asks to press again, Back again within 2 s leaves, and the open screens close. */
	@Test
	public void exitsOnSecondBack() {
		Activity main = AppStart.toMain(AppStart.launcher(true));
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppStart.waitFor(setting::isFinishing);
		assertTrue(main.isFinishing());
	}
}
