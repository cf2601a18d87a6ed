/*
 * Invitation screen that shares an app download link to WeChat chat or Moments through the Umeng
 * social SDK. An instance initializer sets the link and the share controller, onCreate registers
 * the two WeChat handlers and then builds the views, and the invite button opens a SharePopup. The
 * choice made in the popup builds the matching share content, puts it on the controller and posts
 * it. The share text is invite_description with each '#' replaced by the first stored user's
 * invite code. The two SessionTask callbacks are empty.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.SharePopup;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享页面
 * 
 *
 */
public class InviteActivity extends BaseActivity implements SessionTask.Callback{
	
	/** The i wxapi. */
	private IWXAPI api;
	
	/** The allLayout. */
	private LinearLayout allLayout;
	/**
	 * The m context
	 */
	private Context mContext;
	/** The isShow. */
	private boolean isShow = false;
	// 分享内容控制器
	/** The m controller. */
	private UMSocialService mController ;
	
	/** The url. */
	private String url;
	/** The bt_invite. */
	private Button bt_invite;
	/**
	 * 分享APP的下载链接
	 */
	
	
	{
		// This block runs when the object is built, so the link and the controller exist before
		// onCreate or any share runs.
		url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.belvetia.BloodPressure&g_f=991653";
    	mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share");
	}
	/** (non-Javadoc)
	 * @see com.belvetia.butler.bloodpressure.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_layout);
		DisplayUtil.initSystemBar(this);
		// Both WeChat platforms are registered here, before the views and the invite button exist.
		addWXPlatform();
		mContext = getApplicationContext();
		initViews();
	}
	
	/**
	 * 添加微信平台
	 */
	private void addWXPlatform() {
		// 添加微信平台
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		// The second handler is built from the same credentials and set to Moments, while the
		// first one covers chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * Inits the views.
	 */
	private void initViews(){
		allLayout = (LinearLayout) findViewById(R.id.invite_layout);
		bt_invite = (Button) findViewById(R.id.bt_invite);
		// The button only opens the popup; sharing starts when an item in the popup is chosen.
		bt_invite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				share();
			}
			
		});
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Finish.
	 *
	 * @param view the view
	 */
	public void finish(View view){
		finish();
	}

	/** (non-Javadoc)
	 * @see com.belvetia.butler.bloodpressure.task.SessionTask.Callback#onSuccess(com.belvetia.butler.bloodpressure.task.SessionTask)
	 */
	@Override
	public void onSuccess(SessionTask task) {
		
	}

	/** (non-Javadoc)
	 * @see com.belvetia.butler.bloodpressure.task.SessionTask.Callback#onFail(com.belvetia.butler.bloodpressure.task.SessionTask, java.lang.Exception)
	 */
	@Override
	public void onFail(SessionTask task, Exception e) {
		
	}
	
	/**
	 * Share.
	 */
	public void share() {
		// 创建popwindow
		final SharePopup fp = new SharePopup(this);
		fp.setShareToCommunityDisabled(); //屏蔽分享到社区
		if (!isShow) {
			fp.showPopup(allLayout);
			// Flag 0 shares to WeChat chat and flag 1 to Moments; any other flag does nothing.
			fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

				@Override
				public void obtainMessage(int flag) {
					switch (flag) {
					case 0:
						
			    		//设置分享内容
			    		WeiXinShareContent weixinContent = new WeiXinShareContent();
			    		weixinContent.setTitle(getResources().getString(R.string.invite_title));
			    		// replaceAll reads '#' as a regex that matches itself and reads the code
			    		// as a replacement string, where '$' or '\' have special meaning; with the
			    		// text "Use code #" and the code 12AB, the result is "Use code 12AB".
			    		// get(0) needs at least one stored user.
			    		weixinContent.setShareContent(getString(R.string.invite_description).replaceAll("#",GlobalValueManager.getInstance(InviteActivity.this).getUserInfoList().get(0).invite_code));
			    		weixinContent.setTargetUrl(url);
			    		//设置分享图片
			    		BitmapDrawable bd1 = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_launcher);
			    		weixinContent.setShareImage(new UMImage(InviteActivity.this, bd1.getBitmap()));
			    		mController.setShareMedia(weixinContent);
			    		// 发送至微信
			    		performShare(SHARE_MEDIA.WEIXIN);

						break;
					case 1:

			    		//设置分享内容
			    		CircleShareContent circleMedia = new CircleShareContent();
			    		circleMedia.setTitle(getResources().getString(R.string.invite_title));
			    		// Moments content is built the same way as chat content but as
			    		// CircleShareContent, and it is posted to WEIXIN_CIRCLE.
			    		circleMedia.setShareContent(getString(R.string.invite_description).replaceAll("#",GlobalValueManager.getInstance(InviteActivity.this).getUserInfoList().get(0).invite_code));
			    		//设置分享图片
			    		BitmapDrawable bd2 = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_launcher);
				    	circleMedia.setShareImage(new UMImage(InviteActivity.this, bd2.getBitmap()));
			    		circleMedia.setTargetUrl(url);
			    		mController.setShareMedia(circleMedia);
			    		// 发送至微信朋友圈
			    		performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			    		
						break;
					}
				}
			});
		} else {
			fp.dismiss();
		}
	}
	// ==============================执行分享================================
		/**
		 * 执行分享
		 * 
		 * @param platform
		 *            平台类型对象
		 */
		private void performShare(SHARE_MEDIA platform) {
			// Both share choices post through the one controller, using whatever content was set
			// on it just before.
			mController.postShare(InviteActivity.this, platform,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {

							platform.toString();
							String showText;
							// Only eCode 200 counts as success; any other code shows the failure
							// toast.
							if (eCode == 200) {
								showText = "分享成功";
							} else {
								showText = "分享失败";
							}
							Toast.makeText(InviteActivity.this, showText,
									Toast.LENGTH_SHORT).show();
						}

					});
		}

}
