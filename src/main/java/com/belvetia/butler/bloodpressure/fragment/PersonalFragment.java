/*
 * Builds the personal-centre tab of the app. onCreateView inflates the layout and registers this
 * fragment as the click listener of every menu row. Each onResume fills the header from the first
 * UserInfo cached in GlobalValueManager, or clears it when that list is null or empty. When a user
 * is present it also starts a silent "getAccountInfo" CommonTwoTask, and onSuccess overwrites the
 * balance and points on screen and in the cache. onClick opens the activity behind each row and
 * checks the stored key_is_login flag first for the login, coupon and order rows.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CouponActivity;
import com.belvetia.butler.bloodpressure.activity.FamilyManagerActivity;
import com.belvetia.butler.bloodpressure.activity.JiFenListActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.MyCollectActivity;
import com.belvetia.butler.bloodpressure.activity.MyDeviceActivity;
import com.belvetia.butler.bloodpressure.activity.MyTopicActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalInfoActivity;
import com.belvetia.butler.bloodpressure.activity.PurseActivity;
import com.belvetia.butler.bloodpressure.activity.SettingActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MyOrderActivity;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFragment extends BaseFragment implements
		View.OnClickListener, SessionTask.Callback {
	/**
	 * Built from the runtime class name, so log lines carry this fragment's simple class name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Set from the host activity in onCreateView and used for every manager lookup, task and
	 * Intent afterwards, so those calls depend on onCreateView having run first.
	 */
	private Context mContext;
	private TextView jifen_tv, money_tv, invite_code_tv;
	private RelativeLayout rl_coupon;
	private TextView personal_username_tv;
	private ImageView head_iv;
	private RelativeLayout login_layout;
	private RelativeLayout my_order_layout, integral_mall_layout, wallet_layout,
			my_family_layout, my_device_layout, my_collect_layout,
			my_topic_layout, my_message_layout, setting_layout;

	/**
	 * A new task is created on every logged-in onResume, and this field holds the most recent one.
	 */
	private CommonTwoTask getAccountInfoTask;
	
	/**
	 * Only element 0 is ever read, as the current user's data.
	 */
	private List<UserInfo> mUserInfoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.personal_fragment_layout,
				container, false);
		mContext = getActivity();

		// Every row below uses this fragment as its listener, and onClick tells them apart by view
		// id.
		login_layout = (RelativeLayout) view.findViewById(R.id.login_layout);
		login_layout.setOnClickListener(this);
		wallet_layout = (RelativeLayout) view.findViewById(R.id.wallet_layout);
		wallet_layout.setOnClickListener(this);
		integral_mall_layout = (RelativeLayout) view
				.findViewById(R.id.integral_mall_layout);
		integral_mall_layout.setOnClickListener(this);
		my_family_layout = (RelativeLayout) view
				.findViewById(R.id.my_family_layout);
		my_family_layout.setOnClickListener(this);
		my_collect_layout = (RelativeLayout) view
				.findViewById(R.id.my_collect_layout);
		my_collect_layout.setOnClickListener(this);
		my_topic_layout = (RelativeLayout) view
				.findViewById(R.id.my_topic_layout);
		my_topic_layout.setOnClickListener(this);
		my_message_layout = (RelativeLayout) view
				.findViewById(R.id.my_message_layout);
		my_message_layout.setOnClickListener(this);
		setting_layout = (RelativeLayout) view
				.findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(this);
		my_device_layout = (RelativeLayout) view
				.findViewById(R.id.my_device_layout);
		my_device_layout.setOnClickListener(this);
		my_order_layout = (RelativeLayout) view
				.findViewById(R.id.my_order_layout);
		my_order_layout.setOnClickListener(this);
		rl_coupon = (RelativeLayout) view.findViewById(R.id.rl_coupon);
		rl_coupon.setOnClickListener(this);

		// These display fields are only looked up here; onResume fills them in.
		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);
		head_iv = (ImageView) view.findViewById(R.id.head_iv);
		invite_code_tv = (TextView) view.findViewById(R.id.invite_code_tv);
		money_tv = (TextView) view.findViewById(R.id.money_tv);
		jifen_tv = (TextView) view.findViewById(R.id.jifen_tv);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the tab becomes visible, so changes made in the login or personal-info
		// screens show up after returning from them.
		mUserInfoList = GlobalValueManager.getInstance(mContext).getUserInfoList();
		// A null or empty cached list is treated as logged out and goes to the else branch.
		if (mUserInfoList != null && mUserInfoList.size() >0) {
			//已经登录成功并且有用户数据信息
			UserInfo userInfo = mUserInfoList.get(0);
			personal_username_tv.setText(userInfo.pet_name);
			if (!TextUtils.isEmpty(userInfo.head_portrait)) {
				// ImageLoader is configured here, before displayImage, and only when there is an
				// avatar URL to load.
				ImageLoader.getInstance().init(
						ImageLoaderConfiguration.createDefault(getActivity()));
				// Display options: the default portrait shows while loading, the image is cached
				// in memory and on disk, stretched to fit the view and drawn with rounded corners
				// of radius 20.
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showImageOnLoading(R.drawable.personal_portrait);
				builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
				builder.displayer(new RoundedBitmapDisplayer(20));
				ImageLoader.getInstance().displayImage(
						userInfo.head_portrait, head_iv, builder.build());
			}
			invite_code_tv.setText(userInfo.invite_code);
			// The cached amount and points are shown at once, and the account request below may
			// overwrite them in onSuccess.
			money_tv.setText(userInfo.amount + "元");
			jifen_tv.setText(userInfo.points + "分");
			
			// The request is sent with an empty parameter map and no progress dialog, so the
			// refresh is silent; its result arrives in onSuccess or onFail.
			HashMap<String, String> map = new HashMap<String, String>();
			getAccountInfoTask = new CommonTwoTask(mContext, "getAccountInfo",map);
			getAccountInfoTask.setCallback(this);
			getAccountInfoTask.setShowProgressDialog(false);
			getAccountInfoTask.execute();
		} else {
			//还没登录获得返回数据为空时
			personal_username_tv.setText(getResources().getString(R.string.click_login_string));
			head_iv.setImageResource(R.drawable.personal_portrait);
			invite_code_tv.setText("");
			money_tv.setText("");
			jifen_tv.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_layout:
			// This row checks the stored key_is_login flag, not the cached user list that onResume
			// reads. It opens the profile screen when the flag is set and the login screen when it
			// is not.
			if (GlobalValueManager.getInstance(mContext).getBoolean(mContext,
					"key_is_login")) {
				intent.setClass(mContext, PersonalInfoActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}	
			break;
			//优惠券
		case R.id.rl_coupon:
			// Coupons, like orders below, need the login flag; without it the user gets
			// BaseFragment's login dialog instead of the screen.
			boolean isLogin2 = GlobalValueManager.getInstance(mContext).getBoolean(mContext
					,"key_is_login");
			if (isLogin2) {
				startActivity(new Intent(mContext, CouponActivity.class));
			} else {
				userLoginDialog("  ");
			}
			break;
		// This row and the other remaining rows open their screen without any login check here.
		case R.id.integral_mall_layout://积分商城点击
			startActivity(new Intent(mContext,JiFenListActivity.class));
			break;
		case R.id.wallet_layout://钱包点击
			startActivity(new Intent(mContext, PurseActivity.class));
			break;
		case R.id.my_order_layout://我的订单点击
			// 先判断是否登录
			boolean isLogin = GlobalValueManager.getInstance(mContext)
					.getBoolean(mContext, "key_is_login");
			if (isLogin) {
				startActivity(new Intent(mContext, MyOrderActivity.class));
			} else {
				userLoginDialog("  ");
			}
			break;
		case R.id.my_family_layout://我的家庭成员点击
			startActivity(new Intent(mContext, FamilyManagerActivity.class));
			break;
		case R.id.my_collect_layout://我的收藏点击
			startActivity(new Intent(mContext, MyCollectActivity.class));
			break;
		case R.id.my_topic_layout://我的话题点击
			startActivity(new Intent(mContext, MyTopicActivity.class));
			break;
		case R.id.my_message_layout://我的消息点击
			startActivity(new Intent(mContext, MyMessageActivity.class));
			break;
		case R.id.my_device_layout://我的设备点击
			startActivity(new Intent(mContext, MyDeviceActivity.class));
			break;
		case R.id.setting_layout://设置点击
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess(SessionTask task) {
		// Only CommonTwoTask results are handled; results from any other task type are ignored.
		if (task instanceof CommonTwoTask) {
			CommonTwoTask getAccountInfoTask = (CommonTwoTask) task;
			// A code of "0000" counts as success. Any other code shows the task's error message as
			// a long toast and logs it.
			if (getAccountInfoTask.getCode().equals("0000")) {
				// points and amount come back as strings in the common map and are shown with
				// their unit suffixes, just as onResume shows the cached values.
				Map<String, String> map = getAccountInfoTask.getCommonStruct().getCommonMap();
				String points = map.get("points");
				String amount = map.get("amount");
				money_tv.setText(amount + "元");
				jifen_tv.setText(points + "分");
				// The cache is updated only while the login flag is set. Element 0 gets the new
				// amount and points, and the list is then cleared and refilled with that element
				// alone, so a list of two entries ends up with one.
				if(GlobalValueManager.getInstance(mContext).getBoolean(mContext
						, "key_is_login")){
					List<UserInfo> list = GlobalValueManager.getInstance(mContext).getUserInfoList();
					UserInfo ui = list.get(0);
					ui.amount = amount;
					ui.points = points;
					list.clear();
					list.add(ui);
					// The list was changed in place, and the context is handed back to the manager
					// after the change.
					GlobalValueManager.getInstance(mContext).setUserInfoList(mContext);
				}
			} else {
				String errorMessage = getAccountInfoTask.getErrorMessage();
				ToastUtils.showToast(mContext, errorMessage,
						ToastUtils.ToastTime.LENGTH_LONG);
				LogUtils.e(TAG, errorMessage);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A failed request shows the exception message as a long toast and logs it with the stack
		// trace; the values already on screen stay as they are.
		ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
		LogUtils.e(TAG, e.getMessage(), e);
	}
}
