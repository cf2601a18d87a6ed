/*
 * Shows a fixed web page in a WebView with JavaScript enabled. JavaScript alerts from the page are
 * shown in the app's own dialog layout. Back navigation, whether from the back key or from
 * finish(View), first steps back through the page history and only closes the activity when there
 * is none left.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

public class FoodAndDrinkActivity extends BaseActivity {

    private static String URL = "http://xy-web.example/shicai";

    private WebSettings webSettings;

    private Context mContext;

    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_and_drink_layout);
        DisplayUtil.initSystemBar(this);
        mContext = this;
        initViews();

    }

    /**
     * Sets up the WebView clients and settings before loading URL, so they already apply to the
     * first page.
     */
    protected void initViews() {

        wvContent = (WebView) findViewById(R.id.wv_content);

        // 用自定义对话框显示网页中的 alert
        wvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // The dialog is shown before its window content is replaced, so the inflated
                // alert_dialog layout takes the place of the default dialog content.
                final AlertDialog dialog = new AlertDialog.Builder(webView.getContext()).create();
                dialog.show();
                View alert_view = LayoutInflater.from(webView.getContext()).inflate(R.layout.alert_dialog, null);
                Window window = dialog.getWindow();
                window.setContentView(alert_view);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView tv = (TextView) window.findViewById(R.id.tv_message);
                tv.setText(message);
                // Ends the JavaScript alert call at once so the page does not wait for the dialog
                // to close. Returning true marks the alert as handled, so the WebView shows no
                // dialog of its own.
                jsResult.cancel();
                return true;
            }
        });

        // A plain WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to another app.
        wvContent.setWebViewClient(new WebViewClient());


        webSettings = wvContent.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        wvContent.loadUrl(URL);
    }

    public void finish(View view) {
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is used for page history only while canGoBack is true; otherwise the
        // default handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {
            wvContent.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
