/*
 * Drives the reminder screens end to end against a BackendServer that is started once for the
 * class and set as the proxy. Each test signs up its own NewUser and reaches the reminder list
 * through reminders(). Reminders added in the UI are checked twice: in the rows getRemind returns,
 * filtered by stored(), and in the list rows once the test is back on the list. Reminders seeded
 * with setRemind and remind() are checked after login as AlarmManager alarms and, when one fires,
 * as the notification it posts. Refused input must leave nothing on the server, and a toggle that
 * cannot be saved must return to its stored state.
 */
package com.belvetia.butler.bloodpressure.health;

import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.AddBpRemindActivity;
import com.belvetia.butler.bloodpressure.activity.RemindManageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Reminders: measuring, drug, their alarms after login, and the alarm telling the user. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	/**
	 * Shared by every test; each test makes its own NewUser, so one test's reminders never show up
	 * in another's rows.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Home → More → reminders: the user's reminder list, from the main screen the login opens. */
	private static Activity reminders(NewUser user) {
		// login() returns the main screen; the Home tab is selected first so that view() finds the
		// More entry on it.
		Activity main = user.login();
		main.findViewById(R.id.tab_home_layout).performClick();
		Activity more = open(main, Accounts.view(main, R.id.home_more_layout));
		return open(more, more.findViewById(R.id.remind_layout));
	}

	private static int rows(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		// An adapter for a list with header or footer views counts those views too, so they are
		// subtracted to leave only reminder rows; with one header and two reminders the adapter
		// reports 3 and this returns 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static List<Map<String, String>> stored(NewUser user, String type) throws Exception {
		// getRemind returns both kinds of reminder in one list; the filter keeps rows whose type
		// matches ("1" for measuring, "0" for drug, as remind() sets them) in server order, and
		// drops rows with no type because equals(null) is false.
		List<Map<String, String>> rows = user.call("getRemind", new HashMap<String, String>()).getCommonList();
		rows.removeIf(row -> !type.equals(row.get("type")));
		return rows;
	}

	@Test
	public void measuringRemindersAreAdded() throws Exception {
		NewUser user = new NewUser(server);
		Activity remind = reminders(user);
		// Two passes add two reminders, so hours 7 and 19 become the first and second stored rows
		// checked below.
		for (int hour : new int[] {7, 19}) {
			click("添加");
			AddBpRemindActivity add = (AddBpRemindActivity) next(remind);
			// Only the hour wheel is moved; the expected times end in :30, so the minute wheel's
			// starting item must give 30.
			add.hourWv.setCurrentItem(hour);
			add.findViewById(R.id.repeat_rl).performClick();
			click("周一");
			click("周四");
			click("确定");
			add.findViewById(R.id.ring_rl).performClick();
			click("铃声和震动");
			add.findViewById(R.id.bpremind_sure_ib).performClick();
			// Saving finishes the add screen; waiting for that keeps the toast check from running
			// before the save completes.
			AppStart.waitFor(add::isFinishing);
			assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		}
		List<Map<String, String>> rows = stored(user, "1");
		assertEquals("7:30", rows.get(0).get("remind_time"));
		assertEquals("19:30", rows.get(1).get("remind_time"));
		// The picked days fit a weekday bitmask with Monday as 1: Monday and Thursday give 1 + 8 =
		// 9, the five weekdays in the next test give 31, and every day gives 127.
		assertEquals("9", rows.get(1).get("repeat_type"));
		// The "铃声和震动" choice made through ring_rl is stored as remind_type "2", the same value
		// remind() uses.
		assertEquals("2", rows.get(1).get("remind_type"));

		// back on the list, it shows them
		Accounts.back(remind);
		// The list reloads after the return, so the row count is polled rather than read once.
		AppStart.waitFor(() -> rows(remind, R.id.bp_remind_lv) == 2);
	}

	@Test
	public void drugRemindersAreAdded() throws Exception {
		NewUser user = new NewUser(server);
		Activity remind = reminders(user);
		// Switches to the drug tab, whose add button opens the drug reminder screen instead of the
		// measuring one.
		click("用药提醒");
		// the drug from the catalogue, at 08:00 and 20:00 every day
		click("添加");
		Activity add = next(remind);
		// Slots are half hours from midnight: 16 × 30 min = 08:00 and 40 × 30 min = 20:00,
		// matching the "08:00,20:00" stored below.
		pickTimes(add, 16, 40);
		Activity select = open(add, add.findViewById(R.id.getDrugName));
		// The catalogue loads asynchronously; the test waits for its three entries before clicking
		// position 1.
		AppStart.waitFor(() -> ((ListView) select.findViewById(R.id.sub_drug_store_lv)).getCount() == 3);
		ListView categories = select.findViewById(R.id.sub_drug_store_lv);
		categories.performItemClick(null, 1, 0); // 依那普利
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.drug_category_lv) != null);
		ListView specs = ShadowDialog.getLatestDialog().findViewById(R.id.drug_category_lv);
		// The first spec in the dialog is chosen; its full name becomes the drug name checked
		// below.
		specs.performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities on its own, so the select screen's
		// result intent is handed to the add screen as a RESULT_OK return.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(select).getResultIntent());
		// The chosen spec fills the drug name field, and the same text reappears inside the stored
		// content string.
		assertEquals("马来酸依那普利片 10mg×16片", ((EditText) add.findViewById(R.id.edt_drug_name)).getText().toString());
		add.findViewById(R.id.repeat_rl).performClick();
		for (String day : new String[] {"周一", "周二", "周三", "周四", "周五", "周六", "周日"}) {
			click(day);
		}
		click("确定");
		add.findViewById(R.id.ring_rl).performClick();
		click("铃声");
		add.findViewById(R.id.drugremind_sure_ib).performClick();
		AppStart.waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// a drug typed by hand, at 12:00 on weekdays
		click("添加");
		Activity add2 = next(remind);
		// One slot: 24 × 30 min = 12:00.
		pickTimes(add2, 24);
		((EditText) add2.findViewById(R.id.edt_drug_name)).setText("阿司匹林肠溶片");
		add2.findViewById(R.id.repeat_rl).performClick();
		for (String day : new String[] {"周一", "周二", "周三", "周四", "周五"}) {
			click(day);
		}
		click("确定");
		add2.findViewById(R.id.ring_rl).performClick();
		click("震动");
		add2.findViewById(R.id.drugremind_sure_ib).performClick();
		AppStart.waitFor(add2::isFinishing);

		List<Map<String, String>> rows = stored(user, "0");
		assertEquals(2, rows.size());
		// The times of one reminder are kept together as a single comma-separated remind_time, not
		// as separate rows.
		assertEquals("08:00,20:00", rows.get(0).get("remind_time"));
		assertEquals("到了该吃马来酸依那普利片 10mg×16片时间了", rows.get(0).get("content"));
		// The second row is the hand-typed drug, Monday to Friday: 1 + 2 + 4 + 8 + 16 = 31.
		assertEquals("31", rows.get(1).get("repeat_type"));
		Accounts.back(remind);
		AppStart.waitFor(() -> rows(remind, R.id.drug_remind_lv) == 2);
	}

	/** Half-hour slots picked in SelectTimeActivity, handed back to the reminder screen. */
	private static void pickTimes(Activity add, int... slots) {
		// Opens the time picker from getTimes; each index in slots clicks that row, and commit_tv
		// returns the selection.
		Activity times = open(add, add.findViewById(R.id.getTimes));
		ListView list = times.findViewById(R.id.lv_drug_list);
		for (int slot : slots) {
			list.performItemClick(null, slot, 0);
		}
		times.findViewById(R.id.commit_tv).performClick();
		// Same hand-back of the result as for the drug picker, so the add screen sees the chosen
		// times.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(times).getResultIntent());
	}

	@Test
	public void reminderChecks() throws Exception {
		NewUser user = new NewUser(server);
		Activity remind = reminders(user);
		click("添加");
		Activity bp = next(remind);
		bp.findViewById(R.id.bpremind_sure_ib).performClick();
		// With nothing chosen, the first refusal comes before any repeat days are picked, and a
		// different one follows once a day is picked, so repeat days are checked before the
		// reminder type.
		assertEquals("请选择日期提醒周期", ShadowToast.getTextOfLatestToast());
		bp.findViewById(R.id.repeat_rl).performClick();
		click("周日");
		click("确定");
		bp.findViewById(R.id.bpremind_sure_ib).performClick();
		assertEquals("请选择提醒类型", ShadowToast.getTextOfLatestToast());

		click("用药提醒");
		click("添加");
		Activity drug = next(remind);
		// On the drug screen each check is passed in turn to reach the next: times, then name,
		// then reminder type, then repeat days.
		drug.findViewById(R.id.drugremind_sure_ib).performClick();
		assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
		Activity times = open(drug, drug.findViewById(R.id.getTimes));
		times.findViewById(R.id.commit_tv).performClick();
		// Committing the time picker with no slot selected is refused on that screen itself,
		// before anything returns to the drug screen.
		assertEquals("选择时间不能为空", ShadowToast.getTextOfLatestToast());
		pickTimes(drug, 18);
		drug.findViewById(R.id.drugremind_sure_ib).performClick();
		assertEquals("药品名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) drug.findViewById(R.id.edt_drug_name)).setText("缬沙坦胶囊");
		drug.findViewById(R.id.drugremind_sure_ib).performClick();
		assertEquals("请选择提醒类型", ShadowToast.getTextOfLatestToast());
		drug.findViewById(R.id.ring_rl).performClick();
		click("铃声");
		drug.findViewById(R.id.drugremind_sure_ib).performClick();
		assertEquals("请选择日期提醒周期", ShadowToast.getTextOfLatestToast());
		// No refused save reaches the server, for either type of reminder.
		assertTrue(stored(user, "0").isEmpty() && stored(user, "1").isEmpty());
	}

	/** A switch the stand-in can't save (no network) goes back to the saved state, on both lists. */
	@Test
	public void aSwitchThatIsNotSavedGoesBack() throws Exception {
		NewUser user = new NewUser(server);
		// Both seeded reminders have isRemind "1", so each toggle starts checked.
		user.call("setRemind", remind("1", "6:45", "127", "提醒您该测量血压了！"));
		user.call("setRemind", remind("0", "09:00", "127", "到了该吃缬沙坦胶囊时间了"));
		Activity remind = reminders(user);
		// Waits for the toggle as well as the row, because the toggle is part of the row view and
		// exists only once the list is filled.
		AppStart.waitFor(() -> rows(remind, R.id.bp_remind_lv) == 1 && remind.findViewById(R.id.tb_bp_remind_tb) != null);
		ConnectivityManager cm = (ConnectivityManager) remind.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking both mobile and Wi-Fi as disconnected makes the connectivity manager report no
		// network for either type.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		remind.findViewById(R.id.tb_bp_remind_tb).performClick();
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		// A click flips the toggle; polling until it is checked again shows the screen restored
		// the saved "on" state after the failed save.
		AppStart.waitFor(() -> ((ToggleButton) remind.findViewById(R.id.tb_bp_remind_tb)).isChecked());

		click("用药提醒");
		AppStart.waitFor(() -> rows(remind, R.id.drug_remind_lv) == 1 && remind.findViewById(R.id.tb_drug_remind_tb) != null);
		remind.findViewById(R.id.tb_drug_remind_tb).performClick();
		// No toast is checked on the drug list, only that its toggle returns to on.
		AppStart.waitFor(() -> ((ToggleButton) remind.findViewById(R.id.tb_drug_remind_tb)).isChecked());
	}

	@Test
	public void afterLoginTheRemindersRingAtTheirTime() throws Exception {
		NewUser user = new NewUser(server);
		user.call("setRemind", remind("1", "6:45", "127", "提醒您该测量血压了！")); // every day
		user.call("setRemind", remind("0", "09:00,21:30", "1", "到了该吃缬沙坦胶囊时间了")); // Mondays
		Map<String, String> off = remind("0", "13:00", "127", "到了该吃阿司匹林肠溶片时间了");
		// Switched off, so this reminder must schedule no alarm.
		off.put("isRemind", "0");
		user.call("setRemind", off);

		user.login();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Waits for at least three alarms; also stopping on "more than 3" lets an extra alarm fail
		// the exact count below instead of running out the poll.
		AppStart.waitFor(() -> alarms.getScheduledAlarms().size() == 3 || alarms.getScheduledAlarms().size() > 3);
		// Three alarms: one for 6:45 every day and one for each of the two Monday times; the
		// reminder that is switched off adds none.
		assertEquals(3, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm morning = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			java.util.Calendar at = java.util.Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Every alarm must be set for its next occurrence, never for a time already past.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
			if (at.get(java.util.Calendar.HOUR_OF_DAY) == 6) {
				assertEquals(45, at.get(java.util.Calendar.MINUTE));
				morning = alarm;
			} else {
				// The alarms not at six o'clock are the two drug times, both from the Monday-only
				// reminder.
				assertEquals(java.util.Calendar.MONDAY, at.get(java.util.Calendar.DAY_OF_WEEK));
			}
		}

		// the time comes: the user is told, and a tap opens the reminders
		alarms.fireAlarm(morning);
		// Firing delivers the alarm's PendingIntent; the notification appears asynchronously, so
		// the test polls for it.
		AppStart.waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		Notification told = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("提醒您该测量血压了！", told.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent is read back from the notification's PendingIntent and must open the
		// reminder management screen.
		Intent tap = shadowOf(told.contentIntent).getSavedIntent();
		assertEquals(RemindManageActivity.class.getName(), tap.getComponent().getClassName());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Map<String, String> remind(String type, String time, String repeatType, String content) {
		Map<String, String> map = new HashMap<String, String>();
		// The title follows the type: "1" gets the measuring title, any other value the drug
		// title.
		map.put("title", type.equals("1") ? "测压提醒" : "用药提醒");
		map.put("content", content);
		map.put("repeat", "1");
		// Every reminder built here is switched on; callers overwrite isRemind with "0" to store
		// one that is off.
		map.put("isRemind", "1");
		map.put("remind_time", time);
		map.put("type", type);
		map.put("begin_time", "1");
		map.put("repeat_type", repeatType);
		// The same remind_type the measuring screen stores for its "铃声和震动" choice.
		map.put("remind_type", "2");
		map.put("remark", "");
		return map;
	}
}
