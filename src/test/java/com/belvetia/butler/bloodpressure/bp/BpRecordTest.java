/*
 * Checks the manual entry of blood-pressure readings against a local BackendServer: saving, the
 * result screen and its advice, input checks, a resubmitted reading, the voice readout switch, and
 * readings saved offline and uploaded later. enter drives the manual screen from the home screen,
 * and other tests reuse it. Results are confirmed on three sides: the toast, the server's store
 * through BpUser.stored, and the phone's DataBaseManager, including its list of readings not yet
 * uploaded. Network timing is controlled with a paused AsyncTask executor and
 * ShadowConnectivityManager.
 */
package com.belvetia.butler.bloodpressure.bp;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.find;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.bp.BpUser.text;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.AutoMeasureResultActivity;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.SoundManager;
import com.belvetia.butler.bloodpressure.view.WheelView;
import com.amap.api.location.AMapLocation;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Readings entered by hand, the voice readout and its switch, and the offline readings uploaded later. */
@RunWith(RobolectricTestRunner.class)
public class BpRecordTest {

	/**
	 * Started once for the class; each test registers its own BpUser on it.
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

	/** Home → 手动测量: for another day (daysAgo, -1 tomorrow) picks it, at 08:30, in the date popup; types the reading and submits. */
	static Activity enter(Activity main, int daysAgo, String high, String low, String rate) {
		Activity manual = open(main, main.findViewById(R.id.hand_measure_btn));
		// Only other days open the date popup; the wheels set year (index from 1900), 0-based
		// month, day minus one, hour 8 and minute 30.
		if (daysAgo != 0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, -daysAgo);
			manual.findViewById(R.id.record_date_layout).performClick();
			((WheelView) find(R.id.edit_year_show)).setCurrentItem(day.get(Calendar.YEAR) - 1900);
			((WheelView) find(R.id.edit_month_show)).setCurrentItem(day.get(Calendar.MONTH));
			((WheelView) find(R.id.edit_day_show)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
			((WheelView) find(R.id.edit_hour_show)).setCurrentItem(8);
			((WheelView) find(R.id.edit_minute_show)).setCurrentItem(30);
			find(R.id.bt_sure).performClick();
		}
		// The fields are set after the date, and then the reading is submitted.
		type(manual, R.id.et_highbp, high);
		type(manual, R.id.et_lowbp, low);
		type(manual, R.id.et_rate, rate);
		manual.findViewById(R.id.bt_submit).performClick();
		return manual;
	}

	@Test
	public void readingsEnteredByHandAreSavedAndReviewed() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		// Each row is days ago, high, low and heart rate, entered oldest first.
		String[][] readings = {{"2", "118", "76", "70"}, {"1", "146", "92", "88"}, {"0", "128", "82", "102"}};
		Activity result = null;
		for (String[] r : readings) {
			Activity manual = enter(main, Integer.parseInt(r[0]), r[1], r[2], r[3]);
			// A saved reading opens AutoMeasureResultActivity showing the numbers just typed.
			result = next(manual);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			assertEquals(AutoMeasureResultActivity.class, result.getClass());
			assertEquals(r[1], text(result, R.id.mr_hp_tv));
			assertEquals(r[2], text(result, R.id.mr_lp_tv));
		}
		// 128/82 with a heart rate of 102: normal pressure, high heart rate, pulse pressure 46
		assertEquals("1、您本次测量血压很正常，继续保持哦~\n2、心率偏高\n3、脉压差正常", text(result, R.id.tips_tv));

