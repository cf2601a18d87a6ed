/*
 * Tests step counting from the sensor to the screen, the notifications and the server.
 * startSteps() adds a step-counter sensor, creates StepService and makes bindService return that
 * service's own binder; walk() then feeds readings to the listeners the service registered.
 * Screens are driven from a logged-in NewUser, and results are checked on screen, in the app's
 * local database, in notifications and on the BackendServer. The service controller is kept in a
 * field so that @After destroys it after each test. The last test runs SyncService's sync adapter
 * directly and checks the upload on both the server and the local step provider.
 */
package com.belvetia.butler.bloodpressure.health;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.sync.SyncService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Steps: counted and shown, the step notifications, synced in the background. */
@RunWith(RobolectricTestRunner.class)
public class StepTest {

	/**
	 * The app's step content provider; the sync test writes a day to it and later reads the same
	 * row back.
	 */
	private static final Uri STEPS = Uri.parse("content://com.belvetia.BloodPressure.provider.stepprovider/step");
	private static BackendServer server;
	/**
	 * Set by startSteps(); it stays null in tests that never start the service, and stopService()
	 * skips those.
	 */
	private ServiceController<StepService> service;
	/**
	 * The sensor that walk() sends events for; a new one replaces it each time startSteps() runs.
	 */
	private Sensor counter;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void stopService() {
		// Destroying the service after each test lets it unregister from the sensor before the
		// next test adds another.
		if (service != null) {
			service.destroy();
		}
	}

