/*
 * Shows a web page in a WebView, taking its address from the "message" extra of the launching
 * intent. onCreate stores that address and shows a progress dialog before initViews loads the
 * page. The nested WebViewClient later closes that dialog when loading finishes, so the url and pd
 * fields must both be set before initViews runs.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

@SuppressLint("SetJavaScriptEnabled")
public class HealthReportDetailsActivity extends BaseActivity {

	private WebSettings webSettings;

	private WebView wvContent;
	
	private String url = "";
	
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_report_details);
		DisplayUtil.initSystemBar(this);

		// The extra is cast straight to String and must be in place here, since initViews loads
		// whatever url holds.
		url = (String) getIntent().getSerializableExtra("message");
		
		// The dialog stays open until onPageFinished in MyWebViewClint cancels it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载中，请稍后……");
		pd.show();
		
		initViews();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		wvContent = (WebView) findViewById(R.id.wv_content);
		// 得到设置属性
		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// 设置文本编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// 开启应用缓存
		webSettings.setAppCacheEnabled(true);

		// The client is attached just after this call, and its onPageFinished is the only place pd
		// is closed.
		wvContent.loadUrl(url);

		wvContent.setWebChromeClient(new WebChromeClient());
		wvContent.setWebViewClient(new MyWebViewClint());
	}

	/**
	 * 界面返回
	 * 
	 * @param view
	 */
	public void finish(View view) {
		finish();
	}

	class MyWebViewClint extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load a tapped link itself, so the user stays on
			// this screen.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载完成后关闭进度框
			super.onPageFinished(view, url);
			// This runs after every finished page, including pages reached by following links.
			pd.cancel();
		}
	}
}
