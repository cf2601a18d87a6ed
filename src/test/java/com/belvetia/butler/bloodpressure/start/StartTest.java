/*
 * Robolectric tests of the app's start: the loading page, its ad, its 3 s timer, the permission
 * check, and the main screen's five tabs. One backend server serves the whole class. Each test
 * begins from a fresh install. The tests use AppStart to launch the loading page, passing true
 * everywhere except the permission-denial test. AppStart also moves on to the main screen, polls
 * until a condition holds, and lets a span of time pass. The tests pop started intents from
 * Robolectric's shadows to see what each step opened.
 */
package com.belvetia.butler.bloodpressure.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

	/** From the launcher to the Home tab, then each tab shows its own content. */
	@Test
	public void eachTabShowsItsContent() {
		// Goes from the launcher to the main screen, which shows the Home tab first.
		Activity main = AppStart.toMain(AppStart.launcher(true));

		// 首页：轮播图来自服务器，步数
		ViewAnimator banner = main.findViewById(R.id.ad_view_flipper);
		// The banner is filled from the server's response, so the test polls until it has a child.
		AppStart.waitFor(() -> banner.getChildCount() > 0);
		// A fresh install has no steps recorded, so the count reads "0".
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_step)).getText().toString());

		// 医生：三个入口，没有咨询记录
		main.findViewById(R.id.tab_ask_doctor_layout).performClick();
		AppStart.waitFor(() -> shown(main, R.id.no_record_layout));
		// Each tab check also asserts that the previous tab's content is hidden, so tabs replace
		// each other rather than stack.
		assertTrue(shown(main, R.id.expert_doctor_layout) && !shown(main, R.id.ad_view_flipper));

		// 商城：商城的轮播图
		main.findViewById(R.id.tab_mall_layout).performClick();
		AppStart.waitFor(() -> shown(main, R.id.viewpager)
				&& ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
		assertTrue(!shown(main, R.id.expert_doctor_layout));

		// 社区：最新、最热两页，先显示最新
		main.findViewById(R.id.tab_community_layout).performClick();
		AppStart.waitFor(() -> shown(main, R.id.vPager_community));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vPager_community)).getAdapter().getCount());
		assertTrue(((RadioButton) main.findViewById(R.id.new_topic_rb)).isChecked() && !shown(main, R.id.viewpager));

		// 我的：未登录时请用户登录
		main.findViewById(R.id.tab_personal_layout).performClick();
		AppStart.waitFor(() -> shown(main, R.id.personal_username_tv));
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.personal_username_tv)).getText().toString());
		assertTrue(!shown(main, R.id.vPager_community));

		// 回到首页
		main.findViewById(R.id.tab_home_layout).performClick();
		AppStart.waitFor(() -> shown(main, R.id.ad_view_flipper));
		assertTrue(!shown(main, R.id.personal_username_tv));
	}

	/** Tapping the loading page's mall ad (type 8) opens the mall; the 3 s timer then opens nothing over it. */
	@Test
	public void mallAdTapOpensOnlyTheMall() {
		Activity logo = AppStart.launcher(true);
		// A CENTER_CROP scale type marks that the ad image has been shown. Only then does a tap
		// reach the mall ad.
		AppStart.waitFor(() -> ((ImageView) logo.findViewById(R.id.ad_iv)).getScaleType() == ImageView.ScaleType.CENTER_CROP);
		// Drains earlier starts, so the next pop is the tap's own intent.
		while (shadowOf(logo).getNextStartedActivity() != null) {
		}
		logo.findViewById(R.id.ad_iv).performClick();
		assertEquals("mall", shadowOf(logo).getNextStartedActivity().getStringExtra("flag"));
		// Lets the loading page's 3 s timer run out. A null pop then proves the timer started
		// nothing on top of the mall.
		AppStart.idle(Duration.ofSeconds(3));
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	/** Back on the loading page closes the app; the 3 s timer then opens nothing. */
	@Test
	public void backOnTheLoadingPageOpensNothing() {
		Activity logo = AppStart.launcher(true);
		while (shadowOf(logo).getNextStartedActivity() != null) {
		}
		logo.onBackPressed();
		assertTrue(logo.isFinishing());
		// 系统销毁已结束的启动页
		new Instrumentation().callActivityOnDestroy(logo);
		AppStart.idle(Duration.ofSeconds(3));
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	/** Denying any of the permissions closes the launcher; nothing else opens. */
	@Test
	public void denyingAPermissionClosesTheLauncher() {
		Activity logo = AppStart.launcher(false);
		AppStart.idle(Duration.ofSeconds(3));
		assertTrue(logo.isFinishing());
		// Intents without a component, which are implicit ones, are tolerated. Any intent naming
		// an app screen fails the test.
		for (Intent next; (next = shadowOf(logo).getNextStartedActivity()) != null;) {
			assertNull(next.getComponent());
		}
	}

	/**
	 * isShown is false unless the view and all its ancestors are visible. A missing view also
	 * counts as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}
}
