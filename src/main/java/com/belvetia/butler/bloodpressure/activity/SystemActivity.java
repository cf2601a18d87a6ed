/*
 * Shows a web page in a WebView, taking its address from the launching intent's "message" extra,
 * and closes when the back button is tapped. onCreate reads the address, sets the layout from
 * getLayout, then initViews wires the button, configures the WebView and loads the page. The inner
 * client keeps followed links inside the same view.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belvetia.BloodPressure.R;

@SuppressLint("SetJavaScriptEnabled")
public class SystemActivity  extends BaseActivity implements View.OnClickListener {

	private ImageButton ibBack;
	private WebView wvContent;
	private WebSettings webSettings;

	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so url is set before view setup. The "message" extra must
		// hold a String or the cast throws.
		url = (String) getIntent().getSerializableExtra("message");
		
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initViews();
	}
	
	/**
	 * onCreate calls this once for its layout; a subclass can override it to supply another.
	 */
	protected int getLayout() {
		return R.layout.activity_more_url;
	}

	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		
		wvContent = (WebView) findViewById(R.id.wv_content);

		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// The SuppressLint annotation on the class silences the lint warning this line raises.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		wvContent.loadUrl(url);
		wvContent.setWebViewClient(new MyWebViewClint());
	}
	
	@Override
	public void onClick(View v) {
		// Matches by reference, since only the back button is registered with this listener.
		if (v == ibBack) {
			finish();
		}
	}

	class MyWebViewClint extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load followed links itself instead of handing them
			// to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}
	}
}
