/*
 * Shows one saved blood-pressure reading passed in the intent under "info", lets the user edit and
 * upload its remark, and shares a screenshot of the result to WeChat. initViews fills the text
 * views from the record, maps its level to a state string, and after a short delay starts two
 * animations: the band indicator driven by that string and a heart pulse timed from the heart
 * rate. Saving goes through setBloodPressRemark, a SetBloodPressRemarkTask, and then onSuccess or
 * onFail, which share addition, pendingRemark and remarkChange. The back button returns 10012 to
 * the caller only after a remark has been saved.
 */
package com.belvetia.BloodPressure.ui.activity.record;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.SetBloodPressRemarkTask;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.Util;
import com.belvetia.BloodPressure.ui.widget.calendar.SelectPicPopupWindow;
import com.belvetia.BloodPressure.util.AESUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class ResultActivity extends BaseActivity implements SessionTask.Callback {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI api;
	private ImageView ivIcon; // 指示箭头
	private TextView tvMotion;
	private ImageButton ibBack; // 返回按钮
	private ImageButton btnFinish; // 保存备注按钮
	private ImageButton ibShare; // 分享按钮
	private LinearLayout scrn; // 整体的layout
	private TextView tvTime; // 测量时间
	private TextView tvLowPressure; // 舒张压
	private TextView tvHighPressure; // 收缩压
	private TextView tvHeartRate; // 心率
	private TextView tvState; // 测量状态
	private TextView tvHeartState; // 心率状态
	private TextView tvDifference;
	private TextView tvThreehigh; // 高压3级背景
	private TextView tvTwohigh; // 高压2级背景
	private TextView tvOnehigh; // 高压1级背景
	private TextView tvNormalhigh; // 正常高背景
	private TextView tvNormal; // 正常背景
	private TextView tvLow; // 低压背景
	private EditText etAddition; // 备注
	private SelectPicPopupWindow menuWindow;
	private String bloodState = "";
	/**
	 * Read without null checks throughout initViews, so the intent must carry a BloodPressInfo
	 * whose heart rate and pressure strings parse as integers.
	 */
	private BloodPressInfo mBloodPressInfo; // 血压
	/**
	 * Set by the share menu just before addShareTo, which reads it to pick the timeline scene or a
	 * chat session.
	 */
	private boolean circle = false; // 是否分享到朋友圈
	/**
	 * Counts finished pulses in startScale2 and is never reset, so the heartbeat plays once per
	 * activity instance.
	 */
	private int number = 0;
	/**
	 * Parsed heart rate; used for the state text and as the divisor for the pulse duration, so it
	 * must be non-zero.
	 */
	private int heart = 0;
	private TextView tvLink;
	private Dialog dialog;
	/**
	 * Last remark known to be stored on the server; compared with the edit box to decide whether
	 * saving is needed.
	 */
	private String addition = "";
	/**
	 * Becomes true only after a successful remark upload and makes the back button return result
	 * 10012.
	 */
	private boolean remarkChange = false;
	private ImageView mHeart;
	private SetBloodPressRemarkTask remarkTask;
	/**
	 * The exact text sent by the current remark task, so onSuccess stores what the server got and
	 * not later edits.
	 */
	private String pendingRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A missing extra throws on the next line; the remark is copied before any editing so it
		// can be compared later.
		mBloodPressInfo = (BloodPressInfo) getIntent().getSerializableExtra("info");

		addition = mBloodPressInfo.getRemark();

		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_inputresult;
	}

	@Override
	protected void initViews() {
		super.initViews();
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		btnFinish = (ImageButton) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
		scrn = (LinearLayout) findViewById(R.id.linear_scrn);

		ibShare = (ImageButton) findViewById(R.id.ib_share);
		ibShare.setOnClickListener(this);
		
		// -1.异常 1.低血压 2.正常 3.正常高血压 4.高血压1级 5.高血压2级 6.高血压3级
		if (mBloodPressInfo.getLevel() == -1)
			bloodState = getResources().getString(R.string.record_state_abnormal);
		else if (mBloodPressInfo.getLevel() == 1) 
			bloodState = getResources().getString(R.string.record_state_low_pressure);
		else if (mBloodPressInfo.getLevel() == 2)
			bloodState = getResources().getString(R.string.record_state_normal);
		else if (mBloodPressInfo.getLevel() == 3)
			bloodState = getResources().getString(R.string.record_state_normal_high);
		else if (mBloodPressInfo.getLevel() == 4)
			bloodState = getResources().getString(R.string.record_state_high_pressure_1);
		else if (mBloodPressInfo.getLevel() == 5)
			bloodState = getResources().getString(R.string.record_state_high_pressure_2);
		else if (mBloodPressInfo.getLevel() == 6)
			bloodState = getResources().getString(R.string.record_state_high_pressure_3);
		
		
		tvMotion = (TextView) findViewById(R.id.tv_motion);
		
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText(mBloodPressInfo.getTime());
		tvLowPressure = (TextView) findViewById(R.id.tv_low_pressure);
		tvHighPressure = (TextView) findViewById(R.id.tv_high_pressure);
		tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvState.setText(bloodState);
		tvHeartState = (TextView) findViewById(R.id.tv_heart_state);

		tvDifference = (TextView) findViewById(R.id.tv_high_low_difference);
		tvThreehigh = (TextView) findViewById(R.id.tv_inputresult_threehigh_bkg);
		tvTwohigh = (TextView) findViewById(R.id.tv_inputresult_twohigh_bkg);
		tvOnehigh = (TextView) findViewById(R.id.tv_inputresult_onehigh_bkg);
		tvNormalhigh = (TextView) findViewById(R.id.tv_inputresult_normalhigh_bkg);
		tvNormal = (TextView) findViewById(R.id.tv_inputresult_normal_bkg);
		tvLow = (TextView) findViewById(R.id.tv_inputresult_low_bkg);
		ivIcon = (ImageView) findViewById(R.id.iv_inputresult_identification);
		etAddition = (EditText) findViewById(R.id.et_addition);

		if (!TextUtils.isEmpty(mBloodPressInfo.getRemark())) {
			etAddition.setText(mBloodPressInfo.getRemark());
		}
		tvLink = (TextView) findViewById(R.id.tv_reference_link);
		tvLink.setOnClickListener(this);

		tvLowPressure.setText(mBloodPressInfo.getLow_press() + "");

		tvHighPressure.setText(mBloodPressInfo.getHigh_press() + "");

		tvHeartRate.setText(mBloodPressInfo.getHeart_rate() + "");
		// A non-numeric heart rate throws NumberFormatException here.
		heart = Integer.parseInt(mBloodPressInfo.getHeart_rate());
		
		// 60 and 100 themselves count as normal; only values below 60 or above 100 are flagged.
		if (heart < 60) {
			tvHeartState.setText("心率过缓");
		} else if (heart > 100) {
			tvHeartState.setText("心率过速");
		} else {
			tvHeartState.setText("心率正常");
		}
		
		mHeart = (ImageView) findViewById(R.id.iv_heart_motion);

		// For 130 over 85 this shows 45.
		tvDifference.setText(Integer.parseInt(mBloodPressInfo.getHigh_press()) - Integer.parseInt(mBloodPressInfo.getLow_press()) + "");

		// Deferred so the views have normally been laid out first; count reads their window
		// positions, which must reflect the real layout for the arrow to land on the right band.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				indicate(bloodState);
				startScale1();
			}
		}, 100);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 设置血压备注的任务
	private void setBloodPressRemark() {
		// A tap during a running upload does nothing, so at most one remark task is in flight at a
		// time.
		SetBloodPressRemarkTask task = remarkTask;
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			// Captured before the task starts so the success path commits the same trimmed text
			// that was sent.
			pendingRemark = etAddition.getText().toString().trim();
			task = new SetBloodPressRemarkTask(this, mBloodPressInfo.getId(), pendingRemark);
			remarkTask = task;
			task.setCallback(this);
			task.setShowProgressDialog(false);
			task.execute();
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ibBack) {
			// 10012 is returned only when a save succeeded; otherwise the activity finishes with
			// the default result.
			if (remarkChange) setResult(10012);
			finish();
		} else if (v == tvLink) {
			// A new dialog is built on every tap and replaces the previous one in the field.
			initImageView();
			dialog.show();
		} else if (v == btnFinish) {
				// A null stored remark is treated as empty, so an empty box over a record with no
				// remark needs no save.
				if ((addition == null ? "" : addition).equals(etAddition.getText().toString().trim())) {
					Toast.makeText(this, "您的备注信息没有修改，不需要保存~", Toast.LENGTH_SHORT).show();
				} else {
					// The in-memory record takes the new text right away, but addition changes
					// only in onSuccess. After a failed upload the texts still differ, so another
					// tap sends again.
					mBloodPressInfo.setRemark(etAddition.getText().toString().trim());
					setBloodPressRemark(); // 向server发送备注
				}
		} else if (v == ibShare) {
			menuWindow = new SelectPicPopupWindow(ResultActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(findViewById(R.id.ib_share), Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置

		}

	}

	/**
	 * Dismisses the menu first, then runs the share only if WeChat passes checkedWXApp. Both
	 * entries capture the scrn layout as a bitmap and differ only in the circle flag.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// 隐藏弹出窗口
			menuWindow.dismiss();
			switch (v.getId()) {
			// 分享给微信好友
			case R.id.btn_take_photo:
				if (checkedWXApp(ResultActivity.this, api)) {
					circle = false;
					Bitmap bmp = AESUtil.generateScrn(ResultActivity.this, scrn);
					addShareTo(bmp);
				}
				break;
			// 分享到朋友圈
			case R.id.btn_pick_photo:
				if (checkedWXApp(ResultActivity.this, api)) {
					circle = true;
					Bitmap bmp = AESUtil.generateScrn(ResultActivity.this, scrn);
					addShareTo(bmp);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds an image message from the screenshot, with the trimmed remark as description when it
	 * is not blank. The thumbnail is half the layout size: a 1080 by 1920 layout gives 540 by 960.
	 */
	private void addShareTo(Bitmap bmp) {
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = "我的血压状况";
		if (!TextUtils.isEmpty(etAddition.getText().toString().trim())) {
			msg.description = etAddition.getText().toString().trim();
		}

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, scrn.getWidth() / 2, scrn.getHeight() / 2, true);
		// The full bitmap is recycled only after the scaled copy has been made from it.
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// For "img" the id is "img" followed by the current millisecond count; a null type gives
		// the millisecond count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 显示血压参考图的全屏对话框，点击图片关闭
	private void initImageView() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.image_dialog);
		ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog);
		image.setImageResource(R.drawable.bkg_reference);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}

			}
		});
	}

	// 血压等级指示动画
	private void indicate(String sBlood) {
		// Matches on the localized state string, so it must use the same resources as the level
		// mapping in initViews. The arrow starts at the grade-3 band, so that branch only
		// stretches the band; every other branch also slides ivIcon down to its band.
		if (sBlood.equals(getResources().getString(R.string.record_state_high_pressure_3))) {
			// Scales width from 1 to 4 with the default pivot at the left edge, and the height is
			// unchanged; fill-after keeps the band stretched.
			ScaleAnimation animation = new ScaleAnimation(1, 4, 1, 1);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			tvThreehigh.startAnimation(animation);
			tvMotion.setBackgroundResource(R.drawable.bp_level_6);
		} else if (sBlood.equals(getResources().getString(R.string.record_state_high_pressure_2))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, count(tvThreehigh, tvTwohigh));
			animation.setDuration(1000);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			ivIcon.setAnimation(animation);
			animation.start();
			ScaleAnimation animation1 = new ScaleAnimation(1, 4, 1, 1);
			animation1.setDuration(1000);
			animation1.setFillAfter(true);
			tvTwohigh.startAnimation(animation1);
			tvMotion.setBackgroundResource(R.drawable.bp_level_5);
		} else if (sBlood.equals(getResources().getString(R.string.record_state_high_pressure_1))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, count(tvThreehigh, tvOnehigh));
			animation.setDuration(1000);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			ivIcon.setAnimation(animation);
			animation.start();
			ScaleAnimation animation1 = new ScaleAnimation(1, 4, 1, 1);
			animation1.setDuration(1000);
			animation1.setFillAfter(true);
			tvOnehigh.startAnimation(animation1);
			tvMotion.setBackgroundResource(R.drawable.bp_level_4);
		} else if (sBlood.equals(getResources().getString(R.string.record_state_normal_high))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, count(tvThreehigh, tvNormalhigh));
			animation.setDuration(1000);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			ivIcon.setAnimation(animation);
			animation.start();
			ScaleAnimation animation1 = new ScaleAnimation(1, 4, 1, 1);
			animation1.setDuration(1000);
			animation1.setFillAfter(true);
			tvNormalhigh.startAnimation(animation1);
			tvMotion.setBackgroundResource(R.drawable.bp_level_3);
		} else if (sBlood.equals(getResources().getString(R.string.record_state_normal))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, count(tvThreehigh, tvNormal));
			animation.setDuration(1000);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			ivIcon.setAnimation(animation);
			animation.start();
			ScaleAnimation animation1 = new ScaleAnimation(1, 4, 1, 1);
			animation1.setDuration(1000);
			animation1.setFillAfter(true);
			tvNormal.startAnimation(animation1);
			tvMotion.setBackgroundResource(R.drawable.bp_level_2);
		} else if (sBlood.equals(getResources().getString(R.string.record_state_low_pressure))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, count(tvThreehigh, tvLow));
			animation.setDuration(1000);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			ivIcon.setAnimation(animation);
			animation.start();
			ScaleAnimation animation1 = new ScaleAnimation(1, 4, 1, 1);
			animation1.setDuration(1000);
			animation1.setFillAfter(true);
			tvLow.startAnimation(animation1);
			tvMotion.setBackgroundResource(R.drawable.bp_level_1);
		}
	}

	/**
	 * Vertical window distance from v1 down to v2, less AESUtil.diptopx(this, 6). For v1 at y 300
	 * and v2 at y 540 the result is 240 minus that offset.
	 */
	private int count(View v1, View v2) {
		int[] location1 = new int[2];
		v1.getLocationInWindow(location1);
		int[] location2 = new int[2];
		v2.getLocationInWindow(location2);
		return location2[1] - location1[1] - AESUtil.diptopx(this, 6);
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Commits pendingRemark as the new baseline, mirrors it into the local database by record
		// id and marks the result for the caller.
		if (task instanceof SetBloodPressRemarkTask) {
			addition = pendingRemark;
			DataBaseManager.getInstance(ResultActivity.this).updataBloodPress(mBloodPressInfo.getId(), addition);
			remarkChange = true;
			Toast.makeText(ResultActivity.this, "备注已保存", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof SetBloodPressRemarkTask) {
			// A missing login gets its own message; any other failure gets the generic one. The
			// baseline stays unchanged in both cases.
			if (e instanceof UserNotLoginException) { // 用户未登陆
				Toast.makeText(ResultActivity.this, "备注保存失败,用户未登录~", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ResultActivity.this, "备注保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static boolean checkedWXApp(Context context, IWXAPI api) {
		// Both must hold: the app is installed and it reports support for the SDK's API.
		final boolean ret = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (!ret) {
			Toast.makeText(context, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
		}
		return ret;
	}
	
	/**
	 * Shrinks the heart to half size about its centre over 30000 / heart milliseconds, then chains
	 * to startScale2. One shrink plus one grow spans 60000 / heart ms: at 75 bpm each half is 400
	 * ms, so a full beat takes 800 ms.
	 */
	private void startScale1() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Integer division: at 70 bpm each half lasts 428 ms; a heart rate of 0 would divide by
		// zero here.
		scaleAnimation.setDuration(30000 / heart);

		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startScale2();
			}
		});
		mHeart.startAnimation(scaleAnimation);
	}

	/**
	 * Grows the heart back to full size and decides whether to beat again. There are heart / 20 +
	 * 1 beats in all: at 75 bpm, restarts happen while number is 0, 1 and 2, giving 4 beats. Below
	 * 20 bpm it beats only once.
	 */
	private void startScale2() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(30000 / heart);

		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// number is compared before it is incremented, so the last restart happens when
				// number equals heart / 20 - 1.
				if (number < heart / 20) {
					
					startScale1();
				}
				number++;
			}
		});
		mHeart.startAnimation(scaleAnimation);
	}
}
