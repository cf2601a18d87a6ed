/*
 * Robolectric tests for the Personal tab against a backend server shared by the class: the profile
 * header, the points tasks and their history, inviting and sharing, the wallet, the Alipay binding
 * and the collection. Several tests seed rows straight into the server's record lists, then
 * navigate the app and use waitFor until the asynchronously loaded lists or texts match. The
 * personal helper signs a user up on the server, starts the app and opens the tab. The
 * package-visible text and now helpers are also used by AboutFeedbackTest. The row helper builds
 * seeded records stamped with the current time.
 */
package com.belvetia.butler.bloodpressure.personal;

import static com.belvetia.butler.bloodpressure.Accounts.clickRow;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.rows;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.activity.BackRecordActivity;
import com.belvetia.butler.bloodpressure.activity.ChangeAlipayActivity;
import com.belvetia.butler.bloodpressure.activity.CommonWebViewActivity;
import com.belvetia.butler.bloodpressure.activity.FanxianRecordDetailActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.InstructActivity;
import com.belvetia.butler.bloodpressure.activity.InviteActivity;
import com.belvetia.butler.bloodpressure.activity.JiFenListActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MedicManageActivity;
import com.belvetia.butler.bloodpressure.activity.MyCollectActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalInfoActivity;
import com.belvetia.butler.bloodpressure.activity.PurseActivity;
import com.belvetia.butler.bloodpressure.activity.ScrapContentActivity;
import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The Personal tab: the header, points, inviting, the wallet and the collection. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/**
	 * One server for all tests in the class, started before the first and stopped after the last;
	 * each test uses its own phone number so stored users do not clash.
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
		// Resets app state before every test; the server's data is not reset here.
		Accounts.freshInstall();
	}

	/** A new user's app, on the Personal tab. */
	private static ActivityController<MainActivity> personal(String phone) {
		Accounts.signUp(server, phone);
		ActivityController<MainActivity> main = Accounts.start();
		main.get().findViewById(R.id.tab_personal_layout).performClick();
		Accounts.view(main.get(), R.id.login_layout);
		return main;
	}

	/**
	 * The live list of records of one kind for the signed-up user; tests add rows to it to seed
	 * data the app later fetches, or read rows the app sent.
	 */
	static List<Map<String, String>> records(String kind) {
		return server.store().records(Integer.parseInt(Accounts.mainId()), kind);
	}

	/**
	 * Assumes the view with this id is a TextView; any other view type fails the cast.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Current Unix time in whole seconds as a decimal string: 1700000000999 ms gives "1700000000".
	 */
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The points task of this name: its row's status, tapped. */
	private static View task(ListView tasks, String name) {
		for (int i = 0; i < tasks.getCount(); i++) {
			if (name.equals(((TaskForJiFen) tasks.getItemAtPosition(i)).name)) {
				return tasks.getAdapter().getView(i, null, tasks).findViewById(R.id.tv_task_isfinish);
			}
		}
		throw new AssertionError("no task " + name);
	}

	/** The points screen from the Personal tab, its tasks listed. */
	private static JiFenListActivity points(Activity main) {
		main.findViewById(R.id.integral_mall_layout).performClick();
		JiFenListActivity jifen = next(main, JiFenListActivity.class).get();
		// Waits until the task list has its 8 rows, so task lookups by name cannot run against a
		// half-loaded list.
		waitFor(() -> rows((ListView) jifen.findViewById(R.id.lv_jifen_task)) == 8);
		return jifen;
	}

	/** Logged out the header asks to log in; a new user sees the invite code, and the points a friend's sign-up with it earned. */
	@Test
	public void profileHeader() throws Exception {
		ActivityController<MainActivity> controller = Accounts.start();
		MainActivity main = controller.get();
		main.findViewById(R.id.tab_personal_layout).performClick();
		Accounts.view(main, R.id.login_layout);
		// Logged out, the username line shows the click-to-login string once the tab has loaded.
		waitFor(() -> main.getString(R.string.click_login_string).equals(text(main, R.id.personal_username_tv)));

		Accounts.signUp(server, "13966660001");
		// The invite code the server assigned to the first user.
		String code = server.store().findUser("phone_number", "13966660001").info.get("invite_code");
		Map<String, String> args = new HashMap<String, String>();
		args.put("invite_code", code);
		// A second user signs up and sends the first user's code through setInviteCode; the header
		// later shows 50 points for the first user.
		Accounts.Phone.signUp(server, "13966660002").call("setInviteCode", args);
		// Pausing and resuming makes the tab fetch the header data again after the server-side
		// change.
		controller.pause().resume();
		waitFor(() -> "50分".equals(text(main, R.id.jifen_tv)));
		assertEquals(code, text(main, R.id.invite_code_tv));
		assertEquals("0.00元", text(main, R.id.money_tv));
	}

	/** The user enters a friend's invite code (an empty one is refused); the task is done and its points are in the history. */
	@Test
	public void earnPointsWithAnInviteCode() throws Exception {
		Accounts.Phone friend = Accounts.Phone.signUp(server, "13966660012");
		MainActivity main = personal("13966660011").get();
		ListView tasks = points(main).findViewById(R.id.lv_jifen_task);
		// The invite-code task starts as not finished for a new user.
		assertEquals("未完成", ((TextView) task(tasks, "填写好友的邀请码")).getText().toString());
		task(tasks, "填写好友的邀请码").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog refuses an empty code with a toast and stays open for the real code.
		assertEquals("邀请码为空", toast(dialog.findViewById(R.id.set_invitecode_btn)::performClick));
		((EditText) dialog.findViewById(R.id.invite_code_et)).setText(friend.inviteCode);
		assertEquals("邀请码填写成功", toast(dialog.findViewById(R.id.set_invitecode_btn)::performClick));
		// The status view is looked up again on each poll because task builds a new row from the
		// adapter's current data.
		waitFor(() -> "已完成".equals(((TextView) task(tasks, "填写好友的邀请码")).getText().toString()));

		main.findViewById(R.id.integral_mall_layout).performClick();
		JiFenListActivity again = next(main, JiFenListActivity.class).get();
		ListView history = again.findViewById(R.id.jifen_lv);
		waitFor(() -> rows(history) == 1);
		// Position getHeaderViewsCount() skips the list's header rows, so this is the first
		// history entry.
		View row = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
		assertEquals("填写好友的邀请码", ((TextView) row.findViewById(R.id.jifen_detailed_item_content_tv)).getText().toString());
		// Entering a friend's code earns 20 points in the history.
		assertEquals("+20", ((TextView) row.findViewById(R.id.jifen_detailed_item_points_tv)).getText().toString());
	}

	/** The point tasks not done yet open the screen where they are done. */
	@Test
	public void tasksOpenTheirScreens() {
		MainActivity main = personal("13966660021").get();
		JiFenListActivity jifen = points(main);
		ListView tasks = jifen.findViewById(R.id.lv_jifen_task);
		// Pairs of task name and the activity its tap must start; each check consumes that started
		// intent, so the next tap's intent is read next.
		Object[][] jumps = {{"积分规则", InstructActivity.class}, {"收藏一篇健康知识", HealthKnowledgeActivity.class},
				{"测量一次血压", MainActivity.class}, {"完善个人资料", PersonalInfoActivity.class}};
		for (Object[] jump : jumps) {
			task(tasks, (String) jump[0]).performClick();
			assertEquals(((Class<?>) jump[1]).getName(), shadowOf(jifen).getNextStartedActivity().getComponent().getClassName());
		}
		task(tasks, "发表一个话题").performClick();
		// The topic task is checked by the extra its intent carries rather than by its target
		// class.
		assertEquals("community", shadowOf(jifen).getNextStartedActivity().getStringExtra("flag"));
	}

	/** The invite task opens the invite screen, whose WeChat share reaches the share SDK (no platform here). */
	@Test
	public void inviteFriendsThroughWeChat() {
		MainActivity main = personal("13966660022").get();
		JiFenListActivity jifen = points(main);
		task((ListView) jifen.findViewById(R.id.lv_jifen_task), "邀请好友").performClick();
		InviteActivity invite = next(jifen, InviteActivity.class).get();
		invite.findViewById(R.id.bt_invite).performClick();
		// The share menu is a popup window, found as the latest one the application shadow
		// recorded.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("分享失败", toast(share.getContentView().findViewById(R.id.share_weixin)::performClick));
	}

	/** An opened red envelope is in the wallet's records and its balance. */
	@Test
	public void walletRecordsAndBalance() {
		ActivityController<MainActivity> main = personal("13966660031");
		// Seeds one opened red envelope worth 1.88; the explicit time key overwrites the default
		// time row sets.
		records("hongbao").add(row("id", "1", "type", "5", "value", "1.88", "url", "", "state", "2", "time", now()));
		main.get().findViewById(R.id.wallet_layout).performClick();
		ActivityController<PurseActivity> purse = next(main.get(), PurseActivity.class);
		purse.get().findViewById(R.id.purse_details_tv).performClick();
		BackRecordActivity back = next(purse.get(), BackRecordActivity.class).get();
		ListView list = back.findViewById(R.id.lv_fanxian_record);
		waitFor(() -> rows(list) == 1);
		clickRow(list, 0);
		Activity detail = next(back, FanxianRecordDetailActivity.class).get();
		assertEquals("红包奖励", text(detail, R.id.name_source_tv));
		assertEquals("+1.88", text(detail, R.id.money_tv));
		assertEquals("应用红包", text(detail, R.id.reward_detail_tv));
		// The balance is read again on resume, so pausing and resuming shows the seeded 1.88.
		purse.pause().resume();
		waitFor(() -> "1.88".equals(text(purse.get(), R.id.account_tv)));
	}

	/** The Alipay account (not empty) is bound and shown; the withdraw page opens at the stand-in's address. */
	@Test
	public void alipayAccountAndWithdrawPage() {
		ActivityController<MainActivity> main = personal("13966660032");
		main.get().findViewById(R.id.wallet_layout).performClick();
		ActivityController<PurseActivity> purse = next(main.get(), PurseActivity.class);
		purse.get().findViewById(R.id.my_alipay_layout).performClick();
		ChangeAlipayActivity alipay = next(purse.get(), ChangeAlipayActivity.class).get();
		// An empty account is refused with a toast and the screen stays open.
		assertEquals("支付宝账号不能为空", toast(alipay.findViewById(R.id.sure_tv)::performClick));
		((EditText) alipay.findViewById(R.id.et_changed_alipay)).setText("wang@example.com");
		alipay.findViewById(R.id.sure_tv).performClick();
		// The screen finishes only after the bind request has gone through, so the stored account
		// can be checked afterwards.
		waitFor(alipay::isFinishing);
		assertEquals("wang@example.com", server.store().findUser("phone_number", "13966660032").info.get("account_no"));
		purse.pause().resume();
		assertEquals("wang@example.com", text(purse.get(), R.id.alipay_account_tv));

		purse.get().findViewById(R.id.go_take_money_layout).performClick();
		// The withdraw page is started asynchronously; peek leaves the intent in place so next can
		// consume it.
		waitFor(() -> shadowOf(purse.get()).peekNextStartedActivity() != null);
		Activity web = next(purse.get(), CommonWebViewActivity.class).get();
		assertEquals("血压管家", text(web, R.id.title_tv));
		// The loaded URL carries the signed-up user's id as its uid parameter.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl()
				.startsWith("http://server.example/bloodPress/duiba/autoLogin?uid=" + Accounts.mainId()));
	}

	/** An article collected on Home and a collected clip are listed, newest first, and open. */
	@Test
	public void myCollection() {
		Accounts.signUp(server, "13966660041");
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.health_knowledge_layout).performClick();
		ActivityController<HealthKnowledgeActivity> knowledge = next(main, HealthKnowledgeActivity.class);
		ListView articles = knowledge.get().findViewById(R.id.health_knowledge_lv);
		waitFor(() -> rows(articles) > 0);
		clickRow(articles, 0);
		Activity article = next(knowledge.get(), HealthKnowledgeDetailsActivity.class).get();
		// Only the collect action matters here; the toast text it shows is not checked.
		toast(article.findViewById(R.id.collect_layout)::performClick);
		// A clip of type 3 is seeded after the article was collected, so it is the newer entry and
		// is listed first.
		Map<String, String> clip = row("data_id", "5", "type", "3", "title", "控盐小贴士", "content", "每天不超过5克盐", "image_url", "");
		records("collect").add(clip);

		main.findViewById(R.id.tab_personal_layout).performClick();
		Accounts.view(main, R.id.login_layout);
		main.findViewById(R.id.my_collect_layout).performClick();
		MyCollectActivity collect = next(main, MyCollectActivity.class).get();
		ListView list = collect.findViewById(R.id.my_collect_lv);
		// Two entries: the seeded clip and the article collected on Home.
		waitFor(() -> rows(list) == 2);
		clickRow(list, 0);
		Activity scrap = next(collect, ScrapContentActivity.class).get();
		assertEquals("控盐小贴士", text(scrap, R.id.title_tv));
		assertEquals("每天不超过5克盐", text(scrap, R.id.content_tv));
		// Row 1 is the article; its intent's id extra must equal the data_id of the first stored
		// collect record, the article.
		clickRow(list, 1);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(HealthKnowledgeDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(records("collect").get(0).get("data_id"), open.getStringExtra("id"));
	}

	/** With nothing collected the screen says so and leads to the knowledge and the drugs. */
	@Test
	public void emptyCollection() {
		MainActivity main = personal("13966660042").get();
		main.findViewById(R.id.my_collect_layout).performClick();
		MyCollectActivity collect = next(main, MyCollectActivity.class).get();
		// With nothing collected, the list is hidden once loading ends; only then is the empty
		// layout checked.
		waitFor(() -> collect.findViewById(R.id.my_collect_lv).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_info_layout).getVisibility());
		collect.findViewById(R.id.go_hk_btn).performClick();
		assertEquals(HealthKnowledgeActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
		collect.findViewById(R.id.go_drugstore_btn).performClick();
		assertEquals(MedicManageActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a record from alternating keys and values, for example row("id", "1") gives id=1 plus
	 * a time set to now. Later keys overwrite earlier ones, including time. An odd count of
	 * arguments throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("time", now());
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}
}
