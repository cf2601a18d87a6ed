/*
 * Checks the blood-pressure history screens against a local BackendServer: the chart of daily
 * readings, the horizontal and vertical lists, editing and deleting a reading, the date range, and
 * the export link. Most tests build a BpUser, put readings on the server and on the phone with
 * userWithReadings, open the chart from the home screen, and wait until the local database holds
 * the three readings before looking at any view. drawn and written look inside the one diagram
 * each chart layout holds, through reflection and ShadowCanvas, while openRow, byDay and pickDay
 * drive the list rows, the day switch and the date wheels. Network results arrive asynchronously,
 * so checks wait through AppStart.waitFor instead of reading views straight away.
 */
package com.belvetia.butler.bloodpressure.bp;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.BloodPressEditActivity;
import com.belvetia.butler.bloodpressure.activity.BpHorizontalListActivity;
import com.belvetia.butler.bloodpressure.activity.BpVerticalListActivity;
import com.belvetia.butler.bloodpressure.activity.ExportDataActivity;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.chart.BloodPressureDiagram;
import com.belvetia.butler.bloodpressure.chart.HeartRateDiagram;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.view.WheelView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The readings looked back on: the chart, the lists, editing and deleting one, the export link. */
@RunWith(RobolectricTestRunner.class)
public class BpHistoryTest {

	/**
	 * Started once for the class; every BpUser in these tests registers on it.
	 */
	private static BackendServer server;

	/**
	 * A failure here fails the whole class before any test runs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		// Stops the server after the last test.
		server.stop();
	}

	/** A user with readings on three days: two from the other phone (on the server only), one entered here. */
	private static Activity userWithReadings(BpUser user) throws Exception {
		user.upload(2, 8, "118", "76", "70");
		user.upload(1, 9, "150", "96", "84");
		Activity main = user.login();
		BpRecordTest.enter(main, 0, "126", "80", "72");
		// The hand-entered reading counts only once its upload has reached the server.
		AppStart.waitFor(() -> user.stored(server).size() == 3);
		// the entered reading has its server id here too (else the next download takes it for another)
		AppStart.waitFor(() -> DataBaseManager.getInstance(app()).getUnUploadBloodPressList(user.id).isEmpty());
		return main;
	}

	/** The readings the diagram was made from. */
	private static List<BloodPressInfo> drawn(ViewGroup chart, String field) {
		// Each chart layout must hold exactly one diagram; the readings are read from its private
		// field by reflection.
		assertEquals(1, chart.getChildCount());
		return ReflectionHelpers.getField(chart.getChildAt(0), field);
	}

	/** What the diagram writes on its canvas. */
	private static String written(ViewGroup chart) {
		// The bitmap only gives the diagram somewhere to draw; ShadowCanvas records the draw calls
		// as text, which is what the counts below search.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888));
		chart.getChildAt(0).draw(canvas);
		return ShadowCanvas.visualize(canvas);
	}

