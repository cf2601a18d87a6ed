// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin): its payment screen, which
// closes at once as cancelled (respCode "02", pay_result "[cancel]支付取消"): not paid.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPluginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("respCode", "02").putExtra("pay_result", "[cancel]支付取消"));
		finish();
	}
}
