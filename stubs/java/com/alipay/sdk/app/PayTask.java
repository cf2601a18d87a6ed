// Stand-in for the Alipay SDK (com.alipay.sdk): no payment can be made here, so every payment
// answers 'not paid', as a cancelled one, in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String NOT_PAID = "resultStatus={6001};memo={支付已取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return NOT_PAID;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return NOT_PAID;
	}
}
