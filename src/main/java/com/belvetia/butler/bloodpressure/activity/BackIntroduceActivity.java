/*
 * Shows one fixed web page in a WebView with zoom controls, UTF-8 default text encoding,
 * JavaScript and the app cache turned on. Links are loaded inside the same WebView through the
 * nested client. finish(View) has the signature that an XML onClick attribute needs and simply
 * closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvetia.BloodPressure.R;

public class BackIntroduceActivity extends BaseActivity {
	private WebView wvContent;
	private WebSettings webSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanxian_introduce_layout);
		initViews();
	}
	
	protected void initViews(){
		wvContent=(WebView) findViewById(R.id.wv_content);
		webSettings=wvContent.getSettings();
		webSettings.setBuiltInZoomControls(true);//显示放大缩小
		webSettings.setDefaultTextEncodingName("UTF-8");//解析编码
		webSettings.setJavaScriptEnabled(true);//允许使用js
		webSettings.setAppCacheEnabled(true);
		wvContent.loadUrl("http://app.example/Instructions/instruction-fanxian.html");
		// The client is attached right after loadUrl, so the link handling below applies to this
		// first page and to every link followed from it.
		wvContent.setWebViewClient(new MyWebViewClint());		
	}
	public void finish(View v){
		finish();
	}
	class MyWebViewClint extends WebViewClient{
		//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开始加载网页时要做的工作
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载完成时要做的工作
			super.onPageFinished(view, url);
		}
	}	
}
