/*
 * Shows one medicine, passed in as the "drug" extra, by loading its URL in a WebView, and lets the
 * user share that URL to WeChat. The share button opens a SelectPicPopupWindow; its two buttons
 * set the circle flag and then call addShareTo, which reads circle to choose chat or timeline.
 * checkedWXApp checks that WeChat is installed and supports the API before each share. getText
 * builds a plain-text summary from the medicine's fields.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.thrift.Medicine;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.SelectPicPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

@SuppressLint("SetJavaScriptEnabled")
public class DrugDetailActivity extends BaseActivity {

    private ImageButton ibBack;
    private ImageButton ibShare;
    private WebView wvContent;
    private WebSettings webSettings;

    private Medicine mMedicine;

    /**
     * A new window is created on each share tap; itemsOnClick dismisses it before acting.
     */
    private SelectPicPopupWindow menuWindow;
    // 自定义item的监听事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so it closes whichever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 微信好友
                    if (checkedWXApp(DrugDetailActivity.this, api)) {
                        // circle has to be set before addShareTo, which reads it when choosing the
                        // scene.
                        circle = false;
                        addShareTo(mMedicine.getUrl());
                    }
                    break;
                case R.id.btn_pick_photo:
                    // 微信朋友圈
                    if (checkedWXApp(DrugDetailActivity.this, api)) {
                        circle = true;
                        addShareTo(mMedicine.getUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true sends to the WeChat timeline, false sends to a single chat.
     */
    private boolean circle = false;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read ahead of super.onCreate; initViews and the share code both dereference mMedicine.
        mMedicine = (Medicine) getIntent().getSerializableExtra("drug");
        super.onCreate(savedInstanceState);
        // The WeChat API object is created and registered with the app id; checkedWXApp and
        // addShareTo both go through it.
        api = WXAPIFactory.createWXAPI(DrugDetailActivity.this,
                "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_drug_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        ibShare = (ImageButton) findViewById(R.id.ib_share);
        ibShare.setOnClickListener(this);

        wvContent = (WebView) findViewById(R.id.wv_content);
        webSettings = wvContent.getSettings();
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小按钮
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript and the app cache are enabled for the medicine's web page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        wvContent.loadUrl(mMedicine.getUrl());
        wvContent.setWebViewClient(new MyWebViewClint());

    }

    class MyWebViewClint extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes this WebView load clicked links itself instead of handing them
            // to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back closes the screen; share opens the popup at the bottom centre, anchored to the
        // share button.
        if (v == ibBack) {
            finish();
        } else if (v == ibShare) {
            // 实例化SelectPicPopupWindow
            menuWindow = new SelectPicPopupWindow(DrugDetailActivity.this,
                    itemsOnClick);
            // 显示窗口
            menuWindow.showAtLocation(findViewById(R.id.ib_share),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void addShareTo(String url) {
        // The share payload is a webpage link; its title and description come from the medicine's
        // common name and summary, and its thumbnail from the launcher icon.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = mMedicine.getName_common();
        msg.description = mMedicine.getSummary();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // The launcher bitmap is turned into bytes by Util.bmpToByteArray for the message
        // thumbnail.
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id, for example "webpage" followed by the current millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // circle picks WXSceneTimeline or WXSceneSession.
        req.scene = circle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Builds CRLF-separated text. The common name section is always present; every other field
     * gets a section only when non-empty. Each section is a bracketed heading line, then the
     * value, then a blank line. A medicine with only a common name and a summary yields two
     * sections.
     */
    public String getText(Medicine medicine) {
        String text = "";
        String enter = "\r\n";
        String enter2 = enter + enter;
        text += "【通用名】" + enter;
        text += medicine.getName_common() + enter2;
        if (!TextUtils.isEmpty(medicine.getName_commercial())) {
            text += "【专用名称】" + enter;
            text += medicine.getName_commercial() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getName_English())) {
            text += "【英文名称】" + enter;
            text += medicine.getName_English() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getConstituent())) {
            text += "【成分】" + enter;
            text += medicine.getConstituent() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getSummary())) {
            text += "【简介】" + enter;
            text += medicine.getSummary() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getThe_function())) {
            text += "【功效主治】" + enter;
            text += medicine.getThe_function() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getThe_usage())) {
            text += "【用药用量】" + enter;
            text += medicine.getThe_usage() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getTaboo())) {
            text += "【禁忌】" + enter;
            text += medicine.getTaboo() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getAttention())) {
            text += "【注意事项】" + enter;
            text += medicine.getAttention() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getUntoward_effect())) {
            text += "【不良反应】" + enter;
            text += medicine.getUntoward_effect() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getYaoli())) {
            text += "【药理作用】" + enter;
            text += medicine.getYaoli() + enter2;
        }
        if (!TextUtils.isEmpty(medicine.getLinchuang())) {
            text += "【临床应用】" + enter;
            text += medicine.getLinchuang() + enter2;
        }

        return text;
    }

    /**
     * A null type yields just the millisecond count; otherwise the type is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Returns true only when WeChat is installed and supports the API; otherwise it shows a short
     * toast and returns false.
     */
    private static boolean checkedWXApp(Context ctx, IWXAPI api) {
        boolean flag;
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            flag = true;
        } else {
            flag = false;
        }

        if (!flag) {
            Toast.makeText(ctx, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
}
