/*
 * Shows the web page passed in the launching intent's "url" extra inside a WebView and lets the
 * user share it to WeChat, either to a chat or to the timeline, or to the in-app community. The
 * WebView client keeps the share button hidden until a page finishes loading. It then splits the
 * page title into the title and description that addShareTo puts into the WeChat message. share
 * opens a popup whose option flag picks the target: WeChat targets first pass checkedWXApp, and
 * the community target starts a ShareToCommunityTask that reports back through onSuccess or
 * onFail.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.ShareToCommunityTask;
import com.belvetia.butler.bloodpressure.view.SharePopup;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

@SuppressLint("JavascriptInterface")
public class HuoDongActivity extends BaseActivity implements SessionTask.Callback {

	private WebSettings webSettings;
	private WebView wvContent;
	/**
	 * Holds the launching address; shareToCommunity takes its id from here, while WeChat sharing
	 * uses the WebView's current address instead.
	 */
	private String url = "";
	/**
	 * Set in onPageFinished and null before the first page finishes; the share button stays hidden
	 * until then.
	 */
	private String title;
	private String description;
	private ShareToCommunityTask mCommunityTask;
	private IWXAPI api;

	// 加载时进度条
	private ProgressBar pb_loading;
	// 顶部标题
	private TextView tv_title;
	private Handler mHandler = new Handler();
	// 分享按钮
	private ImageButton share_ib;
	// 标记分享选择页是否已显示
	private boolean isShow;
	private LinearLayout allLayout;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_layout);
		allLayout = (LinearLayout) findViewById(R.id.all_layout);// 所有内容的布局
		mContext = getApplicationContext();
		url = getIntent().getStringExtra("url");

		System.out.println(url);
		initViews();

		// Creates the WeChat API handle and registers the app id, so that later sendReq and
		// install checks can reach WeChat.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	protected void initViews() {
		share_ib = (ImageButton) findViewById(R.id.share_ib);
		// Hidden until onPageFinished has parsed a title, so sharing cannot start with an empty
		// title.
		share_ib.setVisibility(View.GONE);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);

		wvContent = (WebView) findViewById(R.id.wv_content);
		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		wvContent.loadUrl(url);
		wvContent.setWebViewClient(new MyWebViewClint());

	}

	/**
	 * 点击分享
	 * 
	 * @param view
	 */
	public void share(View view) {

		// A new popup is built on every tap.
		SharePopup fp = new SharePopup(this);
		fp.setShareToCommunityEnabled();
		if (!isShow) {
			fp.showPopup(allLayout);

			fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

				@Override
				public void obtainMessage(int flag) {

					// Flag 0 sends to a WeChat chat, 1 to the WeChat timeline, 2 to the community;
					// any other value does nothing.
					switch (flag) {
					case 0:

						boolean bo = checkedWXApp(HuoDongActivity.this, api);
						if (bo) {
							// Uses the page now shown, which differs from the launching url once
							// the user has followed links.
							addShareTo(wvContent.getUrl(), false);
						}
						break;
					case 1:

						boolean isPyq = checkedWXApp(HuoDongActivity.this, api);
						if (isPyq) {
							addShareTo(wvContent.getUrl(), true);

						}
						break;

					case 2:

						shareToCommunity();
						break;

					}
				}

			});

		} else {
			fp.dismiss();
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param url
	 *            链接地址
	 * @param isPyq
	 *            是否是朋友圈 true--微信朋友圈 ，false-发送给微信联系人
	 */
	private void addShareTo(String url, boolean isPyq) {

		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// The launcher icon is decoded and converted to bytes to serve as the message thumbnail.
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with a unique string, so a response can be matched to it.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isPyq ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// For example, type "webpage" at time 1234 ms gives "webpage1234"; a null type gives just
		// "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns true only when WeChat is installed and supports the API; otherwise shows a toast and
	 * returns false, so callers need no message of their own.
	 */
	private static boolean checkedWXApp(Context context, IWXAPI api) {
		boolean result = false;
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			result = true;
		}

		if (!result) {
			Toast.makeText(context, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
		}

		return result;
	}

	class MyWebViewClint extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load clicked links itself, so navigation stays in
			// this view and builds the history used by onKeyDown.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Shown at the start of every page load, including links followed inside the view.
			pb_loading.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			String titlestr = wvContent.getTitle();

			boolean flag = true;

			// With a null title the progress bar stays visible and the share button stays hidden.
			if (flag && titlestr != null) {

				// 页面标题格式为 “标题|描述”
				String strs[] = titlestr.split("\\|");
				// For example, "Walk|Earn points" gives title "Walk" and description "Earn
				// points"; "Walk" alone gives an empty description; "a|b|c" keeps only "a" and
				// "b".
				title = strs[0];
				if (strs.length > 1) {
					description = strs[1];
				} else {
					description = "";
				}
				tv_title.setText(title);
				pb_loading.setVisibility(View.GONE);
				share_ib.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void finish(View view) {
		// Closes the activity at once, without walking the WebView history as the back key does.
		this.finish();
	}

	/**
	 * 分享到社区
	 */
	private void shareToCommunity() {

		// Uses the text between the first and second "=". For example, "...?id=42" gives "42". A
		// url without text after a "=" shows a failure toast instead.
		String[] strs = url.split("=");
		if (strs.length < 2) {
			Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The extracted text is passed as the id to share, together with the fixed type "hongbao".
		mCommunityTask = new ShareToCommunityTask(this, strs[1], "hongbao");
		mCommunityTask.setProgressDialogCancle(true);
		mCommunityTask.setShowProgressDialog(true);
		mCommunityTask.setCallback(this);
		mCommunityTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof ShareToCommunityTask) {
			String resultCode = (String) ((ShareToCommunityTask) task)
					.getResultMap().get("result");

			// The server's "result" value must equal "ok" for the share to count as successful.
			if (resultCode.equals("ok")) {
				Toast.makeText(mContext, "成功分享到社区", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onFail(SessionTask task, Exception exception) {
		if (task instanceof ShareToCommunityTask) {
			Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击返回键页面返回到上一页而不是关掉了整个页面
		// While the WebView has history, back goes to the previous page and the key is consumed;
		// only with no history does the activity close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {
			wvContent.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
