/*
 * Shows, in a WebView, a page whose address comes from the launching intent's "KEY_URL" extra,
 * with zoom controls, UTF-8 default encoding, JavaScript and the app cache turned on. The chrome
 * client logs each load-progress report and copies it into the progress bar. The web view client
 * logs each URL the page navigates to and then leaves the navigation to the default handling. The
 * back button closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.LogUtils;

public class SurveyWebViewActivity extends BaseActivity {

    private static final String TAG = SurveyWebViewActivity.class.getSimpleName();
    @Bind(R.id.wv_content)
    WebView wv_content;
    @Bind(R.id.pb_webview)
    ProgressBar pb_webview;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Request the progress bar to be shown in the title */
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // The progress window feature is requested above before super.onCreate and setContentView,
        // because Android accepts window features only before content is added.
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_survey_layout);
        ButterKnife.bind(this);
        WebSettings webSettings = wv_content.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                LogUtils.i(TAG, "progress:" + progress);
                // WebChromeClient reports progress as 0 to 100, which fits a progress bar with the
                // default maximum of 100.
                pb_webview.setProgress(progress);
            }
        });
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "URL-->:" + url);
                // Returning the default result lets the WebView load the URL itself, so this
                // override only adds logging.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The launching intent must carry extras that include "KEY_URL"; getExtras() returns null
        // when there are none.
        String url = getIntent().getExtras().getString("KEY_URL");
        wv_content.loadUrl(url);
    }

    @OnClick(R.id.back_ib)
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;
            default:
                break;
        }

    }
}
