/*
 * Shows a web page passed in by intent inside a WebView, under a toolbar with a back arrow.
 * onCreate binds the views, sets up the action bar and then runs initView. initView adds login
 * parameters to the URL, sets up caching and mixed content, and shows load progress in a bar. It
 * also sends two special link hosts to a native screen or a login dialog, and finally loads the
 * page.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.io.File;

public class CardActivity extends BaseActivity{

    @Bind(R.id.wv_content)
    WebView wv_content;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.pb_webview)
    ProgressBar pb_webview;

    /**
     * Log tag taken from the runtime class name, so subclasses log under their own name.
     */
    private String TAG = getClass().getSimpleName();

    private Intent mStartIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout. It must also come before initActionBar and initView, which both use the bound
        // fields.
        ButterKnife.bind(this);

        initActionBar();
        initView();
    }

    private void initActionBar() {

        setSupportActionBar(toolbar);

        // get the supportActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // hide the title
            actionBar.setDisplayShowTitleEnabled(false);
            // show the supportActionBar icon
            actionBar.setDisplayShowHomeEnabled(true);
            // show back indicator
            actionBar.setDisplayHomeAsUpEnabled(true);
            // customize the back icon
            actionBar.setHomeAsUpIndicator(R.drawable.back_ib_normal);
        }
    }

    private void initView() {

        mStartIntent = getIntent();

        // the url to load
        String result = mStartIntent.getStringExtra("result");

        boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");

        // 登录状态
        if (isLogin) {
            String user_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
            // The parameters are appended with "&", so the "result" extra is expected to already
            // contain a query string. For example, "…?id=5" becomes "…?id=5&login=yes&user_id=42"
            // when logged in as user 42, or "…?id=5&login=no" otherwise.
            result = result + "&login=yes&user_id=" + user_id;
        } else {// 非登录状态
            result = result + "&login=no";
        }

        // set webView's settings
        WebSettings webSettings = wv_content.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");//字体编码
        webSettings.setJavaScriptEnabled(true);

        // 开启它的缓存机制
        webSettings.setAppCacheEnabled(true);

        // 给它设置应用缓存文件路径
        File cacheFile = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if (cacheFile == null) {
            cacheFile = getCacheDir();
        }
        String cachePath = cacheFile.getPath();
        LogUtils.i(TAG, "AppCachePath:" + cachePath);
        webSettings.setAppCachePath(cachePath);

        // setMixedContentMode exists only from API 21; this mode lets an https page load http
        // resources.
        if (Build.VERSION.SDK_INT >= 21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 有进度条变化
        wv_content.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.i(TAG, "progress:" + newProgress);

                // Below 100 the bar is shown with the current percentage; at 100 it is removed
                // from the layout with GONE rather than just made invisible.
                if (newProgress < 100) {

                    pb_webview.setVisibility(View.VISIBLE);
                    pb_webview.setProgress(newProgress);
                } else {
                    pb_webview.setVisibility(View.GONE);
                }
            }
        });

        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "URL-->:" + url);
                // Returning true tells the WebView the app handled the link, so the WebView does
                // not load it. The coupon link opens CouponActivity and closes this page. The
                // login link shows the login dialog and keeps the page. Any other URL returns
                // false, so the WebView loads it itself.
                if (url.contains("http://37coupon.com")) {// 点击申请优惠劵,需要跳转到原生界面
                    Intent intent = new Intent(mContext, CouponActivity.class);
                    startActivity(intent);
                    finish();
                } else if (url.contains("http://37login.com")){// 注册或者登录
                   userLoginDialog("  ");// 弹出dialog
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.i(TAG, "error occurs ");
            }


        });
        wv_content.loadUrl(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The home id is the back arrow enabled in initActionBar, and it is handled like the
            // system back button.
            case android.R.id.home:
                // back
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
