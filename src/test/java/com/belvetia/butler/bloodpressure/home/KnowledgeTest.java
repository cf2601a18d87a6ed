/*
 * Drives the health knowledge, health report, evaluation survey and red envelope screens under
 * Robolectric, against one backend server that lives for the whole class. Each test begins from a
 * new install, signs up its own phone number and seeds that user's record lists on the server
 * through records() and row(). It then clicks through the screens, opening each started activity
 * with Accounts.next. Checks cover the URLs the WebViews load, toasts and dialogs, and the records
 * the server holds afterwards.
 */
package com.belvetia.butler.bloodpressure.home;

import static com.belvetia.butler.bloodpressure.AppStart.idle;
import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static com.belvetia.butler.bloodpressure.Accounts.clickRow;
import static com.belvetia.butler.bloodpressure.Accounts.mainId;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.rows;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommonWebViewActivity;
import com.belvetia.butler.bloodpressure.activity.HealthEvaluateActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.RedEnvolopeResultActivity;
import com.belvetia.butler.bloodpressure.activity.SurveyWebViewActivity;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.io.IOException;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Health knowledge, reports, the evaluation survey and red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Shared by every test in the class; created in startServer and stopped in stopServer, so data
	 * written by one test stays for the later ones.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// setProxy returns the server itself, so the chained result is the instance the tests use.
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshInstall() {
		// Runs before each test, so no test sees the previous test's app state.
		Accounts.freshInstall();
	}

	/** A new user's Home tab. */
	private static MainActivity home(String phone) {
		// The user exists on the server before MainActivity starts; start() returns a controller
		// whose get() is the started activity.
		Accounts.signUp(server, phone);
		return Accounts.start().get();
	}

	/** The user's records of a kind on the stand-in (what its server holds for the user). */
	private static List<Map<String, String>> records(String kind) {
		// Records are keyed by the signed-in user's numeric id, so mainId must parse as an int.
		// Tests add rows to the returned list before opening a screen and read it afterwards,
		// using it as the server's store for that user and kind.
		return server.store().records(Integer.parseInt(mainId()), kind);
	}

	private static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new HashMap<String, String>();
		// Reads arguments as key, value pairs: row("id", "1", "state", "2") gives {id=1, state=2}.
		// A repeated key keeps its last value, and an odd count throws on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static HealthKnowledge item(ListView list, int row) {
		// ListView positions include header views; with one header, data row 1 sits at position 2.
		return (HealthKnowledge) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** An article is read at a larger font and collected; the list shows it collected, the others not; then uncollected. */
	@Test
	public void readAndCollectKnowledge() {
		MainActivity main = home("13933330001");
		main.findViewById(R.id.health_knowledge_layout).performClick();
		ActivityController<HealthKnowledgeActivity> listScreen = next(main, HealthKnowledgeActivity.class);
		ListView list = listScreen.get().findViewById(R.id.health_knowledge_lv);
		// The list loads asynchronously, so the test waits for all three articles before reading
		// any of them.
		waitFor(() -> rows(list) == 3);
		// The chosen article starts uncollected.
		assertEquals("0", item(list, 1).isCollected);

		clickRow(list, 1);
		Activity article = next(listScreen.get(), HealthKnowledgeDetailsActivity.class).get();
		WebView page = article.findViewById(R.id.wv_content);
		// The details screen loads the row's link_url, and the page served there contains the
		// item's content.
		assertEquals(item(list, 1).link_url, shadowOf(page).getLastLoadedUrl());
		assertTrue(Accounts.page(item(list, 1).link_url).contains(item(list, 1).content));
		// Opening the font panel and checking the bigger option must switch the WebView to the
		// largest text size.
		article.findViewById(R.id.font_size_layout).performClick();
		((RadioButton) article.findViewById(R.id.font_bigger_rb)).setChecked(true);
		assertEquals(WebSettings.TextSize.LARGEST, page.getSettings().getTextSize());
		Context app = RuntimeEnvironment.getApplication();
		// toast runs the click and returns the toast text it produced.
		assertEquals(app.getString(R.string.collect_success_string), toast(article.findViewById(R.id.collect_layout)::performClick));

		// Pausing and resuming the list makes it reload; the new collected flag arrives later,
		// hence the wait.
		listScreen.pause().resume();
		waitFor(() -> "1".equals(item(list, 1).isCollected));
		assertEquals("0", item(list, 0).isCollected);
		assertEquals("0", item(list, 2).isCollected);
		// The article screen is still alive, so a second tap on collect uncollects, which leaves
		// the server with no collect records.
		assertEquals(app.getString(R.string.cancle_collect_success_string), toast(article.findViewById(R.id.collect_layout)::performClick));
		assertTrue(records("collect").isEmpty());
	}

	/** The user's reports are listed; a row opens the report's page. */
	@Test
	public void readAHealthReport() {
		MainActivity main = home("13933330002");
		String url = "http://server.example/bloodPress/report/7";
		// Two reports are seeded. Row 0 is expected to open the second one (report 7), whose URL
		// is held in url.
		records("health_report").add(row("report_id", "6", "report_type", "1", "time_begin", "1764547200", "time_end",
				"1765152000", "url", "http://server.example/bloodPress/report/6", "read_status", "1", "score", "85"));
		records("health_report").add(row("report_id", "7", "report_type", "2", "time_begin", "1762876800", "time_end",
				"1765468800", "url", url, "read_status", "0", "score", "90"));
		main.findViewById(R.id.health_report_layout).performClick();
		Activity reports = next(main, HealthReportActivity.class).get();
		ListView list = reports.findViewById(R.id.health_report_lv);
		// At least the two seeded reports must be listed before row 0 is clicked.
		waitFor(() -> rows(list) >= 2);

		clickRow(list, 0);
		Activity report = next(reports, CommonWebViewActivity.class).get();
		assertEquals("健康报告", ((TextView) report.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(url, shadowOf((WebView) report.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	/** Off line: the reports can't load; a tap on 示例报告 then opens nothing. */
	@Test
	public void healthReportsOffline() {
		MainActivity main = home("13933330006");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the mobile and the Wi-Fi network are marked disconnected, so the app's connectivity
		// check sees no network.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		main.findViewById(R.id.health_report_layout).performClick();
		Activity reports = next(main, HealthReportActivity.class).get();
		assertEquals("当前没有网络连接~", ShadowToast.getTextOfLatestToast());
		reports.findViewById(R.id.sample_report_layout).performClick();
		// getNextStartedActivity returns null here: the sample report tap started no screen.
		assertNull(shadowOf(reports).getNextStartedActivity());
	}

	/** A new user has no evaluation yet and begins the first on the survey page. */
	@Test
	public void beginTheFirstEvaluation() {
		MainActivity main = home("13933330003");
		main.findViewById(R.id.health_evaluate_layout).performClick();
		Activity evaluate = next(main, HealthEvaluateActivity.class).get();
		// A user with no evaluation gets the no-report layout once the answer arrives.
		waitFor(() -> evaluate.findViewById(R.id.no_report_layout).getVisibility() == View.VISIBLE);

		evaluate.findViewById(R.id.button_begin_survey).performClick();
		Activity survey = next(evaluate, SurveyWebViewActivity.class).get();
		// The survey page URL carries the user's id as user_id.
		assertEquals("http://server.example/bloodPress/survey/new?user_id=" + mainId(), shadowOf((WebView) survey.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	/** The evaluation's rules: a past evaluation opens its result; a restart (two a month) tells what is left, then is refused. */
	@Test
	public void pastEvaluationsAndRestarts() {
		MainActivity main = home("13933330004");
		// Seconds since the epoch, so the seeded restart and survey fall in the current month.
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		// One restart already used this month. The restart below is the second, so the dialog
		// reports 2 used and 0 left, and a third is refused.
		records("survey_restart").add(row("time", now));
		records("survey").add(row("id", "3", "state", "1", "begin_time", now, "end_time", now, "belong_to", "1"));
		main.findViewById(R.id.health_evaluate_layout).performClick();
		Activity evaluate = next(main, HealthEvaluateActivity.class).get();
		ListView list = evaluate.findViewById(R.id.health_report_lv);
		waitFor(() -> rows(list) == 1);
		clickRow(list, 0);
		// peek leaves the intent in place, because next consumes it.
		waitFor(() -> shadowOf(evaluate).peekNextStartedActivity() != null);
		Activity result = next(evaluate, SurveyWebViewActivity.class).get();
		assertEquals("http://server.example/bloodPress/survey/3",
				shadowOf((WebView) result.findViewById(R.id.wv_content)).getLastLoadedUrl());

		evaluate.findViewById(R.id.start_new_survey).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// The confirm triggers a server call; the wait lasts until the alert's message starts with
		// 本月.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("本月"));
		AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本月已用重置次数2次，还剩0次！", shadowOf(left).getMessage().toString());
		left.dismiss();
		// Lets work queued by the dismissal run before the started activity is checked.
		idle(Duration.ZERO);
		assertEquals(SurveyWebViewActivity.class.getName(), shadowOf(evaluate).getNextStartedActivity().getComponent().getClassName());
		// After the restart the survey page opens and the server holds no surveys for the user.
		assertTrue(records("survey").isEmpty());

		// A new survey is seeded so the second screen lists a row again and offers a restart.
		records("survey").add(row("id", "4", "state", "1", "begin_time", now, "end_time", now, "belong_to", "1"));
		main.findViewById(R.id.health_evaluate_layout).performClick();
		Activity again = next(main, HealthEvaluateActivity.class).get();
		waitFor(() -> rows((ListView) again.findViewById(R.id.health_report_lv)) == 1);
		again.findViewById(R.id.start_new_survey).performClick();
		// The third restart this month is refused with a toast instead of a dialog.
		assertEquals("抱歉！本月重置次数已用尽。",
				toast(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm)::performClick));
	}

	/** A red envelope waiting for the user opens on the main screen and shows what it held. */
	@Test
	public void grabARedEnvelope() throws InterruptedException {
		// The envelope is seeded before MainActivity starts, so the app finds it when it loads.
		Accounts.signUp(server, "13933330005");
		records("hongbao").add(row("id", "1", "type", "5", "value", "1.88", "url", "http://server.example/bloodPress/hongbao/1",
				"state", "1"));
		ActivityController<MainActivity> main = Accounts.start();
		Context app = RuntimeEnvironment.getApplication();
		// The app keeps a global flag once it learns an envelope waits; the dialog is expected
		// only after a resume.
		waitFor(() -> GlobalValueManager.getInstance(app).getBoolean(app, "key_is_have_red_flag"));
		main.pause().resume();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedEnvolopeDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.go_btn).performClick();
		// the envelope flips until the stand-in's answer is in
		for (int i = 0; i < 100 && shadowOf(main.get()).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle(Duration.ofMillis(100));
		}
		Activity result = next(main.get(), RedEnvolopeResultActivity.class).get();
		assertEquals("1.88元", ((TextView) result.findViewById(R.id.red_total_money_tv)).getText().toString());
		assertEquals(1, ((ListView) result.findViewById(R.id.red_people_lv)).getCount());
		// Opening the envelope changes its state on the server from 1 to 2.
		assertEquals("2", records("hongbao").get(0).get("state"));
	}
}
