/*
 * Shows one health-knowledge article in a WebView, with controls for text size, collecting the
 * article and sharing it. With flag 0 the article arrives as a serialized extra and initViews runs
 * at once. With flag 1 only an id arrives, GetSingleHealthKnowledgeTask fetches the article, and
 * initViews runs later from onSuccess. The activity is the callback for every task it starts, and
 * onSuccess and onFail dispatch on the task's type. hk.isCollected decides both the collect
 * button's background and whether a tap starts the collect or the cancel task. A successful share
 * through mController starts AddPointsForShareTask.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.AddPointsForShareTask;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetSingleHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.Share2CommunityTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.SharePopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Lint suppression for the JavaScript setting that initViews turns on for the article page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HealthKnowledgeDetailsActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

	private ImageButton back_ib;
	private HealthKnowledge hk;
	/**
	 * Empty until hk is known; set from hk.link_url just before initViews loads it.
	 */
	private String url = "";
	private WebView wvContent;
	private WebSettings webSettings;
	private LinearLayout font_size_layout, font_layout, share_layout,
			collect_layout, all_layout;
	private RadioGroup font_tab_rg;
	private TextView collect_ib_tv;
	private ProgressBar pb_webview;

	private GetSingleHealthKnowledgeTask getSingleHealthKnowledgeTask;
	private CommonTask collectTask;
	private CommonTwoTask cancleCollectTask;
	private Share2CommunityTask share2CommunityTask;
	private AddPointsForShareTask addPointsForShareTask;

	/**
	 * Read from the "flag" extra in onCreate: 0 means the article was passed whole, 1 means it
	 * must be fetched by id.
	 */
	private int flag = 0;

	/**
	 * Keeps link navigation inside this WebView and shows pb_webview only between page start and
	 * page finish.
	 */
	class MyWebViewClint extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pb_webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pb_webview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health_knowledge_details);
		DisplayUtil.initSystemBar(this);
		addWXPlatform();
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 0) {
			// initViews reads hk.isCollected and hk.link_url right away, so this extra must hold a
			// complete HealthKnowledge.
			hk = (HealthKnowledge) getIntent().getSerializableExtra("hk");
			url = hk.link_url;
			initViews();
		} else if (flag == 1) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The "id" extra is sent to the server as data_id; the reply fills hk in onSuccess.
			map.put("data_id", getIntent().getStringExtra("id"));
			getSingleHealthKnowledgeTask = new GetSingleHealthKnowledgeTask(
					this, "getHealthKnowledgeById", map);
			getSingleHealthKnowledgeTask.setCallback(this);
			getSingleHealthKnowledgeTask.setShowProgressDialog(true);
			// The task runs asynchronously, so no view is looked up or wired until onSuccess calls
			// initViews.
			getSingleHealthKnowledgeTask.execute();
		}
	}

	/**
	 * Registers two Weixin handlers with the same credentials, a plain one and one switched to
	 * circle mode, so both SHARE_MEDIA.WEIXIN and SHARE_MEDIA.WEIXIN_CIRCLE in performShare have a
	 * handler.
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// add WXSceneSession
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// add WXSceneTimeLine
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initViews() {
		pb_webview = (ProgressBar) findViewById(R.id.pb_webview);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(this);
		// 通过WebView在该Activity中打开链接
		wvContent = (WebView) findViewById(R.id.wv_content);
		// 通过WebSettings设置WebView的一些属性
		webSettings = wvContent.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置WebView的默认字符集编码为
														// UTF-8
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// 通过WebView向自身加载url
		wvContent.loadUrl(url);
		wvContent.setWebViewClient(new MyWebViewClint());
		wvContent.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100 and drives the bar that MyWebViewClint shows and
				// hides.
				pb_webview.setProgress(newProgress);
			}

		});

		collect_ib_tv = (TextView) findViewById(R.id.collect_ib_tv);
		// Only "0" counts as not collected; any other value shows the pressed background, and
		// onClick makes the same choice.
		if (hk.isCollected.equals("0")) {
			collect_ib_tv.setBackgroundResource(R.drawable.collect_ib_selector);
		} else {
			collect_ib_tv.setBackgroundResource(R.drawable.collect_ib_pressed);
		}

		collect_layout = (LinearLayout) findViewById(R.id.collect_layout);
		collect_layout.setOnClickListener(this);

		font_tab_rg = (RadioGroup) findViewById(R.id.font_tab_rg);
		font_tab_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each radio button maps to one of four WebSettings text sizes, which the
						// loaded page picks up straight away; other ids change nothing.
						switch (checkedId) {
						case R.id.font_small_rb:
							webSettings.setTextSize(WebSettings.TextSize.SMALLER);
							break;
						case R.id.font_normal_rb:
							webSettings.setTextSize(WebSettings.TextSize.NORMAL);
							break;
						case R.id.font_big_rb:
							webSettings.setTextSize(WebSettings.TextSize.LARGER);
							break;
						case R.id.font_bigger_rb:
							webSettings.setTextSize(WebSettings.TextSize.LARGEST);
							break;
						default:
							break;
						}
					}
				});

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		font_layout = (LinearLayout) findViewById(R.id.font_layout);
		font_size_layout = (LinearLayout) findViewById(R.id.font_size_layout);
		font_size_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.font_size_layout: {
			// isShown also returns false when an ancestor is hidden, so in that case a tap makes
			// the panel visible.
			if (font_layout.isShown()) {
				font_layout.setVisibility(View.GONE);
			} else {
				font_layout.setVisibility(View.VISIBLE);
			}
			break;
		}

		case R.id.collect_layout:
			// Only sends the request; hk.isCollected, the background and the global flag change in
			// onSuccess, and only when the reply code is "0000".
			if (hk.isCollected.equals("0")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("data_id", hk.data_id);
				map.put("type", hk.type);
				collectTask = new CommonTask(this, "collectContent", map);
				collectTask.setCallback(this);
				collectTask.setShowProgressDialog(true);
				collectTask.execute();
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("data_id", hk.data_id);
				map.put("type", hk.type);
				cancleCollectTask = new CommonTwoTask(this, "cancelCollect", map);
				cancleCollectTask.setCallback(this);
				cancleCollectTask.setShowProgressDialog(true);
				cancleCollectTask.execute();
			}

			break;

		case R.id.share_layout:
			// The popup is anchored to the root layout, and the listener receives 0 for a Weixin
			// chat, 1 for the circle, and 2 for the in-app community.
			SharePopup popup = new SharePopup(this);
			popup.showPopup(all_layout);
			popup.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

				@Override
				public void obtainMessage(int flag) {
					// This flag is the popup's choice and shadows the activity's flag field.
					switch (flag) {
					case 0:
						WeiXinShareContent weixinContent = new WeiXinShareContent();
						weixinContent.setTitle(hk.title);
						weixinContent.setShareContent(hk.title);
						weixinContent.setTargetUrl(hk.share_url);
						weixinContent.setShareImage(new UMImage(
								HealthKnowledgeDetailsActivity.this,
								hk.small_image));
						// mController holds one share media at a time, so it is set just before
						// performShare posts it.
						mController.setShareMedia(weixinContent);
						performShare(SHARE_MEDIA.WEIXIN);
						break;

					case 1:
						CircleShareContent circleMedia = new CircleShareContent();
						circleMedia.setTitle(hk.title);
						circleMedia.setShareContent(hk.title);
						circleMedia.setShareImage(new UMImage(
								HealthKnowledgeDetailsActivity.this,
								hk.small_image));
						circleMedia.setTargetUrl(hk.share_url);
						mController.setShareMedia(circleMedia);
						performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
						break;
					case 2:
						// Community sharing opens a separate screen with type "1" and the
						// article's title, icon and link; no share points are requested here.
						Intent intent = new Intent(
								HealthKnowledgeDetailsActivity.this,
								ShareToCommunityActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("title", hk.title);
						intent.putExtra("icon_url", hk.small_image);
						intent.putExtra("link_url", hk.link_url);
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			});
			break;

		}
	}

	/**
	 * Built when the instance is constructed, so it exists before onCreate and before any share.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Posts the media last set on mController to the given platform and reports the result in a
	 * toast.
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {

				// Starts as the platform name but is always replaced, since both branches below
				// assign showText.
				String showText = platform.toString();
				// Only code 200 counts as success. It triggers a points request with no parameters
				// and no progress dialog, whose result also comes back to onSuccess and onFail.
				if (eCode == 200) {
					showText = "分享成功";
					HashMap<String, String> hm = new HashMap<String, String>();
					addPointsForShareTask = new AddPointsForShareTask(
							HealthKnowledgeDetailsActivity.this,
							"addPointsForShare", hm);
					addPointsForShareTask
							.setCallback(HealthKnowledgeDetailsActivity.this);
					addPointsForShareTask.setShowProgressDialog(false);
					addPointsForShareTask.execute();

				} else {
					showText = "分享失败";
				}
				Toast.makeText(HealthKnowledgeDetailsActivity.this, showText,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Dispatches on the task's type and then reads the result from the field holding the task
		// of that type.
		if (task instanceof CommonTask) {
			if (collectTask.getCommonStruct().getCode()
					.equals("0000")) {
				Toast.makeText(this, R.string.collect_success_string,
						Toast.LENGTH_SHORT).show();
				// A global "key_hk_is_collect" flag records the latest collect change, so other
				// screens can read it.
				GlobalValueManager.getInstance(this).setBoolean(this,
						"key_hk_is_collect", true);
				hk.isCollected = "1";
				collect_ib_tv
						.setBackgroundResource(R.drawable.collect_ib_pressed);
			}
		} else if (task instanceof CommonTwoTask) {

			if (cancleCollectTask.getCommonStruct().getCode()
					.equals("0000")) {
				Toast.makeText(this, R.string.cancle_collect_success_string,
						Toast.LENGTH_SHORT).show();
				hk.isCollected = "0";
				GlobalValueManager.getInstance(this).setBoolean(this,
						"key_hk_is_collect", false);
				collect_ib_tv
						.setBackgroundResource(R.drawable.collect_ib_selector);
			}

		} else if (task instanceof GetSingleHealthKnowledgeTask) {
			if (getSingleHealthKnowledgeTask.getCommonStruct().getCode()
					.equals("0000")) {
				// The fetched article replaces hk, and initViews now does the setup that onCreate
				// skipped for flag 1.
				hk = getSingleHealthKnowledgeTask.getHealthKnowledge();
				url = hk.link_url;
				initViews();
			} else {
				// A reply code other than "0000" shows the server's message, and the views stay
				// uninitialized.
				Toast.makeText(this,
						getSingleHealthKnowledgeTask.getCommonStruct()
								.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException show their message whatever the task. Otherwise, each task
		// type shows the session-expired text, opens the login dialog for a user who is not logged
		// in, or shows the exception's message.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof GetSingleHealthKnowledgeTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
