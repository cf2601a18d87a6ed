/*
 * A settings screen that turns taps on its rows into navigation, a confirmation dialog or a server
 * task, and takes task results back through the SessionTask.Callback methods. Check-update and
 * logout both run a CommonTwoTask and share one onSuccess branch, so the isLogout flag set in
 * onClick decides which handling runs. Unbinding the device runs a CommonTask, but only after a
 * two-button confirmation. A successful logout removes the account and reminder alarms, logs out
 * of the chat and push clients, clears the stored user, session and family data and the manager
 * singletons, then closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.dialog.CheckUpdateDialog;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;
import com.belvetia.butler.bloodpressure.util.DataCleanManager;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		SessionTask.Callback {
	/**
	 * Used as the log tag by the time-set listener below.
	 */
	protected String TAG = this.getClass().getSimpleName();
	private ImageButton back_ib;
	private RelativeLayout about_us_layout, feedback_layout, voice_play_layout,
			check_update_layout, bp_unbind_layout, show_step_layout, rl_setting_logout,account_manager_layout;
	private String version;
	private TextView version_tv;
	Button btn_start_preview;
	private int ID_DIALOG = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * mHour and mMinute hold the time taken in onCreate and are the initial values of the time
	 * picker built in onCreateDialog.
	 */
	private int mHour;
	private int mMinute;
	NotificationManager mNotificationManager;

	/**
	 * Kept as a field because onSuccess reads the update result from this task, not from the task
	 * it is passed.
	 */
	private CommonTwoTask checkUpdateTask;
	private CommonTask unbindTask;
	private CommonTwoTask logoutTask;

	/**
	 * Set to false when check-update is tapped and to true when logout starts, so whichever of the
	 * two was tapped last decides the CommonTwoTask branch in onSuccess.
	 */
	private boolean isLogout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// One snapshot of the current date and time, copied into the fields.
		final Calendar c = Calendar.getInstance();
		this.mYear = c.get(Calendar.YEAR);
		this.mMonth = c.get(Calendar.MONTH);
		this.mDay = c.get(Calendar.DAY_OF_MONTH);
		this.mHour = c.get(Calendar.HOUR_OF_DAY);
		this.mMinute = c.get(Calendar.MINUTE);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);
		about_us_layout.setOnClickListener(this);
		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(this);
		voice_play_layout = (RelativeLayout) findViewById(R.id.voice_play_layout);
		voice_play_layout.setOnClickListener(this);
		show_step_layout = (RelativeLayout) findViewById(R.id.show_step_layout);
		show_step_layout.setOnClickListener(this);
		account_manager_layout = (RelativeLayout) findViewById(R.id.account_manager_layout);
		account_manager_layout.setOnClickListener(this);
		check_update_layout = (RelativeLayout) findViewById(R.id.check_update_layout);
		check_update_layout.setOnClickListener(this);
		bp_unbind_layout = (RelativeLayout) findViewById(R.id.bp_unbind_layout);
		bp_unbind_layout.setOnClickListener(this);
		version_tv = (TextView) findViewById(R.id.version_tv);
		btn_start_preview = (Button) findViewById(R.id.btn_start_preview);
		btn_start_preview.setOnClickListener(this);

		PackageManager packageManager = getPackageManager();
		try {
			// The version name is shown with a "V" prefix and is also sent as the "version"
			// parameter of the update check. If the lookup fails, version stays null and the label
			// keeps its layout text.
			version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
			version_tv.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		rl_setting_logout = (RelativeLayout) this
				.findViewById(R.id.rl_setting_logout);
		rl_setting_logout.setOnClickListener(this);

		// The logout row is shown only while the stored login flag is true, and is hidden again in
		// onSuccess once logout succeeds.
		boolean isLogin = GlobalValueManager.getInstance(this)
				.getBoolean(this, "key_is_login");
		if (isLogin) {
			rl_setting_logout.setVisibility(View.VISIBLE);
		} else {
			rl_setting_logout.setVisibility(View.GONE);
		}
		Intent intent_service = new Intent(mContext, StepService.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.about_us_layout:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.check_update_layout:
			isLogout = false;
			// The request carries fixed channel and platform codes, as strings, plus this app's
			// version name.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("channel", "1");
			map.put("version", version);
			map.put("platform", "2");
			checkUpdateTask = new CommonTwoTask(this, "checkUpdate", map);
			checkUpdateTask.setCallback(this);
			checkUpdateTask.setShowProgressDialog(true);
			checkUpdateTask.execute();
			break;
		case R.id.bp_unbind_layout:
			// Unbinding needs a logged-in user; otherwise the login dialog is shown instead of the
			// confirmation.
			if (GlobalValueManager.getInstance(this).getBoolean(this,
					"key_is_login")) {
				final SimpleDialog dialog = new SimpleDialog(this,
						R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
				dialog.show();
				dialog.setMessage("你确定要解除绑定该血压计？");
				dialog.setClickListener(new View.OnClickListener() {
					// 按钮的监听器
					public void onClick(View v) {
						// The buttons are told apart by comparing the clicked view with the
						// dialog's own button fields.
						if (v == dialog.bt_cancel) {
							dialog.dismiss();
						} else if (v == dialog.bt_confirm) {
							HashMap<String, String> map = new HashMap<String, String>();
							// The device number sent is the stored "key_device_id", with a fixed
							// type code "2".
							map.put("device_no",
									GlobalValueManager
											.getInstance(SettingActivity.this)
											.getString(SettingActivity.this,
													"key_device_id"));
							map.put("type", "2");
							unbindTask = new CommonTask(SettingActivity.this,
									"operateDevice", map);
							unbindTask.setCallback(SettingActivity.this);
							unbindTask.setShowProgressDialog(true);
							unbindTask.execute();
							// The dialog closes as soon as the task starts; the result comes back
							// through the CommonTask branch of onSuccess or through onFail.
							dialog.dismiss();
						}
					};
				});
			} else {
				userLoginDialog();
			}
			break;
		case R.id.voice_play_layout:
			startActivity(new Intent(this, VoicePlayActivity.class));
			break;
		case R.id.show_step_layout:
			boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
			if (isLogin) {
				// finish() takes this screen off the back stack, so backing out of the step
				// settings does not return here.
				startActivity(new Intent(this, ShowStepPersistent.class));
				finish();
			} else {
				userLoginDialog();
			}
			break;
			case R.id.account_manager_layout:
				startActivity(new Intent(this, AccountManagerActivity.class));
				break;
		case R.id.rl_setting_logout:
			// A result of 0 means no connection, and logout is refused with a toast. Any other
			// value sends the logout request with an empty parameter map.
			int net = InternetConnDetector.getInstance(this)
					.isConnectingToInternet();
			if (net != 0) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				logoutTask = new CommonTwoTask(this, "logout", map1);
				logoutTask.setCallback(this);
				logoutTask.setShowProgressDialog(true);
				logoutTask.execute();
				isLogout = true;
			} else {
				Toast.makeText(this, "没有连接网络，注销失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// A CommonTwoTask is either the update check or the logout, told apart by isLogout.
		if (task instanceof CommonTwoTask) {
			if (!isLogout) {
				Map<String, String> map = checkUpdateTask.getCommonStruct()
						.getCommonMap();
				String isUpdate = map.get("has_new_version");
				// Only the exact value "1" opens the update dialog, which gets the update log and
				// the download link. Any other value shows the up-to-date toast.
				if (isUpdate.equals("1")) {
					String content = map.get("update_log");
					String downloadUrl = map.get("download_url");
					CheckUpdateDialog dialog = new CheckUpdateDialog(
							SettingActivity.this, content, downloadUrl);
					dialog.show();
				} else {
					Toast.makeText(SettingActivity.this, "您已经是最新版本",
							Toast.LENGTH_SHORT).show();
				}
				}else {
						// The first entry of the user list is taken as the current user. The
						// account is identified by its name and type, so these must match the
						// values used when it was added: login names a user without a name "anonymous".
						UserInfo userInfo = GlobalValueManager.getInstance(mContext).getUserInfoList().get(0);

						String accountType = "37mhealth.com";

						Account account = new Account(TextUtils.isEmpty(userInfo.pet_name) ? "anonymous" : userInfo.pet_name, accountType);

						AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
						// removeAccountExplicitly exists only from API 22, so on older devices the
						// account is left in place.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
							accountManager.removeAccountExplicitly(account);
						}
						//注销成功后停掉药提醒和血压测量提醒
						List<MedicineRemind> mDrugList = GlobalValueManager.getInstance(mContext).getDrugRemindList();
						// Each saved drug reminder is passed with false, which switches off its
						// alarm. A null or empty list is skipped.
						if(mDrugList != null && mDrugList.size() > 0){
							for(int i = 0; i< mDrugList.size(); i++){
								AlarmManagerUtil.enDrugRemindAlarm(SettingActivity.this, mDrugList.get(i), false);
							}
						}
						List<MedicineRemind> mBpList = GlobalValueManager.getInstance(mContext).getMesRemindList();
						// Same for the blood-pressure measurement reminders.
						if(mBpList != null && mBpList.size() > 0){
							for(int i = 0; i< mBpList.size(); i++){
								AlarmManagerUtil.enBpRemindAlarm(SettingActivity.this, mBpList.get(i),false);
							}
						}
						rl_setting_logout.setVisibility(View.GONE);
						Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
						// 在注销成功后通知环信SDK，移除它本地的相关缓存数据
						EMChatManager.getInstance().logout();
						GlobalValueManager.getInstance(this).setBoolean(this,"key_is_login", false);
						List<UserInfo> list = GlobalValueManager.getInstance(this).getUserInfoList();
						// The push alias is the first user's id, so it has to be read here, before
						// the same list is cleared on the next line.
						MiPushClient.unsetAlias(this,list.get(0).user_Id,null);
						// The user and family lists are both cleared in place before their setters
						// are called with only a context.
						list.clear();
						GlobalValueManager.getInstance(this).setUserInfoList(SettingActivity.this);
						String session1 = ProfileManager.getInstance().getSession(this);
						session1 = "123456";
						// The session read on the line above is not used; a fixed string is stored
						// as the session instead.
						ProfileManager.getInstance().setSession(this, session1);
						GlobalValueManager.getInstance(this).setBoolean(this,"key_is_login", false);
						GlobalValueManager.getInstance(this).setString(this, "key_user_id", "");
						List<FamilyInfo> allList = GlobalValueManager.getInstance(this).getFamilyList();
						allList.clear();
						GlobalValueManager.getInstance(this).setFamilyList(this);
						GlobalValueManager.getInstance(this).setString(this, "key_weight", "");
						DataCleanManager.cleanApplicationData(this, "");
						DataCleanManager.cleanApplicationData(this, "");
						// 清除内存数据
						GlobalValueManager.getInstance(this).destroyInstance();
						ProfileManager.getInstance().destroyInstance();
						PreferenceManager.getInstance(this).destroyInstance();

						finish();
					}
			} else if (task instanceof CommonTask){
			// Unbind success only shows a toast; no local state changes here.
			Toast.makeText(this, "解除绑定成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Every branch shows the exception message, so the order of the checks does not change
		// what the user sees.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof CommonTask){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// 选择通知时间的对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so any dialog id gives a 24-hour time picker that opens at the hour
		// and minute taken in onCreate.
		return new TimePickerDialog(this, mTimeSetListener, mHour,
				mMinute, true);
	}

	TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			LogUtils.i(TAG, "hourOfDay:" + hourOfDay + "\nminute:" + minute);

			// Only the hour and minute are replaced: the date, seconds and milliseconds stay those
			// of now. Picking 08:30 at 14:05:17 gives today 08:30:17, an instant already in the
			// past, and it is stored as is.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			long timeInMillis = cal.getTimeInMillis();

			// The result is saved in milliseconds under "SHOW_NOTIFY_TIMEMILLIS".
			PreferenceManager.getInstance(getApplicationContext()).putLong(
					"SHOW_NOTIFY_TIMEMILLIS", timeInMillis);
		}
	};

}