		// the server keeps the three, one a day, with the level the app computed; the phone keeps them under the server's ids
		List<Map<String, String>> stored = user.stored(server);
		assertEquals(3, stored.size());
		// The 146/92 reading is stored with level 5, a level the app computed.
		assertEquals("5", stored.get(1).get("level"));
		long day = 24 * 3600;
		// Times are in seconds: both readings were entered at 08:30 a day apart, so the difference
		// is 86400 and 86400 / 86400 = 1.
		assertEquals(1, (Long.parseLong(stored.get(1).get("time")) - Long.parseLong(stored.get(0).get("time"))) / day);
		List<BloodPressInfo> local = DataBaseManager.getInstance(app()).getBloodPressList(user.id);
		assertEquals(3, local.size());
		// The newest local reading carries the id the server gave today's reading.
		assertEquals(stored.get(2).get("id"), String.valueOf(local.get(0).getId()));
	}

	@Test
	public void aReadingSubmittedAgainIsStoredOnce() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		// the upload held back, as on a slow network: the user gives up waiting, then submits again
		PausedExecutorService network = new PausedExecutorService();
		// Until reset, AsyncTasks go to this paused executor, so the upload waits.
		ShadowPausedAsyncTask.overrideExecutor(network);
		Activity manual = enter(main, 0, "124", "78", "66");
		// Cancelling the progress dialog is the user giving up on the slow upload.
		ShadowDialog.getLatestDialog().cancel();
		AppStart.waitFor(() -> true);
		ShadowPausedAsyncTask.reset();
		// The held upload now runs, yet the server still stores nothing from it.
		network.runAll();
		AppStart.waitFor(() -> true);
		assertTrue(user.stored(server).isEmpty());
		// The same screen submits again, this time with the executor back to normal.
		manual.findViewById(R.id.bt_submit).performClick();
		next(manual);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user.stored(server).size());
		assertEquals(1, DataBaseManager.getInstance(app()).getBloodPressList(user.id).size());
		// The local copy carries its server id, so it is not queued for another upload.
		assertTrue(DataBaseManager.getInstance(app()).getUnUploadBloodPressList(user.id).isEmpty());
	}

	@Test
	public void manualEntryChecksItsInput() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		// tomorrow is refused first
		Activity manual = enter(main, -1, "120", "80", "70");
		assertEquals("血压上传时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
		manual = open(main, main.findViewById(R.id.hand_measure_btn));
		// Each case lists high, low, rate and the toast expected. Equal pressures are refused like
		// a low above the high, both 310 and 25 fall outside 30 to 300, and a rate of 301 is
		// refused.
		String[][] cases = {{"", "80", "70", "血压数据不能为空"}, {"120", "", "70", "血压数据不能为空"},
				{"310", "80", "70", "血压数据应在30至300之间"}, {"120", "25", "70", "血压数据应在30至300之间"},
				{"120", "130", "70", "低压不能高于高压"}, {"120", "120", "70", "低压不能高于高压"},
				{"120", "80", "", "心率不能为空"}, {"120", "80", "301", "心率数值不正确"}};
		for (String[] c : cases) {
			type(manual, R.id.et_highbp, c[0]);
			type(manual, R.id.et_lowbp, c[1]);
			type(manual, R.id.et_rate, c[2]);
			manual.findViewById(R.id.bt_submit).performClick();
			// The assertion message shows the inputs of any case that fails.
			assertEquals(c[0] + "/" + c[1] + " " + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		AppStart.waitFor(() -> true);
		// None of the refused entries reached the server or the local database.
		assertTrue(user.stored(server).isEmpty());
		assertTrue(DataBaseManager.getInstance(app()).getBloodPressList(user.id).isEmpty());
	}

	@Test
	public void voiceReadoutFollowsItsSwitch() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		main.findViewById(R.id.tab_personal_layout).performClick();
		Activity setting = open(main, Accounts.view(main, R.id.setting_layout));
		Activity voice = open(setting, setting.findViewById(R.id.voice_play_layout));
		ToggleButton toggle = voice.findViewById(R.id.voice_play_tb);
		// The switch starts checked, and clicking it sets key_is_close_voice to true, so checked
		// means the voice is on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(GlobalValueManager.getInstance(app()).getBoolean(app(), "key_is_close_voice"));

		// voice off: the result is not read out until the user asks for it
		main.findViewById(R.id.tab_home_layout).performClick();
		Activity result = next(enter(main, 0, "135", "88", "72"));
		AppStart.idle(Duration.ofSeconds(1));
		// A second after the result opens, SoundManager has still not created its manager, so
		// nothing has been read out.
		assertNull(ReflectionHelpers.getStaticField(SoundManager.class, "manager"));
		// Asking for the readout creates the manager, and the test waits until the heart-rate
		// sound has played.
		result.findViewById(R.id.sound_voice_ib).performClick();
		AppStart.waitFor(() -> played(R.raw.heart_rate_voice));
		// 一百三十五
		assertTrue(played(R.raw.high_press_voice) && played(R.raw.voice_100) && played(R.raw.voice_3) && played(R.raw.voice_5));
		assertFalse(played(R.raw.voice_9));

		// Clicking again turns the voice back on and clears the key.
		toggle.performClick();
		assertFalse(GlobalValueManager.getInstance(app()).getBoolean(app(), "key_is_close_voice"));
	}

	/** Whether the voice readout has played this sound. */
	private static boolean played(int sound) {
		Object manager = ReflectionHelpers.getStaticField(SoundManager.class, "manager");
		return manager != null && shadowOf((SoundPool) ReflectionHelpers.getField(manager, "soundPool")).wasResourcePlayed(sound);
	}

	@Test
	public void readingsSavedOfflineAreUploadedLater() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are reported as disconnected, so the app sees no network.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		// Two readings, yesterday's and today's, are each kept locally with their own toast, and
		// each still opens the result screen.
		for (int daysAgo : new int[] {1, 0}) {
			Activity result = next(enter(main, daysAgo, "132", "84", "76"));
			assertEquals("已经为您在本地保存数据", ShadowToast.getTextOfLatestToast());
			assertEquals("132", text(result, R.id.mr_hp_tv));
		}
		// Both wait in the phone's list of readings not yet uploaded.
		assertEquals(2, DataBaseManager.getInstance(app()).getUnUploadBloodPressList(user.id).size());
		assertTrue(user.stored(server).isEmpty());

		// back on line: the first location fix uploads them
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((MainApplication) app()).onLocationChanged(new AMapLocation("lbs", "浙江省", "杭州市"));
		// First the server gets both readings, then the local queue is emptied.
		AppStart.waitFor(() -> user.stored(server).size() == 2);
		AppStart.waitFor(() -> DataBaseManager.getInstance(app()).getUnUploadBloodPressList(user.id).isEmpty());
		// Server order is oldest first, so index 0 is yesterday's reading.
		assertEquals("132", user.stored(server).get(0).get("high_press"));
	}
}
