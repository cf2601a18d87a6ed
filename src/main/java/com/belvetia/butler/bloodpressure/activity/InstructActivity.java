/*
 * Displays a fixed instruction page in a WebView with JavaScript enabled and UTF-8 as the default
 * text encoding.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * 使用说明页面，显示与关于我们里相同的使用说明网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class InstructActivity extends BaseActivity {
	private WebView wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruct);
		DisplayUtil.initSystemBar(this);
		wvContent = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than opening a
		// browser.
		wvContent.setWebViewClient(new WebViewClient());
		wvContent.loadUrl("http://help.example/Instructions/instruction-5.3.0.html");
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the page.
	 */
	public void finish(View view) {
		finish();
	}
}
