/*
 * Shows one medicine's detail web page and lets the user collect or uncollect it, open its
 * evaluations, or share it. The Medicine4 either arrives serialized in the intent (flag 0) or is
 * fetched by id through GetMedicineSubByIdTask, whose onSuccess then loads the page. Until
 * mMedicine is set, the bottom tabs ignore clicks. Both network tasks report back through the
 * SessionTask callbacks onSuccess and onFail, which update the shared isCollected flag and the
 * collect icon.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.CollectByTypeTask;
import com.belvetia.butler.bloodpressure.task.GetMedicineSubByIdTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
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

import java.util.HashMap;

import org.apache.thrift.TException;

public class DrugDetailsActivity extends BaseActivity implements SessionTask.Callback,View.OnClickListener {
	
	private RelativeLayout              allLayout;
	private GetMedicineSubByIdTask       getMedicineSubByIdTask;
	private Medicine4                    mMedicine;
	private WebView                      wvContent;//药品详情网页内容
	private WebSettings                  webSettings;//webView的设置对象
	private ImageButton                  backIb;
	private LinearLayout                 tab_bottom_1;
	private LinearLayout	             tab_bottom_2;
	private LinearLayout                 tab_bottom_3;
	private ImageView                    details_collect_iv;
	private boolean                      isShow=false;
	/**
	 * Local collection state that drives the collect icon and decides whether the collect tab
	 * sends a collect or a cancel request. It is seeded from the medicine's isCollected string and
	 * flipped only after the server answers with code 0000.
	 */
	private boolean                      isCollected=false;
	private CollectByTypeTask            collectByTypeTask;
	private ProgressDialog 				 pd = null;
	/**
	 * Share service that holds the media chosen in the share popup; performShare posts whatever
	 * was set on it last.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * 0 means the medicine came serialized in the intent; any other value means only its id came
	 * and the medicine is fetched.
	 */
	private int flag=0;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_details);
		DisplayUtil.initSystemBar(this);
		// Registers the WeChat handlers with the share SDK before any share can be posted.
		addWXPlatform();
		
		// This dialog stays up until the first page finishes loading; onPageFinished cancels it,
		// or onFail does when the medicine fetch fails.
		pd = new ProgressDialog(this);
	    pd.setMessage("正在加载中，请稍等……");
	    pd.show();
		allLayout=(RelativeLayout)findViewById(R.id.drug_details_layout);
		backIb=(ImageButton)findViewById(R.id.drug_details_back_ib);
		tab_bottom_1=(LinearLayout)findViewById(R.id.button_drug_detail_1);
		tab_bottom_2=(LinearLayout)findViewById(R.id.button_drug_detail_2);
		tab_bottom_3=(LinearLayout)findViewById(R.id.button_drug_detail_3);
		details_collect_iv=(ImageView)findViewById(R.id.details_collect_iv);
		backIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//两种方式获取mMedicine对象
		flag=getIntent().getIntExtra("flag", 0);
		// A missing "flag" extra defaults to 0, so the intent must then carry a "medicine" extra.
		// Its isCollected string "1" marks it collected; any other value marks it uncollected.
		if(flag==0){
			
			mMedicine=(Medicine4)getIntent().getSerializableExtra("medicine");
			
			if(mMedicine.getIsCollected().equals("1")){
				isCollected=true;
				details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_pressed);
			}
			else{
				isCollected=false;
				details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_normal);
			}
		}else{
			// Only the "id" extra is sent, as medicine_id. The WebView is not loaded here;
			// onSuccess loads it once the Medicine4 comes back.
			String id=getIntent().getStringExtra("id");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("medicine_id", id);
			getMedicineSubByIdTask = new GetMedicineSubByIdTask(this,
					"getMedicineById", map);
			getMedicineSubByIdTask.setCallback(this);
			getMedicineSubByIdTask.setShowProgressDialog(true);
			getMedicineSubByIdTask.execute();
		}
		
		
		wvContent = (WebView) findViewById(R.id.wv_content);
		
		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");//设置默认的编码
		// JavaScript is enabled for the detail page, and the app cache keeps loaded resources.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		
		//访问网页资源
		if(flag==0)
			wvContent.loadUrl(mMedicine.getUrl());
		
		//网页执行客户端的代码
		wvContent.setWebViewClient(new MyWebViewClient());
		
		// Tabs 1 and 2 are routed to this activity's onClick; tab 3 opens the share popup through
		// its own listener.
		tab_bottom_1.setOnClickListener(this);
		tab_bottom_2.setOnClickListener(this);	
		tab_bottom_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sharing needs the medicine's name, image and URL, so nothing happens until
				// mMedicine is set.
				if (mMedicine == null) return;
				SharePopup fp=new SharePopup(DrugDetailsActivity.this);
				if (!isShow) {
					fp.showPopup(allLayout);
					fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

						@Override
						public void obtainMessage(int msgWhat) {
							// Cases 0 and 1 both set the name as title and text, plus the image
							// URL and detail URL, on mController, then post through performShare.
							// Case 2 passes the same data as extras to ShareToCommunityActivity,
							// with the title built from the name, a space and the producers. Other
							// values are ignored.
							switch (msgWhat) {
							case 0://微信
								WeiXinShareContent weixinContent = new WeiXinShareContent();
								weixinContent.setTitle(mMedicine.getName());
								weixinContent.setShareContent(mMedicine.getName());
								weixinContent.setTargetUrl(mMedicine.getUrl());
								weixinContent.setShareImage(new UMImage(DrugDetailsActivity.this,mMedicine.getImg_url()));
								mController.setShareMedia(weixinContent);
								performShare(SHARE_MEDIA.WEIXIN);
								break;
							case 1://微信朋友圈
								
								CircleShareContent circleMedia = new CircleShareContent();
								circleMedia.setTitle(mMedicine.getName());
								circleMedia.setShareContent(mMedicine.getName());
								circleMedia.setShareImage(new UMImage(DrugDetailsActivity.this, mMedicine.getImg_url()));
								circleMedia.setTargetUrl(mMedicine.getUrl());
								mController.setShareMedia(circleMedia);
								performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
								break;
							case 2://分享到社区
								Intent i = new Intent(DrugDetailsActivity.this,ShareToCommunityActivity.class);
								i.putExtra("type", "2");
								i.putExtra("title", mMedicine.getName()+" "+mMedicine.getProducers());
								i.putExtra("icon_url", mMedicine.getImg_url());
								i.putExtra("link_url", mMedicine.getUrl());
								startActivity(i);
								break;
							default:
								break;
							}
						}
					});
				}else {
					fp.dismiss();
				}
			}
		});		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在Activity销毁的时候释放WebView资源
		wvContent.destroy();
	}
	
	 /**
     * 分享到指定平台并提示结果
	 * @param platform 分享平台
     */
	private void performShare(SHARE_MEDIA platform) {
		// Only result code 200 counts as success; every other code shows the failure toast.
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
		
			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = "";
				if (eCode == 200)
					showText = "分享成功";
				else
					showText = "分享失败";				
				Toast.makeText(DrugDetailsActivity.this, showText , Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Two handlers are registered with the same id and secret: one for chats, and one marked with
	 * setToCircle for Moments. These match the two SHARE_MEDIA targets used in the share popup.
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * Returns the current time in milliseconds as a string, prefixed with type when type is not
	 * null.
	 */
	private String buildTransaction(final String type) {
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		// On code 0000 the flag and icon toggle: a success while uncollected means the medicine
		// was just collected, otherwise it was just uncollected. Any other code leaves the state
		// unchanged and shows the failure toast.
		if(task instanceof CollectByTypeTask){
			CommonStruct cs = collectByTypeTask.getRequestStatusResult();
			if(cs.getCode().equals("0000")){
				if(!isCollected){
					isCollected=true;
					Toast.makeText(this, "药品收藏成功", Toast.LENGTH_SHORT).show();
					details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_pressed);
				}else{
					isCollected=false;
					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_normal);
				}
			}else{
				Toast.makeText(this, "药品收藏失败", Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof GetMedicineSubByIdTask){
			// Storing the fetched medicine also unblocks the tab handlers. Loading its page lets
			// onPageFinished close the loading dialog.
			mMedicine=getMedicineSubByIdTask.getMedicine4();
			wvContent.loadUrl(mMedicine.getUrl());
			if(mMedicine.getIsCollected().equals("1")){
				isCollected=true;
				details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_pressed);
			}
			else{
				isCollected=false;
				details_collect_iv.setBackgroundResource(R.drawable.details_collect_ib_normal);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The fetch failed, so no page will load and the dialog must be closed here. TException
		// and AException messages are shown for either task, so the per-task branches below are
		// reached only for other exception types.
		if (task instanceof GetMedicineSubByIdTask) pd.cancel();
		if (e instanceof TException) {			
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CollectByTypeTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {	
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if (task instanceof GetMedicineSubByIdTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {	
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tabs need the medicine's id and data, so they do nothing until mMedicine is set.
		if (mMedicine == null) return;
		switch (v.getId()) {
		case R.id.button_drug_detail_1:
			Intent intent=new Intent(DrugDetailsActivity.this,DrugEvalutionActivity.class);
			intent.putExtra("m", mMedicine);
			startActivity(intent);
			break;
		case R.id.button_drug_detail_2:
			HashMap<String, String> map =new HashMap<String, String>();
			map.put("data_id", mMedicine.getId()+"");
			map.put("type", "9");
			// Both branches reduce to the local flag: collect when isCollected is false, cancel
			// when it is true. isCollected already reflects any toggles made since the screen
			// opened.
			if(mMedicine.getIsCollected().equals("0")){
				if(!isCollected){
					collectByTypeTask=new CollectByTypeTask(this, "collectContent",map);
				}else{
					collectByTypeTask=new CollectByTypeTask(this, "cancelCollect",map);
				}
			}else{
				if(isCollected){
					collectByTypeTask=new CollectByTypeTask(this, "cancelCollect",map);
				}else{
					collectByTypeTask=new CollectByTypeTask(this, "collectContent",map);
				}				
			}
			// Only the latest task is kept in collectByTypeTask, and onSuccess reads its result
			// from that field.
			collectByTypeTask.setCallback(this);
			collectByTypeTask.setShowProgressDialog(true);
			collectByTypeTask.execute();
			break;
		default:
			break;
		}
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Returning false lets the WebView itself load links tapped inside the page, rather
			// than handing them to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs each time a page finishes, closing the dialog shown in onCreate.
			pd.cancel();
		}
	}

}
