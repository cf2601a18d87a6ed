package com.belvetia.butler.bloodpressure.bp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.manager.BluetoothBLEManager;
import com.belvetia.butler.bloodpressure.manager.SoundManager;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** A new user of the blood-pressure screens (registered with a profile, logged in through LoginActivity), and the user's moves. */
class BpUser {

	static final String PASSWORD = "bp1234";
	private static int count;

	final String phone;
	/** The user's id as the server gave it. */
	final int id;
	/** The user's own other phone, logged in (it uploads readings as the app does). */
	final Accounts.Phone account;

	BpUser(BackendServer server) throws Exception {
		synchronized (BpUser.class) {
			phone = "1370000" + String.format("%04d", ++count);
		}
		account = Accounts.Phone.signUp(server, phone, PASSWORD).profile("168", "62");
		id = Integer.parseInt(account.userId);
	}

	/** Logs in through LoginActivity as the user does; returns the main screen it goes on to, on its Home tab. */
	Activity login() {
		// the app keeps these managers in static fields too, which outlive an earlier test's application
		ReflectionHelpers.setStaticField(InternetConnDetector.class, "instance", null);
		ReflectionHelpers.setStaticField(BluetoothBLEManager.class, "instance", null);
		// an earlier test's readout must not speak into this one
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().endsWith("$SoundThread")) {
					try {
						t.join(20000);
					} catch (InterruptedException x) {
						throw new AssertionError(x);
					}
					break;
				}
			}
		}
		SoundManager.release();
		Activity main = account.login();
		main.findViewById(R.id.tab_home_layout).performClick();
		AppStart.waitFor(() -> main.findViewById(R.id.hand_measure_btn) != null);
		return main;
	}

	/** Uploads a reading from the user's other phone, taken daysAgo at this hour; returns the server's id. */
	String upload(int daysAgo, int hour, String high, String low, String rate) throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		Map<String, String> args = new HashMap<String, String>();
		args.put("time", String.valueOf(day.getTimeInMillis() / 1000));
		args.put("high_press", high);
		args.put("low_press", low);
		args.put("heart_rate", rate);
		args.put("remark", "");
		args.put("level", String.valueOf(AESUtil.parse(Integer.parseInt(low), Integer.parseInt(high))));
		args.put("data_type", "0");
		args.put("device_no", "");
		args.put("weight", "");
		return account.call("uploadBloodPressData", args).getCommonMap().get("data_id");
	}

	/** The readings the server keeps for this user. */
	List<Map<String, String>> stored(BackendServer server) {
		return server.store().records(id, "reading");
	}

	static String text(Activity screen, int id) {
		TextView v = screen.findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
