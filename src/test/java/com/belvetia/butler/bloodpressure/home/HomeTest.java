/*
 * Tests the Home tab and the message centre against a BackendServer shared by the class, with a
 * fresh install before each test. Data is placed first, through Phone calls, directly in
 * server.store() records, or in the phone's own database, and then Accounts.start() opens the main
 * screen. Tests click through and check badges, dialogs, the next started activity with its
 * extras, or the URL a WebView loaded. message() builds the rows the message centre reads from the
 * server.
 */
package com.belvetia.butler.bloodpressure.home;

import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static com.belvetia.butler.bloodpressure.Accounts.clickRow;
import static com.belvetia.butler.bloodpressure.Accounts.mainId;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.rows;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorInfoActivity;
import com.belvetia.butler.bloodpressure.activity.CameraScanActivity;
import com.belvetia.butler.bloodpressure.activity.CardActivity;
import com.belvetia.butler.bloodpressure.activity.GprsBindActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MessageDetailActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.SystemActivity;
import com.belvetia.butler.bloodpressure.dialog.CheckUpdateDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.Accounts.Phone;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The Home tab's own jobs and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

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
		Accounts.freshInstall();
	}

	/** The banners come from the stand-in; the first (the mall's) opens the Mall tab. A guest sees no red dot. */
	@Test
	public void bannerOpensTheMall() {
		// an earlier user's chat message, unread, stays on the phone
		com.belvetia.butler.bloodpressure.bean.Message chat = new com.belvetia.butler.bloodpressure.bean.Message();
		chat.easemob_id = "doctor1";
		chat.message_type = "1024";
		chat.isRead = "0";
		chat.user_id = "7";
		// The unread message belongs to user 7, not to the guest, so it must not light the Home
		// tab's dot.
		DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).addMessage(chat);
		MainActivity main = Accounts.start().get();
		ViewAnimator banner = main.findViewById(R.id.ad_view_flipper);
		// The banners load asynchronously; four children are the four banners the server returns.
		waitFor(() -> banner.getChildCount() == 4);
		// a guest has nothing unread: no red dot on the Home tab
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_tips).getVisibility());
		banner.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Clicking the first banner starts MainActivity again with flag "mall", which is how the
		// Mall tab is selected.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mall", next.getStringExtra("flag"));
	}

	/** A relative's invitation counts on the message badge; no evaluation yet shows its red dot. */
	@Test
	public void homeShowsBadges() throws Exception {
		Phone mum = Phone.signUp(server, "13822220001");
		Accounts.signUp(server, "13922220001");
		// The relative asks to add this user before the app starts, leaving one unread invitation
		// on the server.
		mum.call("applicationAddRelatives", Collections.singletonMap("user_acct", "13922220001"));
		MainActivity main = Accounts.start().get();
		TextView messages = main.findViewById(R.id.message_tips_tv);
		View survey = main.findViewById(R.id.health_survey_tips);
		// Both badges fill in after loading, so the test waits for both to be visible.
		waitFor(() -> messages.getVisibility() == View.VISIBLE && survey.getVisibility() == View.VISIBLE);
		// The badge counts the single invitation.
		assertEquals("1", messages.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_tips).getVisibility());
	}

	/** An app older than the stand-in's newest version is offered the update; 更新 downloads it and hands it to the installer. */
	@Test
	public void olderAppIsOfferedTheUpdate() {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A versionName of 0.9 makes the installed app older than the newest version the server
		// reports.
		installed.versionName = "0.9";
		MainActivity main = Accounts.start().get();
		// The dialog appears only once the version check returns, so the test polls for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		update.findViewById(R.id.yes_btn).performClick();
		// The download runs before the installer is started, so the test polls for the started
		// intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/** A coupon code opens the coupon page for the logged-in user. */
	@Test
	public void scanACouponCode() {
		Accounts.signUp(server, "13922220002");
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.ib_home_scan).performClick();
		CameraScanActivity scan = next(main, CameraScanActivity.class).get();
		String code = "http://coupon.bloodpressure.example/index.php?card=8";
		// Calls the scanner's success callback directly, as a camera decode would.
		scan.onScanQRCodeSuccess(code);
		CardActivity card = next(scan, CardActivity.class).get();
		// The coupon link keeps its own query and gets the login flag and the user's id appended:
		// the code plus "&login=yes&user_id=" plus mainId().
		assertEquals(code + "&login=yes&user_id=" + mainId(),
				shadowOf((WebView) card.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	/** The scanner's rules: a cuff's code binds it, a doctor's link opens the doctor, anything else is refused. */
	@Test
	public void scanRoutesByContent() {
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.ib_home_scan).performClick();
		CameraScanActivity scan = next(main, CameraScanActivity.class).get();
		// A six-character code starting with F is refused, while the sixteen-character one below
		// binds, so the length of the code matters.
		assertEquals("无法识别此二维码，请核实！", toast(() -> scan.onScanQRCodeSuccess("F12345")));
		// A link that contains the coupon address only inside another host's query is refused.
		assertEquals("无法识别此二维码，请核实！", toast(() -> scan.onScanQRCodeSuccess("http://other.example/?http://coupon.bloodpressure.example/index.php")));

		scan.onScanQRCodeSuccess("F123456789012345");
		Intent bind = shadowOf(scan).getNextStartedActivity();
		assertEquals(GprsBindActivity.class.getName(), bind.getComponent().getClassName());
		// The scanned code is passed on unchanged as the "code" extra.
		assertEquals("F123456789012345", bind.getStringExtra("code"));

		scan.onScanQRCodeSuccess("http://www.bloodpressure.example/doctor?doctor_id=42");
		Intent doctor = shadowOf(scan).getNextStartedActivity();
		assertEquals(ButlerDoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
		// Only the doctor_id value, 42, is passed as "code".
		assertEquals("42", doctor.getStringExtra("code"));
	}

	/** A relative's invitation in the message centre, accepted: both are relatives, that message (not another) is read. */
	@Test
	public void acceptAnInvitationInTheMessageCentre() throws Exception {
		Accounts.signUp(server, "13922220003");
		Phone mum = Phone.signUp(server, "13822220003");
		// an older unread notice, whose id is the inviter's user id
		server.store().records(Integer.parseInt(mainId()), "system_message")
				.add(message(mum.userId, "2", "血压周报已生成", "您本周的血压报告已经生成。", "", "1765100000"));
		// The invitation is made after the notice was stored, so the two messages are distinct
		// entries.
		mum.call("applicationAddRelatives", Collections.singletonMap("user_acct", "13922220003"));
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.ib_message).performClick();
		MyMessageActivity centre = next(main, MyMessageActivity.class).get();
		ListView list = centre.findViewById(R.id.my_message_lv);
		// Two message rows: the notice and the invitation.
		waitFor(() -> rows(list) == 2);
		// Position 0 is a header, so position 1, the first message, is the invitation, listed
		// ahead of the older notice.
		assertEquals("亲人邀请", ((Message) list.getItemAtPosition(1)).getTitle());

		// Row index 0 is the invitation; the click opens the dialog that asks whether to accept.
		clickRow(list, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mum.number + "邀请您成为亲人", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting changes the invitation's visible value to 2; the notice at position 2 keeps 1
		// even though its id equals the inviter's user id.
		waitFor(() -> ((Message) list.getItemAtPosition(1)).getVisible() == 2);
		assertEquals(1, ((Message) list.getItemAtPosition(2)).getVisible());
		assertEquals(mum.userId, server.store().records(Integer.parseInt(mainId()), "family").get(0).get("family_id"));
		// Accepting links both ways: each user has the other as a family record.
		assertEquals(mainId(), server.store().records(Integer.parseInt(mum.userId), "family").get(0).get("family_id"));
	}

	/** The message centre's kinds: a system message opens its page, a notice its text. */
	@Test
	public void messagesOpenByKind() {
		Accounts.signUp(server, "13922220004");
		List<Map<String, String>> messages = server.store().records(Integer.parseInt(mainId()), "system_message");
		String page = "http://server.example/bloodPress/notice/1";
		// A system message with a url and the earlier time, then a notice with text and the later
		// time.
		messages.add(message("1", "1", "服务升级通知", "", page, "1765000000"));
		messages.add(message("2", "2", "血压周报已生成", "您本周的血压报告已经生成。", "", "1765100000"));
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.ib_message).performClick();
		MyMessageActivity centre = next(main, MyMessageActivity.class).get();
		ListView list = centre.findViewById(R.id.my_message_lv);
		waitFor(() -> rows(list) == 2);

		// The first row is the later notice, so the list is newest first; a notice opens
		// MessageDetailActivity showing its content.
		clickRow(list, 0);
		Activity notice = next(centre, MessageDetailActivity.class).get();
		assertEquals("您本周的血压报告已经生成。", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
		// The second row, the system message, opens SystemActivity, which loads its url.
		clickRow(list, 1);
		Activity system = next(centre, SystemActivity.class).get();
		assertEquals(page, shadowOf((WebView) system.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	private static Map<String, String> message(String id, String cate, String title, String content, String url, String time) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", id);
		m.put("cate", cate);
		m.put("title", title);
		// summary repeats the title, and read_status "0" keeps every message unread.
		m.put("summary", title);
		m.put("content", content);
		m.put("url", url);
		m.put("time", time);
		m.put("read_status", "0");
		return m;
	}
}
