/*
 * Robolectric tests that drive the settings' About page and the feedback screen of a freshly
 * installed app against a backend server shared by the whole class. Each test signs up its own
 * phone number on that server, then the settings helper opens settings through the Personal tab.
 * From there the tests tap rows and check the intents started, the toasts shown and the feedback
 * records the server keeps. Because the server lives for the whole class, records from one test
 * stay for the next, and only the app state is reset before each test.
 */
package com.belvetia.butler.bloodpressure.personal;

import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static com.belvetia.butler.bloodpressure.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.activity.AboutUsActivity;
import com.belvetia.butler.bloodpressure.activity.CommonWebViewActivity;
import com.belvetia.butler.bloodpressure.activity.FeedbackActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.SettingActivity;
import com.belvetia.butler.bloodpressure.activity.TermsOfServiceActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The settings' about page (guide, terms, rating) and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

	/**
	 * Started once before any test and stopped after the last, so its stored users and records
	 * outlive single tests; that is why each test signs up a distinct number.
	 */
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
	public void freshInstall() {
		// Runs before every test, so each test starts from the state Accounts.freshInstall sets up
		// rather than from the previous test's login.
		Accounts.freshInstall();
	}

	/** A new user's settings, from the Personal tab. */
	private static SettingActivity settings(String phone) {
		// The account exists on the server before the app starts, so the start can find the
		// signed-up user.
		Accounts.signUp(server, phone);
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.tab_personal_layout).performClick();
		Accounts.view(main, R.id.login_layout);
		main.findViewById(R.id.setting_layout).performClick();
		return next(main, SettingActivity.class).get();
	}

	/** About: the version, the usage guide, the terms, and rating the app in a market (none installed: nothing opens). */
	@Test
	public void aboutUs() {
		SettingActivity setting = settings("13977770001");
		setting.findViewById(R.id.about_us_layout).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class).get();
		assertTrue(text(about, R.id.version_tv).startsWith("血压管家V"));
		about.findViewById(R.id.use_introduce_layout).performClick();
		assertEquals("使用说明", text(next(about, CommonWebViewActivity.class).get(), R.id.title_tv));
		about.findViewById(R.id.licence_layout).performClick();
		next(about, TermsOfServiceActivity.class);
		about.findViewById(R.id.go_mark_layout).performClick();
		// getNextStartedActivity consumes the intent the tap started; the market tap is a VIEW of
		// a details URI built from the app's own package name.
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());

		// no market installed: the tap opens nothing, the about page stays
		shadowOf(Accounts.app()).checkActivities(true);
		about.findViewById(R.id.go_mark_layout).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertTrue(!about.isFinishing());
	}

	/** Feedback: empty is refused, longer than 300 is cut to 300 and sent; the operators' reply shows in the history. */
	@Test
	public void sendFeedback() {
		SettingActivity setting = settings("13977770002");
		setting.findViewById(R.id.feedback_layout).performClick();
		Activity feedback = next(setting, FeedbackActivity.class).get();
		// Tapping commit with the text field still empty must only show the refusal toast.
		assertEquals("反馈内容不能为空", toast(feedback.findViewById(R.id.commit_tv)::performClick));
		StringBuilder text = new StringBuilder();
		// The question is 10 characters long, so the loop runs 32 times and builds exactly 320
		// characters, 20 over the limit.
		while (text.length() < 320) {
			text.append("测量结果能不能导出？");
		}
		((EditText) feedback.findViewById(R.id.feedback_et)).setText(text);
		// The counter reads 300/300 although 320 characters were set, so the field keeps only the
		// first 300.
		assertEquals("300/300", text(feedback, R.id.tips_tv));
		assertEquals("已反馈，感谢您的宝贵意见", toast(feedback.findViewById(R.id.commit_tv)::performClick));
		assertTrue(feedback.isFinishing());
		// Feedback rows the server stored for the signed-up user, whose id Accounts.mainId gives
		// as a string.
		List<Map<String, String>> sent = server.store().records(Integer.parseInt(Accounts.mainId()), "feedback");
		assertEquals(text.substring(0, 300), sent.get(0).get("feedback"));

		// The reply is written into the record map returned above, and the reopened screen is
		// expected to show it in its history.
		sent.get(0).put("reply", "可以，在血压记录里导出");
		// reply_time is in Unix seconds, as PersonalTest.now returns.
		sent.get(0).put("reply_time", PersonalTest.now());
		setting.findViewById(R.id.feedback_layout).performClick();
		Activity again = next(setting, FeedbackActivity.class).get();
		LinearLayout history = again.findViewById(R.id.ll_feedback);
		// The history loads asynchronously, so the test polls until the one answered entry is
		// added.
		waitFor(() -> history.getChildCount() == 1);
		assertEquals("可以，在血压记录里导出", ((TextView) history.getChildAt(0).findViewById(R.id.tv_answer_content)).getText().toString());
	}
}