	@Test
	public void chartShowsTheReadingsOfEachDay() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = userWithReadings(user);
		Activity chart = open(main, main.findViewById(R.id.health_data_layout));
		// the server's readings join the one kept here; the chart has a point a day
		AppStart.waitFor(() -> DataBaseManager.getInstance(app()).getBloodPressList(user.id).size() == 3);
		ViewGroup bp = chart.findViewById(R.id.bp_chart_view_layout);
		// The diagram is rebuilt once the data arrives, so the test waits for a diagram holding
		// three days.
		AppStart.waitFor(() -> drawn(bp, "infos").size() == 3);
		List<BloodPressInfo> days = drawn(bp, "infos");
		assertTrue(bp.getChildAt(0) instanceof BloodPressureDiagram);
		// Days run oldest first: index 0 is the 118 reading and index 1 the 150/96 one, which the
		// app gives level 5.
		assertEquals("118", days.get(0).getHigh_press());
		assertEquals("96", days.get(1).getLow_press());
		assertEquals("5", days.get(1).getLevel());
		ViewGroup hr = chart.findViewById(R.id.hr_chart_view_layout);
		assertTrue(hr.getChildAt(0) instanceof HeartRateDiagram);
		// The heart-rate diagram keeps its readings in a field of another name; index 2 is today's
		// rate of 72.
		assertEquals("72", drawn(hr, "bloodPressList").get(2).getHeart_rate());
		// drawn: a column a day on the time axis, the 150/96 day with the points of level 5
		assertEquals(3, written(bp).split("drawable/x_point").length - 1);
		// The one level-5 day draws two bp_five_point marks.
		assertEquals(2, written(bp).split("drawable/bp_five_point").length - 1);
		assertEquals(3, written(hr).split("drawable/x_point").length - 1);
	}

	@Test
	public void readingsAreListedEditedAndDeleted() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = userWithReadings(user);
		Activity chart = open(main, main.findViewById(R.id.health_data_layout));
		AppStart.waitFor(() -> DataBaseManager.getInstance(app()).getBloodPressList(user.id).size() == 3);
		Activity list = open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		assertEquals(BpHorizontalListActivity.class, list.getClass());
		ListView rows = list.findViewById(R.id.bp_data_lv);
		// The adapter count includes header and footer views, so they are subtracted before
		// comparing with the three readings.
		AppStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
				- rows.getFooterViewsCount() == 3);

		// the vertical list, remembered for the next visit
		Activity vertical = open(list, list.findViewById(R.id.bp_vertical_show_ib));
		assertEquals(BpVerticalListActivity.class, vertical.getClass());
		// The choice of the vertical list is kept in GlobalValueManager under
		// key_is_vertical_display.
		assertTrue(GlobalValueManager.getInstance(app()).getBoolean(app(), "key_is_vertical_display"));
		ListView vrows = vertical.findViewById(R.id.bp_data_lv);
		AppStart.waitFor(() -> vrows.getAdapter() != null && vrows.getAdapter().getCount() == 3);

		// newest first: today's 126/80; change it to 132/86
		BloodPressEditActivity edit = (BloodPressEditActivity) openRow(vertical, vrows, 0);
		assertEquals("126", ((TextView) edit.findViewById(R.id.hp_et)).getText().toString());
		type(edit, R.id.hp_et, "132");
		type(edit, R.id.lp_et, "86");
		// click finds the button by its text, here the save button.
		click("保存");
		AppStart.waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The server lists oldest first, so index 2 is today's reading, now stored as 132 with
		// level 3.
		Map<String, String> today = user.stored(server).get(2);
		assertEquals("132", today.get("high_press"));
		assertEquals("3", today.get("level"));

		// back on the list the row shows the change; the oldest is then deleted
		Activity again = open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		ListView arows = again.findViewById(R.id.bp_data_lv);
		AppStart.waitFor(() -> arows.getAdapter() != null && arows.getAdapter().getCount() == 3);
		assertEquals("132", ((BloodPressInfo) arows.getAdapter().getItem(0)).getHigh_press());
		// Row 2 of three is the oldest, the 118 reading; deleting asks for a confirmation.
		BloodPressEditActivity oldest = (BloodPressEditActivity) openRow(again, arows, 2);
		click("删除");
		click("确定");
		AppStart.waitFor(oldest::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, user.stored(server).size());
		// Only the 118 reading is gone from the server; the other two are kept.
		assertFalse(user.stored(server).stream().anyMatch(r -> r.get("high_press").equals("118")));
		Activity last = open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		ListView lrows = last.findViewById(R.id.bp_data_lv);
		// A freshly opened list shows just the two readings that are left.
		AppStart.waitFor(() -> lrows.getAdapter() != null && lrows.getAdapter().getCount() == 2);
	}

	/** With nothing to list, the user switches the list to one row a day (the choice the list offers). */
	private static void byDay(Activity list, String choice) {
		// The switch is tapped only once the loading dialog has closed.
		AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		list.findViewById(R.id.day_or_time_layout).performClick();
		click(choice);
		assertEquals("天", BpUser.text(list, R.id.type_tv));
		// Accounts.rows counts the list's rows; with no readings it is 0.
		assertEquals(0, Accounts.rows(list.findViewById(R.id.bp_data_lv)));
	}

	@Test
	public void emptyListsSwitchToDays() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		Activity chart = open(main, main.findViewById(R.id.health_data_layout));
		Activity list = open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		assertEquals(BpHorizontalListActivity.class, list.getClass());
		byDay(list, "按天");
		Activity vertical = open(list, list.findViewById(R.id.bp_vertical_show_ib));
		assertEquals(BpVerticalListActivity.class, vertical.getClass());
		byDay(vertical, "按天显示");
	}

	private static Activity openRow(Activity screen, ListView rows, int row) {
		// Header views come before the rows in the ListView positions, so row 0 sits at the header
		// count.
		int position = row + rows.getHeaderViewsCount();
		// performItemClick needs a view; the adapter builds one for the position, and the id
		// passed is the position itself.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// Returns the activity the click started, the edit screen.
		return next(screen);
	}

	@Test
	public void exportLinkHoldsTheChosenRange() throws Exception {
		// The export covers yesterday to today, so of the three readings only 126 and 150 must
		// appear.
		BpUser user = new BpUser(server);
		Activity main = userWithReadings(user);
		Activity chart = open(main, main.findViewById(R.id.health_data_layout));
		AppStart.waitFor(() -> DataBaseManager.getInstance(app()).getBloodPressList(user.id).size() == 3);
		Activity list = open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		// from yesterday to today
		list.findViewById(R.id.export_data_ib).performClick();
		Accounts.find(R.id.popup_start_date).performClick();
		// Yesterday by the calendar, so the test also works across a month or year boundary.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The start-date picker appears as a Dialog here, not as a popup window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.edit_year_show)).setCurrentItem(yesterday.get(Calendar.YEAR) - 1900);
		((WheelView) dialog.findViewById(R.id.edit_month_show)).setCurrentItem(yesterday.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.edit_day_show)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
		// Confirming the date, then the popup, starts the export screen.
		dialog.findViewById(R.id.bt_sure).performClick();
		Accounts.find(R.id.popup_confirm).performClick();
		// 打开 tapped before the link arrives (the answer held back, as on a slow network) opens nothing
		PausedExecutorService network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		ExportDataActivity export = (ExportDataActivity) next(list);
		// Whatever was pending before the tap, possibly null, is kept so that assertSame proves
		// the tap started nothing.
		Intent started = shadowOf(export).peekNextStartedActivity();
		export.findViewById(R.id.open_btn).performClick();
		assertSame(started, shadowOf(export).peekNextStartedActivity());
		// reset() is called before runAll so later tasks no longer go to the paused executor.
		ShadowPausedAsyncTask.reset();
		network.runAll();
		// The link is ready only once the export screen's url field is set.
		AppStart.waitFor(() -> ReflectionHelpers.getField(export, "url") != null);
		export.findViewById(R.id.copy_btn).performClick();
		assertEquals("链接复制成功，请到浏览器中打开", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the link in the clipboard as the first item of its clip.
		String url = clip.getPrimaryClip().getItemAt(0).getText().toString();
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page is read over HTTP from the test server; it must hold the two readings in range
		// and leave out the 118 reading from two days ago.
		assertTrue(page, page.contains("<td>126</td>"));
		assertTrue(page, page.contains("<td>150</td>"));
		assertFalse(page, page.contains("<td>118</td>"));
		export.findViewById(R.id.open_btn).performClick();
		// Once the link exists, the open button starts a view of that same URL.
		assertEquals(url, shadowOf(export).getNextStartedActivity().getDataString());
	}

	/** Picks a day in the chart's date popup (daysAgo, -1 tomorrow). */
	private static void pickDay(int daysAgo) {
		Calendar day = Calendar.getInstance();
		// Subtracting daysAgo days: with -1 the date moves forward a day, to tomorrow.
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		((WheelView) Accounts.find(R.id.edit_year_show)).setCurrentItem(day.get(Calendar.YEAR) - 1900);
		((WheelView) Accounts.find(R.id.edit_month_show)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) Accounts.find(R.id.edit_day_show)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		// bt_sure applies the date, or shows a toast if the range would be inverted.
		Accounts.find(R.id.bt_sure).performClick();
	}

	@Test
	public void chartRangeIsChecked() throws Exception {
		// Three readings on the server only; they appear on the phone after the login's download.
		BpUser user = new BpUser(server);
		user.upload(2, 7, "124", "79", "68");
		user.upload(1, 7, "138", "86", "75");
		user.upload(0, 0, "121", "77", "70");
		Activity main = user.login();
		Activity chart = open(main, main.findViewById(R.id.health_data_layout));
		ViewGroup bp = chart.findViewById(R.id.bp_chart_view_layout);
		// Waits for exactly one diagram holding the three days before the range is changed.
		AppStart.waitFor(() -> bp.getChildCount() == 1 && drawn(bp, "infos").size() == 3);

		chart.findViewById(R.id.start_time_tv).performClick();
		// A start date of tomorrow is after the end date, so it is refused with a toast.
		pickDay(-1);
		assertEquals("开始时间不能大于截止时间", ShadowToast.getTextOfLatestToast());
		chart.findViewById(R.id.start_time_tv).performClick();
		// Starting yesterday leaves two days, the first being the 138 reading.
		pickDay(1);
		assertEquals(2, drawn(bp, "infos").size());
		assertEquals("138", drawn(bp, "infos").get(0).getHigh_press());
		// The end date is kept so the test can check that the refused choice did not replace it.
		String end = BpUser.text(chart, R.id.end_time_tv);
		chart.findViewById(R.id.end_time_tv).performClick();
		// An end date two days ago is before the start, yesterday, so it is refused.
		pickDay(2);
		assertEquals("截止时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		// the refused date is not kept: back from the list, the chart still shows its two days
		assertEquals(end, BpUser.text(chart, R.id.end_time_tv));
		// Going to the list and back reloads the chart, which must still use yesterday to today.
		open(chart, chart.findViewById(R.id.bp_data_lv_ib));
		Accounts.back(chart);
		assertEquals(2, drawn(bp, "infos").size());
	}
}
