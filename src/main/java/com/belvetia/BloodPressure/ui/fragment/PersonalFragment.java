/*
 * Drives the personal tab: it shows the current member's name and portrait, routes taps to other
 * screens, and runs logout, profile reload and update checks as SessionTask callbacks. initViews
 * binds the views and registers the fragment as their click listener. onClick re-reads the account
 * type from ProfileManager on every tap and sends type 4 accounts to login for account-bound
 * entries. Every task started here reports back to onSuccess, which branches on the task's class.
 * onResume updates the logout row's label and, when the shared AESUtil.personalresume flag is set,
 * fetches user info once.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.CheckUpdateTask;
import com.belvetia.BloodPressure.task.GetUserInfoTask;
import com.belvetia.BloodPressure.task.LogoutTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.thrift.Update;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.account.LoginActivity;
import com.belvetia.BloodPressure.ui.activity.more.AboutActivity;
import com.belvetia.BloodPressure.ui.activity.more.FeedbackActivity;
import com.belvetia.BloodPressure.ui.activity.more.LicenseActivity;
import com.belvetia.BloodPressure.ui.activity.personal.MemberManagerActivity;
import com.belvetia.BloodPressure.ui.activity.personal.MessageActivity;
import com.belvetia.BloodPressure.ui.activity.personal.MyHealthActivity;
import com.belvetia.BloodPressure.ui.activity.personal.MyQaActivity;
import com.belvetia.BloodPressure.ui.activity.personal.PersonalActivity;
import com.belvetia.BloodPressure.ui.activity.tips.TipsOfCollectActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.CircleImage;
import com.belvetia.BloodPressure.util.AESUtil;
import com.belvetia.BloodPressure.util.PackageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PersonalFragment extends BaseFragment implements SessionTask.Callback {

	/**
	 * Assigned by casting the host in onAttach, so attaching to any other activity type throws
	 * ClassCastException; it is used to finish the host after logout.
	 */
	private BloodPressureActivity mActivity;
	private CircleImage ivPortrait;
	private LinearLayout rlPersonalCenter;
	private ImageView ivMessageCenter;
	private ImageView ivMemberManager;
	private ImageView ivTipCollect;
	private RelativeLayout rlLogout;
	private RelativeLayout rlLicense;
	private RelativeLayout rlUpdate;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlAbout;
	/**
	 * logout is the label inside the logout row; onResume switches it between a login prompt and a
	 * logout prompt.
	 */
	private TextView tvVersion,logout;
	private TextView tvNickName;
	/**
	 * Kept in a field so a new request is skipped while one is RUNNING, and so onSuccess can read
	 * the fetched user info from it.
	 */
	private GetUserInfoTask mGetUserInfoTask;
	private ImageView ivMyQA;
	private ImageView ivReport;
	/**
	 * Account type, refreshed in onClick and onResume; 4 is the value that the logout branch
	 * writes back.
	 */
	private int type;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BloodPressureActivity) activity;
	}

	/**
	 * Adds nothing here; the base onCreate already caches mContext.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_personal;
	}

	@Override
	protected void initViews() {
		super.initViews();
		ivPortrait = (CircleImage) findViewById(R.id.iv_personal_portrait);
		tvNickName = (TextView) findViewById(R.id.tv_personal_nick_name);
		// Called as soon as the name and portrait views are found, because it writes into both; it
		// reads the first entry of the static member list.
		setname();
		rlPersonalCenter = (LinearLayout) findViewById(R.id.rl_personal_center);
		ivMessageCenter = (ImageView) findViewById(R.id.rl_message_center);
		ivMemberManager = (ImageView) findViewById(R.id.rl_member_manager);
		ivMyQA=(ImageView)findViewById(R.id.iv_my_qa);
		ivReport=(ImageView)findViewById(R.id.iv_health_report);
		ivTipCollect = (ImageView) findViewById(R.id.iv_collect_tips);
		rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
		rlLicense = (RelativeLayout) findViewById(R.id.rl_license);
		rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
		rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		logout= (TextView) findViewById(R.id.personal_logout);
		
		rlLicense.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		ivMyQA.setOnClickListener(this);
		ivReport.setOnClickListener(this);
		// Shown as the package version name prefixed with V.
		tvVersion.setText("V" + PackageUtil.getVersionName(mContext));

		rlPersonalCenter.setOnClickListener(this);
		ivMessageCenter.setOnClickListener(this);
		ivMemberManager.setOnClickListener(this);
		ivTipCollect.setOnClickListener(this);
		rlLogout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		   // Read on every tap, so a login or logout done on another screen takes effect without
		   // recreating the fragment.
		   type=ProfileManager.getInstance().getType(mContext);
		// Guests (type 4) must log in first for account-bound entries
		if(type==4){
			// For this account type, the personal center opens the login screen directly, while
			// the other listed entries show the base class's login dialog first.
			if (v == rlPersonalCenter) {
				startActivityForResult(new Intent(mContext, LoginActivity.class),
						REQUEST_CODE_LOGIN);
				return;
			}
			else if(v == ivMessageCenter||v==ivMemberManager||v==ivTipCollect||v==ivMyQA||v==ivReport){
				userLoginDialog();
				return;
			}
		}
		// Reached by accounts of other types, and by type 4 for rows not blocked above, such as
		// license, update, feedback, about and logout.
		if (v == rlPersonalCenter) {
			// A result code of 10011 under this request code makes onActivityResult reload the
			// profile.
			startActivityForResult(new Intent(mContext, PersonalActivity.class),
					REQUEST_CODE_SET_SELF_INFO);
		} else if (v == ivMessageCenter) {
			startActivity(new Intent(mContext, MessageActivity.class));
		} else if (v == ivMemberManager) {
			startActivity(new Intent(mContext, MemberManagerActivity.class));
		} else if (v == ivTipCollect) {
			startActivity(new Intent(mContext, TipsOfCollectActivity.class));
		} else if (v == rlLogout) {
			// The same row is the login entry for type 4 and the logout entry for other types,
			// matching the label set in onResume.
			if(type==4){
				startActivityForResult(new Intent(mContext, LoginActivity.class),
						REQUEST_CODE_LOGIN);
			}
			else{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Logout runs only after the positive button confirms it.
						logout();
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage("确认注销登录吗？");
				builder.setPositiveButton(getString(R.string.dialog_yes), listener);
				builder.setNegativeButton(getString(R.string.dialog_no), null);
				builder.show();
			}
		} else if (v == rlLicense) {
			startActivity(new Intent(mContext, LicenseActivity.class));
		} else if (v == rlUpdate) {
			// Shows a progress dialog; the outcome is handled in onSuccess's CheckUpdateTask
			// branch.
			checkUpdate();
		} else if (v == rlFeedback) {
			startActivity(new Intent(mContext, FeedbackActivity.class));
		} else if (v == rlAbout) {
			startActivity(new Intent(mContext, AboutActivity.class));
		}
		else if(v==ivMyQA){
			startActivity(new Intent(mContext,MyQaActivity.class));
		}
		else if(v==ivReport){
			startActivity(new Intent(mContext,MyHealthActivity.class));
		}
		
		
	}

	private void checkUpdate() {
		CheckUpdateTask task = new CheckUpdateTask(mContext,
				PackageUtil.getVersionName(mContext));
		// The fragment is the callback for every task it starts, so onSuccess and onFail must tell
		// the tasks apart by class.
		task.setCallback(this);
		task.setShowProgressDialog(true);
		task.execute();
	}

	/**
	 * Kept distinct from REQUEST_CODE_LOGIN (13) so the two results can be told apart in
	 * onActivityResult.
	 */
	private final static int REQUEST_CODE_SET_SELF_INFO = 10001;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair of this request code and result code 10011 triggers a reload; for example,
		// RESULT_OK (-1) under this code is ignored.
		if (requestCode == REQUEST_CODE_SET_SELF_INFO
				&& resultCode == 10011) {
			// Skips the request while a previous fetch is still RUNNING; otherwise it builds a new
			// task instance, with a progress dialog, instead of re-executing the old one.
			if ((mGetUserInfoTask == null || (mGetUserInfoTask.getStatus() != AsyncTask.Status.RUNNING))) {
				mGetUserInfoTask = new GetUserInfoTask(mContext);
				mGetUserInfoTask.setCallback(this);
				mGetUserInfoTask.setShowProgressDialog(true);
				mGetUserInfoTask.execute();
			}
		}
		
		// A successful login result is only logged here; the screen is not refreshed in this
		// branch.
		if(requestCode == REQUEST_CODE_LOGIN  && resultCode ==  Activity.RESULT_OK){
			Log.e("dev_personalfragment", "login_back");
			
		}

	}

	/**
	 * Asks for no confirmation itself; the click handler's dialog does that before calling it.
	 */
	private void logout() {
		LogoutTask task = new LogoutTask(mContext);
		task.setCallback(this);
		task.execute();
	}

	/**
	 * Fills the header from the account's static user info, where setname uses the first member
	 * entry; an empty nickname leaves the current text as it is.
	 */
	private void setMessage() {
		String nickname = BloodPressureActivity.mUserInfo.getPet_name();
		if (!TextUtils.isEmpty(nickname)) {
			tvNickName.setText(nickname);
		}
	
		if (TextUtils.isEmpty(BloodPressureActivity.mUserInfo.getHead_portrait())) {
			ivPortrait.setImageResource(R.drawable.ic_head);
		} else {
			// Caches the portrait in memory and on disk, shows the default head image while it
			// loads, and rounds the corners with a radius of 47.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
	
			ImageLoader.getInstance()
					.displayImage(BloodPressureActivity.mUserInfo.getHead_portrait(),
							ivPortrait, builder.build());
		}
	}
	private void setname() {
		// An empty member list leaves the name and portrait as the layout defines them.
		if(BloodPressureActivity.mMemberInfoList.size()>0){
		String name = BloodPressureActivity.mMemberInfoList.get(0).getPet_name();
		if (!TextUtils.isEmpty(name)) {
			tvNickName.setText(name);
		}
	
		if (TextUtils.isEmpty(BloodPressureActivity.mMemberInfoList.get(0).getHead_portrait())) {
			ivPortrait.setImageResource(R.drawable.ic_head);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
	
			ImageLoader.getInstance()
					.displayImage(BloodPressureActivity.mMemberInfoList.get(0).getHead_portrait(),
							ivPortrait, builder.build());
		}
		}
	}
	
	/**
	 * Fetches only when the nickname is still empty and no fetch is running, and runs without a
	 * progress dialog, unlike the reload in onActivityResult.
	 */
	private void getUserInfo(){
		if (TextUtils.isEmpty(BloodPressureActivity.mUserInfo.getPet_name()) && 
				(mGetUserInfoTask == null || (mGetUserInfoTask.getStatus() != AsyncTask.Status.RUNNING))) {
			mGetUserInfoTask = new GetUserInfoTask(mContext);
			mGetUserInfoTask.setCallback(this);
			mGetUserInfoTask.setShowProgressDialog(false);
			mGetUserInfoTask.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("dev_personalfragment", "onresume");
		// Re-read on each resume so the row label matches the state after returning from the login
		// screen.
		type=ProfileManager.getInstance().getType(mContext);
		if(type==4){
			logout.setText("请登录");
		}
		else{
			logout.setText("注销登录");
		}
		// The flag is static and shared, and it is cleared after use, so each time it is set the
		// fetch happens on one resume only.
		if(AESUtil.personalresume){
			getUserInfo();
			AESUtil.personalresume=false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard from whichever view of the host currently has focus.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View view = mContext.getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// One callback serves three task types, so the branch is chosen by the task's class.
		if (task instanceof LogoutTask) {
			
			List<MemberInfo> mMemberInfos = GlobalValueManager
					.getInstance(mContext).getMemberList();
			// Each cached list is cleared in place before its setter on GlobalValueManager is
			// called with the context.
			mMemberInfos.clear();
			GlobalValueManager.getInstance(mContext).setMemberList(mContext);
			
			List<MedicineRemind> mMedicineReminds = GlobalValueManager
					.getInstance(mContext).getDrugRemain();
			mMedicineReminds.clear();
			GlobalValueManager.getInstance(mContext).setDrugRemainList(mContext);;
					
			List<Tips> mTips = GlobalValueManager.getInstance(mContext)
					.getTipsCollectList();
			mTips.clear();
			GlobalValueManager.getInstance(mContext).setTipsCollectList(mContext);
			
			// Resets the static state shared through BloodPressureActivity: fresh member and user
			// objects, a null member list, and deleted blood pressure and message rows.
			BloodPressureActivity.memberInfo =new MemberInfo();
			BloodPressureActivity.mMemberInfoList = null;
			BloodPressureActivity.mUserInfo =new UserInfo();
			DataBaseManager.getInstance(mContext).deleteBloodPress();
			DataBaseManager.getInstance(mContext).deleteMessage();
			
			// Blanks the stored credentials and session, sets the logout flag and sets the type to
			// 4, so later onClick and onResume calls treat the user as type 4.
			ProfileManager.getInstance().setUsername(mContext, "");
			ProfileManager.getInstance().setPassword(mContext, "");
			ProfileManager.getInstance().setSession(mContext, "");
			ProfileManager.getInstance().setLogout(mContext, true);
			ProfileManager.getInstance().setType(mContext, 4);
			// Restarts the main activity and finishes the current host, so the screens are rebuilt
			// from the cleared state.
			startActivity(new Intent(mContext,BloodPressureActivity.class));
			mActivity.finish();

		} else if (task instanceof GetUserInfoTask) {
			// The fetched info is taken from the field task and cached statically before
			// setMessage renders it.
			BloodPressureActivity.mUserInfo = mGetUserInfoTask.getUserInfo();
			setMessage();
		} else if (task instanceof CheckUpdateTask) {
			CheckUpdateTask mTask = (CheckUpdateTask) task;
			final Update update = mTask.getUpdate();
			// When a new version exists, the dialog's positive button opens the download URL with
			// ACTION_VIEW; otherwise a toast says the app is current.
			if (update.isHasNewVersion()) {
				// Declared final so the dialog listener can capture it.
				final String downloadUrl = update.getDownloadUrl();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(downloadUrl)));
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage(getString(R.string.dialog_check_update));
				builder.setPositiveButton(getString(R.string.dialog_yes), listener);
				builder.setNegativeButton(getString(R.string.dialog_no), null);
				builder.show();
			}else {
				Toast.makeText(mContext, "已经是最新版本~", Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof LogoutTask) {
		} else if (task instanceof GetUserInfoTask) {

		}

	}

}
