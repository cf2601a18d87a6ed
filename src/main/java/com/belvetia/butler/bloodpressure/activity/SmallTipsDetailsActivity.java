/*
 * Shows one tip's title, content, date and large image, taken either from a Tips object in the
 * "tips" extra or, when a nonzero "tipid" extra is given, fetched through GetTipByIdTask. The
 * favourite toggle runs TipCollectTask or TipCollectCancleTask, and every task reports back
 * through SessionTask.Callback, where onSuccess and onFail branch on the task type. The share
 * button opens SharePopup, which sends the tip's share URL to WeChat as a chat or timeline webpage
 * message and also starts AddJiFenTask. The isCollected field carries the favourite state between
 * setTipsShow, the click handler and onSuccess.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Tips;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.butler.bloodpressure.task.AddJiFenTask;
import com.belvetia.butler.bloodpressure.task.GetTipByIdTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.TipCollectCancleTask;
import com.belvetia.butler.bloodpressure.task.TipCollectTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.SharePopup;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import org.apache.thrift.TException;

/**
 * @描述 小贴士具体内容界面。
 * 
 */
public class SmallTipsDetailsActivity extends BaseActivity implements SessionTask.Callback {

	/**
	 * Comes from the intent extra or, once GetTipByIdTask succeeds, from getTipByIdTask.getmTip();
	 * display, favouriting and sharing all read it.
	 */
	private Tips tips;//小贴士
	private TextView titleTv;//标题
	private TextView contentTv;//内容
	private TextView dateTv;//时间
	private ImageButton collectIb;//收藏 
	private ImageButton shareIb;//分享
	private ImageButton backIb;//返回
	private ImageView iv;//图片
	private boolean isShow=false;

	private LinearLayout allLayout;
	private AddJiFenTask addJiFenTask;//分享后加积分
	private GetTipByIdTask getTipByIdTask;//通过小贴士ID获取小贴士
	private TipCollectTask tipCollectTask;//收藏小贴士
	private TipCollectCancleTask tipCollectCancleTask;//取消收藏小贴士
	/**
	 * 0 means not favourited and any other value means favourited; it is copied from the tip in
	 * setTipsShow and set to 1 or 0 when a collect or cancel task succeeds.
	 */
	private int isCollected;//是否收藏

