package com.belvetia.BloodPressure.ui.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

public class MyHealthReportActivity extends BaseActivity {

	private ImageButton ibBack;
	private WebView wvHealth;
	private WebSettings webSettings;

	private String healthUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so healthUrl is already set if view setup runs during the
		// base class's creation.
		healthUrl = getIntent().getStringExtra("health");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_health_report;
	}

	@Override
	protected void initViews() {
		super.initViews();

		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		wvHealth = (WebView) findViewById(R.id.wv_health_content);

		webSettings = wvHealth.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		// When the "health" extra is missing or empty, no page is loaded and the WebView stays
		// blank.
		if (!TextUtils.isEmpty(healthUrl)) {
			wvHealth.loadUrl(healthUrl);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ibBack) {
			finish();
		}
	}
}
