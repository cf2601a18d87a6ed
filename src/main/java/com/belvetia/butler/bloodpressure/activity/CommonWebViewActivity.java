/*
 * Shows one web page whose address comes from the intent extra "url", under a title chosen by the
 * integer extra "flag". The progress bar and title are injected by ButterKnife. A WebChromeClient
 * passes load progress to the bar, and a WebViewClient shows the bar when a page starts, hides it
 * when the page finishes, and keeps followed links inside this WebView. JavaScript and the app
 * cache are turned on before loading.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, and null before that call.
     */
    @Bind(R.id.pb_webview)
    ProgressBar pbWebview;
    @Bind(R.id.title_tv)
    TextView titleTv;

    private WebView wvContent;
    private String url = "";
    /**
     * Values 0 to 3 pick a title. Any other value leaves the title text as the layout sets it.
     */
    private int flag = 0;

    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        // Must run before titleTv is used a few lines below, or the field would still be null.
        ButterKnife.bind(this);
        DisplayUtil.initSystemBar(this);
        flag = getIntent().getIntExtra("flag", 0);
        // Read as a serializable extra and cast to String. If the extra is absent this gives null.
        url = (String) getIntent().getSerializableExtra("url");
        if (flag == 0) {
            titleTv.setText("健康报告");
        } else if (flag == 1) {
            titleTv.setText("血压管家");
        } else if (flag == 2) {
            titleTv.setText("使用说明");
        } else if (flag == 3) {
            titleTv.setText("返现攻略");
        }
        initViews();
    }

    protected void initViews() {
        wvContent = (WebView) findViewById(R.id.wv_content);
        webSettings = wvContent.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        wvContent.loadUrl(url);
        wvContent.setWebChromeClient(new MyWebChromeClient());
        wvContent.setWebViewClient(new MyWebViewClint());
    }

    /**
     * 返回
     *
     * @param view
     */
    public void finish(View view) {
        finish();
    }

    // 页面加载进度条
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and goes straight into the bar.
            pbWebview.setProgress(newProgress);
        }
    }

    class MyWebViewClint extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes this WebView load the requested link itself instead of passing
            // it to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown at each page start and hidden at each finish, so it also appears
            // for links followed inside the page.
            pbWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbWebview.setVisibility(View.GONE);
        }
    }


}
