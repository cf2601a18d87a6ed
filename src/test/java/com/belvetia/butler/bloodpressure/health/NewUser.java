package com.belvetia.butler.bloodpressure.health;

import android.app.Activity;

import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.util.Map;

import backend.BackendServer;

/**
 * A new user of the health screens: registered on another phone with a profile (so that the login
 * goes on to the main screen), then logged in through the app's LoginActivity.
 */
class NewUser {

	static final String PASSWORD = "abc123";
	private static int count;

	private final Accounts.Phone phone;

	NewUser(BackendServer server) throws Exception {
		String number;
		synchronized (NewUser.class) {
			number = "1390000" + String.format("%04d", ++count);
		}
		phone = Accounts.Phone.signUp(server, number, PASSWORD).profile("170", "65");
	}

	/** Calls a method of the stand-in as this user (data the tests start from). */
	CommonStruct call(String method, Map<String, String> args) throws Exception {
		return phone.call(method, args);
	}

	/** Logs in as the user does, and opens the screen it goes on to (the main screen, which then fetches the user's reminders). */
	Activity login() {
		return phone.login();
	}
}
