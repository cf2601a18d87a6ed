/*
 * Shows the web page from the "url" extra in a WebView with JavaScript on, colours the title bar
 * and title text from the "navColor" and "titleColor" extras, and replaces the title with each
 * page's own title. Links open in the same WebView, and Back walks its history before closing the
 * page.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * 积分商城网页：参数url为登录后的商城地址，navColor、titleColor为标题栏背景色和标题文字颜色
 */
@SuppressLint("SetJavaScriptEnabled")
public class CreditActivity extends BaseActivity {
	private RelativeLayout title_layout;
	private TextView title_tv;
	private Button back_btn;
	private WebView wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		DisplayUtil.initSystemBar(this);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		// Both colour extras go through Color.parseColor, so they must be colour strings it
		// accepts, such as "#RRGGBB".
		title_layout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setTextColor(Color.parseColor(getIntent().getStringExtra("titleColor")));
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the button also steps back through the web
				// history.
				onBackPressed();
			}
		});

		wvContent = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// 标题显示网页的标题
		wvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				title_tv.setText(title);
			}
		});
		// 商城内的链接在本页面打开
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
		wvContent.loadUrl(getIntent().getStringExtra("url"));
	}

	/** 网页能后退时后退，否则关闭页面 */
	@Override
	public void onBackPressed() {
		if (wvContent.canGoBack()) {
			wvContent.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
