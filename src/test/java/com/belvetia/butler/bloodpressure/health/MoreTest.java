/*
 * Checks where each entry of the Home More menu leads, for a logged-in user and for a fresh
 * install without login, using a BackendServer shared by the class. The started helper empties the
 * activity's queue of started intents before each click, so each assertion sees only what that
 * click launched. Logged in, the plan screen is also opened for real to take a plan up. Without
 * login, some items start nothing, 立即登录 leads to LoginActivity, and the reminders open anyway.
 */
package com.belvetia.butler.bloodpressure.health;

import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.CaseManagerActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MethodDetailActivity;
import com.belvetia.butler.bloodpressure.activity.RemindManageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The Home "More" menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MoreTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The empty loop drains intents queued by earlier clicks. The call then returns whatever this
	 * click started, or null when it started nothing.
	 */
	private static Intent started(Activity more, int item) {
		while (shadowOf(more).getNextStartedActivity() != null) {
			// what it started before
		}
		more.findViewById(item).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void theMenuLeadsToItsScreens() throws Exception {
		Activity main = new NewUser(server).login();
		main.findViewById(R.id.tab_home_layout).performClick();
		Activity more = open(main, view(main, R.id.home_more_layout));
		assertEquals(CaseManagerActivity.class.getName(), started(more, R.id.case_layout).getComponent().getClassName());
		assertEquals(RemindManageActivity.class.getName(), started(more, R.id.remind_layout).getComponent().getClassName());
		int[] items = {R.id.self_manager_layout, R.id.bp_exercises_layout, R.id.out_step_layout, R.id.food_method_layout};
		// The four method items all open MethodDetailActivity, with the type extra running 1 to 4
		// in array order.
		for (int i = 0; i < items.length; i++) {
			Intent method = started(more, items[i]);
			assertEquals(MethodDetailActivity.class.getName(), method.getComponent().getClassName());
			assertEquals(i + 1, method.getIntExtra("type", 0));
		}
		// the plan shows from the stand-in, and the user takes it up
		Activity plan = open(more, more.findViewById(R.id.bp_exercises_layout));
		AppStart.waitFor(() -> "降压操".equals(((TextView) plan.findViewById(R.id.title_tv)).getText().toString()));
		plan.findViewById(R.id.use_btn).performClick();
		// Taking the plan up raises the user count to 1 and turns the button into 停止使用.
		AppStart.waitFor(() -> "1人使用".equals(((TextView) plan.findViewById(R.id.use_num_tv)).getText().toString()));
		assertEquals("已开始使用", ShadowToast.getTextOfLatestToast());
		assertEquals("停止使用", ((TextView) plan.findViewById(R.id.use_btn)).getText().toString());
	}

	@Test
	public void withoutLoginOnlyTheRemindersOpenAndTheStepsShow() {
		// Starts from no logged-in account, so the menu is used logged out.
		Accounts.freshInstall();
		Activity main = AppStart.toMain(AppStart.launcher(true));
		// The step count is written to the "step" preferences before the menu opens, so the menu
		// has it to show.
		main.getSharedPreferences("step", Context.MODE_PRIVATE).edit().putString("sn", "2468").commit();
		Activity more = open(main, view(main, R.id.home_more_layout));
		AppStart.waitFor(() -> "2468".equals(((TextView) more.findViewById(R.id.step_tv)).getText().toString()));

		// Logged out, the case and food-method items start no screen.
		assertNull(started(more, R.id.case_layout));
		assertNull(started(more, R.id.food_method_layout));
		click("立即登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// The reminders still open without login.
		assertEquals(RemindManageActivity.class.getName(), started(more, R.id.remind_layout).getComponent().getClassName());
	}
}