	private IWXAPI api;//分享到微信
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_tips_details);

		allLayout=(LinearLayout) findViewById(R.id.small_tips_details_layout);
		titleTv = (TextView) findViewById(R.id.tips_title_tv);
		contentTv = (TextView) findViewById(R.id.tips_content_tv);
		dateTv = (TextView) findViewById(R.id.tips_date_tv);
		iv=(ImageView) findViewById(R.id.tips_iv);//图片
		collectIb = (ImageButton) findViewById(R.id.tips_details_collect_ib);//收藏
		
		Intent intent=getIntent();//获取信息
		tips=(Tips) intent.getSerializableExtra("tips");//获取小贴士
		int tipid=intent.getIntExtra("tipid", 0);//获取小贴士ID
		
		// A nonzero id takes priority: the views stay empty until the fetch succeeds and onSuccess
		// calls setTipsShow. With id 0 the serialized tip is shown at once.
		if(tipid!=0){
			getTipByIdTask=new GetTipByIdTask(this,tipid);//根据ID获取小贴士详细资料
			getTipByIdTask.setCallback(this);
			getTipByIdTask.setShowProgressDialog(true);//打开LOADING动画
			getTipByIdTask.execute();
		}else{
			setTipsShow();//显示TIPS
		}

		backIb = (ImageButton) findViewById(R.id.tips_details_back_ib);//返回按钮
		backIb.setOnClickListener(new View.OnClickListener() {//设置事件监听
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareIb = (ImageButton) findViewById(R.id.tips_details_share_ib);//分享按钮
		shareIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SharePopup fp = new SharePopup(SmallTipsDetailsActivity.this);
				if (!isShow) {
					fp.showPopup(allLayout);
					fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

						@Override
						public void obtainMessage(int flag) {
							// Flag 0 shares to a WeChat chat and flag 1 to the timeline; both
							// first require checkedWXApp to pass.
							switch(flag){
							case 0:
								if(checkedWXApp(SmallTipsDetailsActivity.this, api)){
									addShareTo(tips.getShare_url(), false);//微信分享
								}
								break;
							case 1:
								if(checkedWXApp(SmallTipsDetailsActivity.this, api)){
									addShareTo(tips.getShare_url(), true);
								}
								break;
							}
						}
					});
				} else {
					fp.dismiss();
				}
			}
		});

		collectIb.setOnClickListener(new View.OnClickListener() {//收藏事件

			@Override
			public void onClick(View v) {
				// The toggle direction comes from the isCollected field, taken from the tip and
				// updated in onSuccess.
				if(isCollected==0){//若未收藏
					//收藏小贴士
					tipCollectTask=new TipCollectTask(SmallTipsDetailsActivity.this, tips.getId());
					tipCollectTask.setCallback(SmallTipsDetailsActivity.this);
					tipCollectTask.setShowProgressDialog(true);
					tipCollectTask.execute();
				}else {
					//取消收藏小贴士
					tipCollectCancleTask=new TipCollectCancleTask(SmallTipsDetailsActivity.this, tips.getId(), tType.tips);//取消收藏小贴士
					tipCollectCancleTask.setCallback(SmallTipsDetailsActivity.this);
					tipCollectCancleTask.setShowProgressDialog(true);
					tipCollectCancleTask.execute();
				}
			}
		});

		/**初始化WXAPI*/
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// api is created on the line above, after the click listeners are set; they read it only
		// when clicked, once onCreate has returned.
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 分享后添加积分
	 */
	private void addJiFen(){
		// Runs without a dialog; its result also comes back through onSuccess and onFail, which
		// have no branch of their own for it.
		addJiFenTask = new AddJiFenTask(this, 0);
		addJiFenTask.setCallback(SmallTipsDetailsActivity.this);
		addJiFenTask.setShowProgressDialog(false);
		addJiFenTask.execute();
	}

	/**设置小贴士内容*/
	private void setTipsShow(){
		// Reached from onCreate or after GetTipByIdTask succeeds, so tips must be non-null by
		// then.
		titleTv.setText(tips.getTitle());
		contentTv.setText(tips.getContent());
		dateTv.setText(AESUtil.getDateToStrings(tips.getTime_n()));
		isCollected = tips.getIsCollected();//是否收藏
		// Only the favourited look is set here; after a successful cancel the screen closes
		// instead of restoring the button.
		if(isCollected!=0){
			collectIb.setBackgroundResource(R.drawable.collect_ib_pressed);//设置收藏按钮背景
		}
		LoadImageUtil.displayImage(tips.getImage_big(), iv, this, R.drawable.bkg_image_loading);
	}

	/*---------------------------------------小贴士收藏或取消收藏或获取------------------------------*/

	@Override
	public void onSuccess(SessionTask task) {
		// One callback serves the collect, cancel, fetch and points tasks, so the branch is chosen
		// by task type.
		if(task instanceof TipCollectTask){//收藏成功
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			isCollected=1;
			collectIb.setBackgroundResource(R.drawable.collect_ib_pressed);//设置收藏按钮背景
		}else if(task instanceof TipCollectCancleTask){//取消收藏
			Toast.makeText(this, "收藏已取消", Toast.LENGTH_SHORT).show();
			isCollected=0;
			// A successful cancel closes the screen rather than updating the button.
			finish();//结束页面
		}else if(task instanceof GetTipByIdTask){//获取小贴士
			// The fetched tip replaces the one from the intent and is then rendered.
			tips=getTipByIdTask.getmTip();
			setTipsShow();
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The exception type is checked before the task type, so a TException or AException from
		// any task shows its own message and skips the task-specific handling below.
		if(e instanceof TException) {    //网络异常
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException) {    //业务异常
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof TipCollectTask){
			if(e instanceof SessionExpiredException) {
				Toast.makeText(SmallTipsDetailsActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if(e instanceof UserNotLoginException) {
				userLoginDialog();
			}else{
				Toast.makeText(SmallTipsDetailsActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof TipCollectCancleTask){//取消收藏
			if(e instanceof SessionExpiredException) {
				Toast.makeText(SmallTipsDetailsActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if(e instanceof UserNotLoginException) {
				userLoginDialog();
			}else{
				Toast.makeText(SmallTipsDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof GetTipByIdTask){//通过小贴士ID获取小贴士
			if(e instanceof SessionExpiredException) {
				Toast.makeText(SmallTipsDetailsActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if(e instanceof UserNotLoginException) {
				userLoginDialog();
			}else{
				Toast.makeText(SmallTipsDetailsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 分享到微信
	 * @param url 分享的网页地址
	 * @param flag 是否分享到朋友圈
	 */
	private void addShareTo(String url,boolean flag){
		// Points are requested before the WeChat request is sent, whether or not the share later
		// completes.
		addJiFen();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = tips.getTitle();
		msg.description = tips.getSummary();
		// The app's launcher icon is used as the thumbnail for every shared tip.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true selects the WeChat timeline and false a one-to-one chat; popup flag 1 is the one
		// that passes true.
		req.scene = flag == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	/**
	 * 生成WXAPI请求的transaction标识
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, giving "webpage" followed by
		// digits, so requests sent in different milliseconds get different ids; a null type yields
		// only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 是否安装微信
	 */
	private static boolean checkedWXApp(Context context, IWXAPI api) {
		boolean checked=true;
		// WeChat must be installed and support the API; if either check fails, a toast explains
		// and the false result stops the share.
		if(!api.isWXAppInstalled()||!api.isWXAppSupportAPI()){
			checked=false;
			Toast.makeText(context, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
		}
		return checked;
	}

}
