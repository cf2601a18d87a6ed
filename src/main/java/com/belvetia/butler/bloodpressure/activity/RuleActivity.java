/*
 * Shows a rules page in a WebView with a back button. A default address is used unless the
 * launching intent carries "flag" equal to 1; in that case both the title and the address are
 * taken from the intent. JavaScript, UTF-8 default text encoding and the app cache are turned on
 * before loading.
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
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * @Description : 活动规则
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class RuleActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back_ib;
	private TextView title_tv;
	private WebSettings webSettings;
	private WebView wvContent;

	/**
	 * This default is used whenever the flag is not 1.
	 */
	private String url = "http://web.example/Instructions/instruction-fanxian.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		DisplayUtil.initSystemBar(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		// A missing flag reads as 0, keeping the default address and the layout's title.
		int flag = getIntent().getIntExtra("flag", 0);
		if (flag == 1) {
			title_tv.setText("血压管家");
			// The "url" extra replaces the default and must be present when the flag is 1.
			url = getIntent().getStringExtra("url");
		}

		wvContent = (WebView) findViewById(R.id.wv_content);
		// 得到设置属性
		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// 设置文本编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// 开启应用缓存
		webSettings.setAppCacheEnabled(true);

		// url must hold its final value here, because it is loaded only once.
		wvContent.loadUrl(url);
		wvContent.setWebViewClient(new MyWebViewClint());

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;

		default:
			break;
		}
	}

	class MyWebViewClint extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps tapped links loading inside this WebView.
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
