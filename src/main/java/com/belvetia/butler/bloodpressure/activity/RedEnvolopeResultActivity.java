/*
 * Shows the money won from a red envelope and the people who received it, and lets the user share
 * its link to WeChat chats or moments through the Umeng social SDK. With "flag" 1 only an "id"
 * extra is given and OpenRedEnvolopeTask opens the envelope here; otherwise repList, money and url
 * arrive as extras. Either way those three fields are filled first and showResult then draws them.
 * Leaving through Back sets RESULT_OK for the caller.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.RedEnvolopeLvAdapter;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.task.OpenRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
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
import java.util.List;

/**
 * 红包结果页面：显示抢到的金额和领取红包的人，可以把红包链接分享到微信。
 * 从红包对话框进入时带着结果（repList、money、url）；从消息或推送进入时（flag为1）只带红包id，在这里拆红包。
 * 返回时给启动页面RESULT_OK。
 */
public class RedEnvolopeResultActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

	private LinearLayout all_layout;
	private Button back_btn;
	private Button share_btn;
	private TextView money_tv;
	private ListView red_people_lv;

	/**
	 * Filled either from the extras or from the opened envelope; showResult reads it along with
	 * money and url.
	 */
	private List<RedEnvolopePeople> repList;
	private String money;
	/** 分享链接 */
	private String url;
	private OpenRedEnvolopeTask openRedEnvolopeTask;
	// 分享内容控制器
	private UMSocialService mController;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_envolope_result);
		DisplayUtil.initSystemBar(this);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		money_tv = (TextView) findViewById(R.id.red_total_money_tv);
		red_people_lv = (ListView) findViewById(R.id.red_people_lv);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Registered before any share can start.
		addWXPlatform();

		// In this case the result is not known yet; the page stays empty until onSuccess fills it.
		if (getIntent().getIntExtra("flag", 0) == 1) {
			// 消息里只有红包id，拆开后显示结果
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "");
			// The envelope id from the "id" extra is sent as args_id.
			map.put("args_id", getIntent().getStringExtra("id"));
			openRedEnvolopeTask = new OpenRedEnvolopeTask(this, "openHongBao", map);
			openRedEnvolopeTask.setCallback(this);
			openRedEnvolopeTask.setShowProgressDialog(true);
			openRedEnvolopeTask.execute();
		} else {
			repList = (List<RedEnvolopePeople>) getIntent().getSerializableExtra("repList");
			money = getIntent().getStringExtra("money");
			url = getIntent().getStringExtra("url");
			showResult();
		}
	}

	/**
	 * 显示金额和领取的人，没有分享链接时不显示分享
	 */
	private void showResult() {
		// money is shown as given, followed by the yuan sign.
		money_tv.setText(money + "元");
		red_people_lv.setAdapter(new RedEnvolopeLvAdapter(this, repList));
		// Without a link there is nothing to share, so the button is removed from the layout.
		share_btn.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 添加微信平台
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// Two handlers with the same credentials: the first serves chat sharing, the second is
		// switched to moments by setToCircle.
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			onBackPressed();
		} else if (v == share_btn) {
			share();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super so the result is in place when the activity finishes; back_btn also
		// comes through here.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 分享红包链接到微信好友或朋友圈
	 */
	private void share() {
		final SharePopup fp = new SharePopup(this);
		// Leaves the two WeChat targets as the only choices acted on.
		fp.setShareToCommunityDisabled(); //屏蔽分享到社区
		fp.showPopup(all_layout);
		fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

			@Override
			public void obtainMessage(int flag) {
				// Both targets get the same title, text, link and launcher icon; only the content
				// class and platform differ, flag 0 for chats and 1 for moments.
				BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
				String content = "我在血压管家抢到了" + money + "元红包";
				if (flag == 0) {
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setTitle("血压管家红包");
					weixinContent.setShareContent(content);
					weixinContent.setTargetUrl(url);
					weixinContent.setShareImage(new UMImage(RedEnvolopeResultActivity.this, bd.getBitmap()));
					mController.setShareMedia(weixinContent);
					performShare(SHARE_MEDIA.WEIXIN);
				} else if (flag == 1) {
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setTitle("血压管家红包");
					circleMedia.setShareContent(content);
					circleMedia.setTargetUrl(url);
					circleMedia.setShareImage(new UMImage(RedEnvolopeResultActivity.this, bd.getBitmap()));
					mController.setShareMedia(circleMedia);
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				// Dismissed for every flag, including one that shares nothing.
				fp.dismiss();
			}
		});
	}

	/**
	 * 执行分享
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// eCode 200 is reported as success, any other code as failure.
				Toast.makeText(RedEnvolopeResultActivity.this, eCode == 200 ? "分享成功" : "分享失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OpenRedEnvolopeTask) {
			// Code "0000" takes the people list, the "value" entry as money and the "url" entry
			// from the reply; any other code shows the server message and leaves the page empty.
			if (openRedEnvolopeTask.getCommonStruct().getCode().equals("0000")) {
				repList = openRedEnvolopeTask.getRedList();
				money = openRedEnvolopeTask.getCommonStruct().getCommonMap().get("value");
				url = openRedEnvolopeTask.getCommonStruct().getCommonMap().get("url");
				showResult();
			} else {
				Toast.makeText(this, openRedEnvolopeTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Expired sessions get their own message and a missing login opens the login dialog; other
		// failures show the exception message.
		if (e instanceof SessionExpiredException) {
			Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
		} else if (e instanceof UserNotLoginException) {
			userLoginDialog();
		} else {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