	/** The phone's step counter; the service the app starts, counting from it and bound as the system binds it. */
	private StepService startSteps() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(counter);
		service = Robolectric.buildService(StepService.class).create();
		Intent bind = new Intent(app(), StepService.class);
		// Robolectric does not bind services itself; this makes any bindService with an equal
		// intent receive the binder from onBind, as the system would after creating the service.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), StepService.class),
				service.get().onBind(bind));
		return service.get();
	}

	/** The counter reports this many steps since the phone started. */
	private void walk(float sinceBoot) {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// TYPE_STEP_COUNTER reports a running total since boot, so the app works from differences
		// between readings: 5000 then 6000 shows 1000 steps on screen.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
				.setValues(new float[] {sinceBoot}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
				.setTimestamp(System.nanoTime()).build());
	}

	private static long noon(int daysAgo) {
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, -daysAgo);
		// set() overwrites the date and time fields but leaves MILLISECOND unchanged; the division
		// by 1000 drops those leftover milliseconds, giving whole seconds at 12:00:00 local time.
		day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE), 12, 0, 0);
		return day.getTimeInMillis() / 1000;
	}

	@Test
	public void stepsAreCountedAgainstTheGoalWithTheirHistory() throws Exception {
		NewUser user = new NewUser(server);
		Map<String, String> before = new HashMap<String, String>();
		before.put("time", String.valueOf(noon(3)));
		before.put("count", "6543");
		before.put("target_step", "10000");
		before.put("distance", "4.9");
		before.put("calorie", "210.0");
		user.call("uploadStep", before); // walked three days ago, on another phone

		Activity main = user.login();
		startSteps();
		main.findViewById(R.id.tab_home_layout).performClick();
		Activity steps = open(main, view(main, R.id.have_data_layout));
		walk(5000);
		walk(6000);
		TextSwitcher count = steps.findViewById(R.id.tv_step_counts_a);
		// A TextSwitcher holds its text in whichever child is current, so that child is read;
		// contentEquals compares the CharSequence without converting it to a String first.
		AppStart.waitFor(() -> "1000".contentEquals(((TextView) count.getCurrentView()).getText()));
		// The distance shown for 1000 steps; the formula behind 0.8 lives in the app.
		assertEquals("0.8", ((TextView) steps.findViewById(R.id.tv_distance_a)).getText().toString());

		// the goal: at most 100000
		steps.findViewById(R.id.more_pop).performClick();
		click("设置目标");
		((TextView) Accounts.find(R.id.et_exchange)).setText("200000");
		click("确定");
		// Goals above 100000 are refused through a custom toast view, so the text comes from
		// tv_toast_msg rather than getTextOfLatestToast().
		assertEquals("目标步数不能大于10万步",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString());
		steps.findViewById(R.id.more_pop).performClick();
		click("设置目标");
		((TextView) Accounts.find(R.id.et_exchange)).setText("8000");
		click("确定");
		// After the refusal the menu is opened again; 8000 is accepted and shown as the goal.
		assertEquals("目标:8000", ((TextView) steps.findViewById(R.id.tv_dest_steps)).getText().toString());

		// the history holds the day fetched from the server
		steps.findViewById(R.id.more_pop).performClick();
		click("历史数据");
		Activity history = next(steps);
		RecyclerView days = history.findViewById(R.id.step_history_rv);
		// The history list fills asynchronously, so the test waits for at least one day before
		// reading the database.
		AppStart.waitFor(() -> days.getAdapter().getItemCount() >= 1);
		int userId = Integer.parseInt(GlobalValueManager.getInstance(history).getString(history, "key_user_id"));
		boolean fetched = false;
		// The day uploaded before login is looked for in the local database under the logged-in
		// user's id from preferences, showing the server's day was stored on this phone.
		for (Step day : DataBaseManager.getInstance(history).getStepList(userId)) {
			fetched |= "6543".equals(day.count);
		}
		assertTrue(fetched);
	}

	/** The step screen left with Back before the step service is bound. */
	@Test
	public void theStepScreenIsLeftBeforeTheCountStarts() throws Exception {
		Activity main = new NewUser(server).login();
		main.findViewById(R.id.tab_home_layout).performClick();
		view(main, R.id.have_data_layout).performClick();
		ActivityController<StepCounterActivity> steps = next(main, StepCounterActivity.class);
		// Back is pressed right after the screen starts, while no step service is bound to it.
		steps.get().onBackPressed();
		assertTrue(steps.get().isFinishing());
		// Running the rest of the lifecycle shows that teardown works when the count never
		// started.
		steps.pause().stop().destroy();
	}

	@Test
	public void theUserChoosesTheStepNotifications() throws Exception {
		Activity main = new NewUser(server).login();
		StepService running = startSteps();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), StepService.class);
		// StepService is given to the ActivityManager shadow as the one running service, so the
		// settings screen finds it running.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));

		Activity settings = open(main, view(main, R.id.setting_layout));
		Activity choose = open(settings, settings.findViewById(R.id.show_step_layout));
		((ToggleButton) choose.findViewById(R.id.show_persistent_notification)).performClick();
		((ToggleButton) choose.findViewById(R.id.detail_steps)).performClick();
		// the service is restarted with the new choice
		assertEquals(StepService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records startService requests, so the test destroys the old controller
		// and builds a new service itself; the new one reads the changed choices on create.
		assertEquals(StepService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		service.destroy();
		StepService restarted = startSteps();
		// With the persistent choice on, the new service runs in the foreground with this
		// notification.
		Notification persistent = shadowOf(restarted).getLastForegroundNotification();
		assertNotNull(persistent);
		assertEquals("血压管家计步服务正在计步", persistent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(running != restarted);

		// 420 − 300 = 120 steps after the first reading; with the detail choice on, a transient
		// notification is posted under NOTIFICATION_ID_TRANSIENT.
		walk(300);
		walk(420);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(StepService.NOTIFICATION_ID_TRANSIENT));
	}

	@Test
	public void stepsOfAnEarlierDayAreUploadedByTheSync() throws Exception {
		NewUser user = new NewUser(server);
		user.login();
		startSteps();
		// yesterday's steps, counted on this phone and not uploaded yet
		ContentValues day = new ContentValues();
		// _id -1 and flag "-1" go with a day not yet uploaded; after the sync the same row holds
		// the server's id and flag 1.
		day.put("_id", -1);
		day.put("step_bu", "7777");
		day.put("time", String.valueOf(noon(1)));
		// friend_id carries the logged-in user's id as stored in preferences; it is parsed back to
		// an int to look up the server records.
		day.put("friend_id", GlobalValueManager.getInstance(app()).getString(app(), "key_user_id"));
		day.put("flag", "-1");
		day.put("destination_step", "10000");
		app().getContentResolver().insert(STEPS, day);
		AppStart.waitFor(() -> true);

		// the service asks for a sync of the user's account
		String name = GlobalValueManager.getInstance(app()).getUserInfoList().get(0).pet_name;
		// The account is the user's pet_name with the app's account type; sync status is kept per
		// account and authority.
		Account account = new Account(name, "37mhealth.com");
		String authority = STEPS.getAuthority();
		// ShadowContentResolver counts requestSync calls for this account and authority, showing
		// the service asked for a sync.
		assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);

		// and the sync framework runs the app's sync adapter through its service
		SyncService sync = Robolectric.buildService(SyncService.class).create().get();
		// onBind with the sync adapter action returns the adapter's binder, wrapped as the
		// ISyncAdapter interface the framework calls.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(sync.onBind(new Intent("android.content.SyncAdapter")));
		// A one-element array lets the anonymous callback hand its result to the test, since a
		// local variable it captures must stay effectively final.
		SyncResult[] finished = new SyncResult[1];
		// startSync is called with the system uid as the caller; reset() right after puts the
		// calling uid back for later code.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished[0] = result;
			}
		}, authority, account, new Bundle());
		ShadowBinder.reset();
		// The sync runs off the test thread; the test waits for onFinished before reading the
		// results.
		AppStart.waitFor(() -> finished[0] != null);

		int userId = Integer.parseInt(day.getAsString("friend_id"));
		List<Map<String, String>> uploaded = server.store().records(userId, "step");
		// Exactly one server record, so the day was uploaded once.
		assertEquals(1, uploaded.size());
		assertEquals("7777", uploaded.get(0).get("count"));
		try (Cursor kept = app().getContentResolver().query(STEPS, null, "time = ?", new String[] {day.getAsString("time")}, null)) {
			assertTrue(kept.moveToNext());
			assertEquals(1, kept.getInt(kept.getColumnIndex("flag")));
			// The local row's _id is replaced by the server's step_id and its flag set to 1,
			// linking the two copies of the day.
			assertEquals(uploaded.get(0).get("step_id"), kept.getString(kept.getColumnIndex("_id")));
		}
	}
}
