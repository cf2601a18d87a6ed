/*
 * Shows a web page whose address arrives as the "health" string extra of the starting intent.
 * initViews sets up the WebView with zoom controls, UTF-8 as the default text encoding, JavaScript
 * and the app cache, then loads that address. The back button finishes the screen.
 */
package com.belvetia.BloodPressure.ui.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;

public class MyHealthReportActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ibBack;
	private WebView wvHealth;
	private WebSettings webSettings;

	private String healthUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first so healthUrl is set when initViews loads it.
		healthUrl = getIntent().getStringExtra("health");
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initViews();
	}

	protected int getLayout() {
		return R.layout.activity_health_report;
	}

	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		wvHealth = (WebView) findViewById(R.id.wv_health_content);

		webSettings = wvHealth.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		// A missing or empty extra leaves the WebView blank instead of loading anything.
		if (!TextUtils.isEmpty(healthUrl)) {
			wvHealth.loadUrl(healthUrl);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibBack) {
			finish();
		}
	}
}
