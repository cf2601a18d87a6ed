/*
 * Second registration step, where the user picks weight and height on two horizontal scroll
 * rulers, sees the nickname and avatar from the previous step, and uploads the whole profile. The
 * UserInfo arrives in the intent, each ruler writes its reading back into it, and uploadUserInfo
 * sends its fields plus any avatar bytes through UploadUserInfoTask. The rulers can only be built
 * once layout is done, so onWindowFocusChanged builds them once and onResume scrolls them to the
 * stored values shortly after. On success the returned avatar address is saved with the profile
 * and MainActivity opens.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadUserInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class SupplyUserInfoTwoActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback {
	/** 体重标尺起始体重 */
	private int startWeight;
	/** 身高标尺起始身高 */
	private int startHeight;
	/** 体重标尺可滚动空间 */
	private HorizontalScrollView weight_ruler;
	/** 身高标尺可滚动空间 */
	private HorizontalScrollView height_ruler;
	/** 体重标尺 */
	private LinearLayout weightRulerlayout;
	/** 身高标尺 */
	private LinearLayout heightRulerlayout;
	/** 显示体重值 */
	private TextView user_weight_value;
	/** 显示身高值 */
	private TextView user_height_value;
	/** 显示昵称 */
	private TextView pet_name_tv;
	/** 屏幕宽度 */
	private int screenWidth;
	/** 头像 */
	private RoundImageView head_iv;
	/** 完成按钮 */
	private Button finish_btn;
	/** 上一步 */
	private Button pre_btn;
	/**是否是第一次加载*/
	private boolean isFirst = true;
	/**获取注册页面的UserInfo对象*/
	private UserInfo mUserInfo;
	/**提交用户信息的异步任务*/
	private UploadUserInfoTask uploadUserInfoTask;
	/**注册的体重*/
	private String weightStr = "50";
	/**注册的身高*/
	private String heightStr = "170";
	/**上一个页面传递过来的头像*/
	private ByteBuffer buff;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_user_info_two);
		DisplayUtil.initSystemBar(this);
		// The previous step must pass a UserInfo under "user_info"; its weight and height are
		// overwritten with 50 and 170 below, so each visit starts the rulers at those values.
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
		
		user_weight_value = (TextView) findViewById(R.id.user_birth_value);
		user_weight_value.setText("50");
		mUserInfo.weight = "50";
		pet_name_tv = (TextView) findViewById(R.id.pet_name_tv);
		pet_name_tv.setText(mUserInfo.pet_name);
		
		finish_btn = (Button) findViewById(R.id.finish_btn);
		pre_btn = (Button) findViewById(R.id.pre_btn);
		finish_btn.setOnClickListener(this);
		pre_btn.setOnClickListener(this);

		head_iv = (RoundImageView)findViewById(R.id.head_iv);
		head_iv.setType(RoundImageView.TYPE_ROUND);
		head_iv.setRoundBorderRadius(10);
		//若已有头像地址则展示网络图片，否则展示上一个页面传递过来的图片
		if (mUserInfo.head_portrait!=null&&mUserInfo.head_portrait.length()>0) {
			LoadImageUtil.displayRoundImage(mUserInfo.head_portrait, head_iv, this, R.drawable.personal_portrait, 10);
		}else{
			// Without an avatar address, the previous step must have passed the raw image bytes as
			// "buff"; they are kept in buff for the upload and decoded here for display.
			byte[] by = getIntent().getByteArrayExtra("buff");
			buff = ByteBuffer.wrap(by);
			final Bitmap bit = BitmapFactory.decodeByteArray(by, 0, by.length);
			// The decoded bitmap is shown by way of the image loader with a null address: once the
			// loader reports completion, the listener puts the locally decoded bitmap into the
			// view.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		    builder.cacheInMemory(true);
		    builder.cacheOnDisc(true);
		    builder.showImageOnLoading(R.drawable.personal_portrait);
		    builder.displayer(new RoundedBitmapDisplayer(10));
		    builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		     
		    ImageLoader.getInstance().displayImage(null, head_iv, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					// arg1 is the head_iv passed to displayImage, so the cast to ImageView holds.
					ImageView view = (ImageView)arg1;
					view.setImageBitmap(bit);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
		    	
		    });
		}
		weight_ruler = (HorizontalScrollView) findViewById(R.id.birthruler);
		weightRulerlayout = (LinearLayout) findViewById(R.id.ruler_layout);

		weight_ruler.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// The reading is startWeight plus one per 20 px scrolled, because each 200 px
				// ruler unit spans 10 values; for example, scrollX 805 gives 805 / 20 = 40 in
				// integer division, so 10 + 40 = 50.
				user_weight_value.setText(String.valueOf(startWeight
						+ (int) Math.ceil(weight_ruler.getScrollX() / 20)));
				switch (action) {
				case MotionEvent.ACTION_UP:
					// After the finger lifts, the value is read again one second later so that any
					// scrolling that continues after release is counted; only this delayed reading
					// is stored in weightStr and mUserInfo.weight.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							user_weight_value
									.setText(String.valueOf(startWeight
											+ (int) Math.ceil(weight_ruler
													.getScrollX() / 20)));
							weightStr = String.valueOf((int)(startWeight + Math.ceil
									(weight_ruler.getScrollX() / 20)));
							mUserInfo.weight = weightStr;
						}
					}, 1000);
				default:
					break;
				}
				// Returning false leaves the touch to the scroll view, so dragging still scrolls
				// it.
				return false;
			}
		});
		
		user_height_value = (TextView) findViewById(R.id.user_height_value);
		user_height_value.setText("170");
		mUserInfo.height = "170";
		height_ruler = (HorizontalScrollView) findViewById(R.id.height_ruler);
		heightRulerlayout = (LinearLayout) findViewById(R.id.height_ruler_layout);
		
		height_ruler.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Same formula as the weight ruler, starting from startHeight 60; for example,
				// scrollX 2200 gives 60 + 110 = 170.
				user_height_value.setText(String.valueOf(startHeight
						+ (int) Math.ceil(height_ruler.getScrollX() / 20)));
				switch (action) {
				case MotionEvent.ACTION_UP:
					// Only the delayed reading after release updates heightStr and
					// mUserInfo.height.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							user_height_value
									.setText(String.valueOf(startHeight
											+ (int) Math.ceil(height_ruler
													.getScrollX() / 20)));
							heightStr = String.valueOf((int)(startHeight + Math.ceil
									(height_ruler.getScrollX() / 20)));
							mUserInfo.height = heightStr;
						}
					}, 1000);
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The ruler width is known only once the window is laid out; isFirst keeps later focus
		// changes from adding a second set of units to each ruler.
		if (isFirst) {
			// screenWidth takes the visible width of the weight ruler, and both rulers use half of
			// it as blank padding at each end, so the first and last marks can reach the middle of
			// the view.
			screenWidth = weight_ruler.getWidth();
			constructWeightRuler();
			constructHeightRuler();
			isFirst = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// scroll is posted 100 ms later rather than run at once; it depends on startWeight and
		// startHeight having been set by the construct methods.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scroll();
			}
		}, 100);
	}

	private void scroll() {
		// The position is (value - start) * 20 px, the inverse of the touch formula; for example,
		// weight 50 gives (50 - 10) * 20 = 800 and height 170 gives (170 - 60) * 20 = 2200, which
		// are also the fallbacks for an empty or null value.
		if (mUserInfo.weight!=null&&mUserInfo.weight.length()>0) {
			weight_ruler.smoothScrollTo((Integer.parseInt(mUserInfo.weight) - startWeight) * 20, 0);
		}else{
			weight_ruler.smoothScrollTo((50 - startWeight) * 20, 0);
		}
		if (mUserInfo.height!=null&&mUserInfo.height.length()>0) {
			height_ruler.smoothScrollTo((Integer.parseInt(mUserInfo.height) - startHeight) * 20, 0);
		}else{
			height_ruler.smoothScrollTo((170 - startHeight) * 20, 0);
		}
	}

	/** 构造体重标尺 */
	private void constructWeightRuler() {
		// Sixteen 200 px units labelled 10 to 160 in steps of 10, so each step of one in weight
		// spans 20 px, which matches the divisor in the reading formula.
		startWeight = 10;
		View leftview = LayoutInflater.from(this).inflate(
				R.layout.blankhrulerunit, null);
		leftview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 2,
				ViewGroup.LayoutParams.MATCH_PARENT));
		weightRulerlayout.addView(leftview);

		for (int i = 0; i < 16; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.hrulerunit,
					null);
			view.setLayoutParams(new ViewGroup.LayoutParams(200,
					ViewGroup.LayoutParams.MATCH_PARENT));
			TextView tv = (TextView) view.findViewById(R.id.hrulerunit);
			tv.setText(String.valueOf(startWeight + i * 10));
			weightRulerlayout.addView(view);
		}
		View rightview = LayoutInflater.from(this).inflate(
				R.layout.blankhrulerunit, null);
		rightview.setLayoutParams(new ViewGroup.LayoutParams(
				screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
		weightRulerlayout.addView(rightview);
	}

	/** 构造身高标尺 */
	private void constructHeightRuler() {
		// Eighteen units labelled 60 to 230, using the same 200 px per ten values as the weight
		// ruler, so both rulers share the 20 px per step reading.
		startHeight = 60;
		View leftview = LayoutInflater.from(this).inflate(
				R.layout.blankhrulerunit, null);
		leftview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 2,
				ViewGroup.LayoutParams.MATCH_PARENT));
		heightRulerlayout.addView(leftview);

		for (int i = 0; i < 18; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.hrulerunit,
					null);
			view.setLayoutParams(new ViewGroup.LayoutParams(200,
					ViewGroup.LayoutParams.MATCH_PARENT));
			TextView tv = (TextView) view.findViewById(R.id.hrulerunit);
			tv.setText(String.valueOf(startHeight + i * 10));
			heightRulerlayout.addView(view);
		}
		View rightview = LayoutInflater.from(this).inflate(
				R.layout.blankhrulerunit, null);
		rightview.setLayoutParams(new ViewGroup.LayoutParams(
				screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
		heightRulerlayout.addView(rightview);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_btn:
			uploadUserInfo();
			break;

		case R.id.pre_btn:
			// Going back just closes this screen without uploading anything.
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 上传用户信息
	 */
	private void uploadUserInfo() {
		// The server call takes lists of maps: one map of text fields, and a binary list that
		// holds the avatar only when bytes came from the previous step and otherwise stays empty.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> dataMap = new HashMap<String, String>(); 
	    dataMap.put("pet_name", mUserInfo.pet_name); 
	    dataMap.put("gender", mUserInfo.gender); 
	    dataMap.put("weight", mUserInfo.weight); 
	    dataMap.put("height", mUserInfo.height); 
	    dataMap.put("born_time", mUserInfo.born_time); 
	    dataMap.put("history", mUserInfo.history); 
	    dataList.add(dataMap);
	    
	    List<Map<String, ByteBuffer>> binaryList = new ArrayList<Map<String,ByteBuffer>>();
	    Map<String, ByteBuffer> binaryMap = new HashMap<String, ByteBuffer>();
	    if (buff!=null) {
	    	binaryMap.put("head_portrait", buff);
	    	binaryList.add(binaryMap);
		}
	    uploadUserInfoTask = new UploadUserInfoTask(this, "setUserInfo", dataList, binaryList);
	    uploadUserInfoTask.setCallback(this);
	    uploadUserInfoTask.setShowProgressDialog(true);
	    uploadUserInfoTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof UploadUserInfoTask) {
			// Only code "0000" counts as success; any other code leaves the user on this screen
			// with no message.
			if(uploadUserInfoTask.getCommonStruct().getCode().equals("0000")){
				// The stored user list is cleared and replaced by this single profile, which
				// carries the avatar address returned by the server; it is then persisted through
				// setUserInfoList before MainActivity opens with flag "register".
				List<UserInfo> userInfos = GlobalValueManager.getInstance(this).getUserInfoList();
				mUserInfo.head_portrait = uploadUserInfoTask.getCommonStruct().getCommonMap().get("head_portrait");
				userInfos.clear();
				userInfos.add(mUserInfo);
				GlobalValueManager.getInstance(this).setUserInfoList(this);
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("flag", "register");
				startActivity(intent);
				finish();
			}
		}
		
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException show their message for any task. For the upload task, an
		// expired session shows a fixed string, a missing login calls userLoginDialog with no
		// arguments, and anything else shows the exception message.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof UploadUserInfoTask) {

			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			}else{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
