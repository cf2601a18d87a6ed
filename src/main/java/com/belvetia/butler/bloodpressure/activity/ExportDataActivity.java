/*
 * Shows the blood-pressure data for a date range passed in the launching intent and requests from
 * the server a link to an export of that data, which the user can then copy, open in a browser or
 * share. onCreate registers the WeChat handlers with the social service, shows the range, and
 * starts the export request. onSuccess stores the returned data_url in the url field, which every
 * button in onClick reads. Until that request succeeds, url is null, and the open button does
 * nothing in that state.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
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

@SuppressLint("NewApi")
public class ExportDataActivity extends BaseActivity implements View.OnClickListener,
		SessionTask.Callback {

	private ImageButton back_ib;
	private TextView date_show_tv;
	private Button copy_btn, open_btn;
	private ImageButton share_to_community, share_weixin_friend_btn,
			share_weixin_friend_circle_btn;

	private CommonTwoTask exportDataTask;

	private String startTime, endTime;
	private String url;

	/**
	 * One service instance, keyed "com.umeng.share", is shared by both WeChat buttons. Each button
	 * first sets its content with setShareMedia, and performShare then posts whatever content was
	 * set last.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_data);
		DisplayUtil.initSystemBar(this);

		// 添加微信平台
		addWXPlatform();

		// The same two extras are used twice below: getYMDHZTime formats them for display, and
		// getStringToDate converts them into the request's begin_time and end_time values.
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");

		// 返回按钮
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		// 日期显示
		date_show_tv = (TextView) findViewById(R.id.date_show_tv);
		date_show_tv.setText(AESUtil.getYMDHZTime(startTime, 0) + "至"
				+ AESUtil.getYMDHZTime(endTime, 0));

		// 请求数据
		HashMap<String, String> map = new HashMap<>();
		// The map only holds strings, so each converted time is turned into text by appending an
		// empty string.
		map.put("begin_time", AESUtil.getStringToDate(startTime) + "");
		map.put("end_time", AESUtil.getStringToDate(endTime) + "");
		exportDataTask = new CommonTwoTask(this, "exportBloodPressData", map);
		exportDataTask.setCallback(this);
		// A progress dialog stays up while the request runs, so the buttons are not used before
		// the link arrives.
		exportDataTask.setShowProgressDialog(true);
		exportDataTask.execute();

		// 复制按钮
		copy_btn = (Button) findViewById(R.id.copy_btn);
		copy_btn.setOnClickListener(this);

		// 打开按钮
		open_btn = (Button) findViewById(R.id.open_btn);
		open_btn.setOnClickListener(this);

		// 分享朋友
		share_weixin_friend_btn = (ImageButton) findViewById(R.id.share_weixin_friend_btn);
		share_weixin_friend_btn.setOnClickListener(this);

		// 分享朋友圈
		share_weixin_friend_circle_btn = (ImageButton) findViewById(R.id.share_weixin_friend_circle_btn);
		share_weixin_friend_circle_btn.setOnClickListener(this);

		// 分享到社区
		share_to_community = (ImageButton) findViewById(R.id.share_to_community);
		share_to_community.setOnClickListener(this);
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.copy_btn:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(ClipData.newPlainText("血压列表链接", url));
			Toast.makeText(this, "链接复制成功，请到浏览器中打开", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.open_btn:
			// url stays null until onSuccess runs, and in that case the break opens no browser.
			if (url == null) {
				break;
			}
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(it);
			break;
		case R.id.share_weixin_friend_btn:
			// 设置分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setTitle("血压数据");
			weixinContent.setShareContent("血压列表数据");
			weixinContent.setTargetUrl(url);
			// The launcher icon becomes the share thumbnail. The cast expects that resource to
			// load as a BitmapDrawable.
			BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.ic_launcher);
			weixinContent.setShareImage(new UMImage(this, bd1.getBitmap()));
			mController.setShareMedia(weixinContent);
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_weixin_friend_circle_btn:
			// 设置分享内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle("血压数据");
			circleMedia.setShareContent("血压列表数据");
			BitmapDrawable bd2 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.ic_launcher);
			circleMedia.setShareImage(new UMImage(this, bd2.getBitmap()));
			circleMedia.setTargetUrl(url);
			mController.setShareMedia(circleMedia);
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_to_community:
			// 分享到社区
			Intent intent = new Intent(ExportDataActivity.this,
					ShareToCommunityActivity.class);
			// ShareToCommunityActivity receives type "3", a fixed title, an empty icon_url and the
			// export link as link_url.
			intent.putExtra("type", "3");
			intent.putExtra("title", "血压管家健康数据图表");
			intent.putExtra("icon_url", "");
			intent.putExtra("link_url", url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the content last given to setShareMedia to the given platform. The listener replaces
	 * the platform name in showText with a success message when eCode is 200 and with a failure
	 * message for any other code, then toasts it.
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				if (eCode == 200) {
					showText = "分享成功";
				} else {
					showText = "分享失败";
				}
				Toast.makeText(ExportDataActivity.this, showText,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Only the export task reports to this callback. Its result map supplies data_url, which
		// every later click uses.
		if (task instanceof CommonTwoTask) {
			url = exportDataTask.getCommonStruct().getCommonMap()
					.get("data_url");
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
	}
}
