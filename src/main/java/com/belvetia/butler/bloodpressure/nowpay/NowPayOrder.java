/*
 * Order whose payment step passes the stored payString to IpaynowPlugin. payOrder expects an
 * Activity as its first argument, and setPayString must be called first or null is passed.
 */
package com.belvetia.butler.bloodpressure.nowpay;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.belvetia.butler.bloodpressure.order.Order;
import com.belvetia.butler.bloodpressure.task.SessionTask;

public class NowPayOrder extends Order {

	public NowPayOrder(Activity activity, SessionTask.Callback callback) {
		super(activity, callback);
	}
	
	@Override
	public void payOrder(Object... params) {
		IpaynowPlugin.pay((Activity) params[0], payString);
	}

}
