/*
 * Shows the page given by the "url" extra in a WebView with JavaScript on, under the title given
 * by the "title" extra. JavaScript alerts appear in the app's own dialog layout. Both the back key
 * and the on-screen back control first step back through the page history, and leave the activity
 * only when there is no history left.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class WebViewActivity extends BaseActivity {

    private WebView wvContent;
    private TextView tv_title;
    private WebSettings webSettings;
    private String URL;
    private Context mContext;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);

        mContext = getApplicationContext();

        URL = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initViews();
    }

    protected void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_webview_title);
        // A null title leaves the layout's default text in place.
        if (title != null) {
            tv_title.setText(title);
        }
        wvContent = (WebView) findViewById(R.id.wv_content);
        wvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The dialog is shown before its window content is replaced, so the custom layout
                // is applied to an existing window.
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .create();
                dialog.show();
                View alert_view = LayoutInflater.from(view.getContext())
                        .inflate(R.layout.alert_dialog, null);
                Window window = dialog.getWindow();
                window.setContentView(alert_view);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = (TextView) window.findViewById(R.id.tv_message);
                tv.setText(message);
                // Cancelling the result lets the script continue at once, and returning true stops
                // the WebView from showing its own alert.
                result.cancel();
                return true;
            }

        });
        // A plain WebViewClient makes link navigation load inside this WebView.
        wvContent.setWebViewClient(new WebViewClient());
        webSettings = wvContent.getSettings();
        // 设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);

        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 设置是否支持js
        webSettings.setJavaScriptEnabled(true);

        // Enables the application cache for loaded pages.
        webSettings.setAppCacheEnabled(true);

        wvContent.loadUrl(URL);
    }

    /**
     * Called from the layout's back control. It goes back in history first and closes the activity
     * only when no history remains.
     */
    public void finish(View view) {
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key with page history available is consumed here; every other key goes to
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {
            wvContent.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
