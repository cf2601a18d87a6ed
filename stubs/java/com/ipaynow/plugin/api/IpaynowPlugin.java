// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin): no payment can be made here.
// The payment screen answers the caller's onActivityResult with 'not paid', as cancelled.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {

	private static final int REQUEST_PAY = 0;

	public static void pay(Activity activity, String payInfo) {
		activity.startActivityForResult(new Intent(activity, IpaynowPluginActivity.class), REQUEST_PAY);
	}
}
