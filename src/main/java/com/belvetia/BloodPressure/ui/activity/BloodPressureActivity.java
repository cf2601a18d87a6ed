/*
 * Main screen of the app: a container that swaps four tab fragments chosen through a bottom radio
 * group. onCreate starts an asynchronous update check with this activity as its SessionTask
 * callback, touches the DataBaseManager singleton and starts RemindService. It also publishes the
 * member list and the first member through static fields. Each onResume compares the stored
 * credentials with the account type and either opens LoginActivity for a result or sets the type
 * to 4. onActivityResult finishes the activity if login did not return RESULT_OK, and the back key
 * asks for confirmation before finishing.
 */
package com.belvetia.BloodPressure.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.Service.RemindService;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.CheckUpdateTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.thrift.Update;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.ui.activity.account.LoginActivity;
import com.belvetia.BloodPressure.ui.fragment.MeasureDataFragment;
import com.belvetia.BloodPressure.ui.fragment.PersonalFragment;
import com.belvetia.BloodPressure.ui.fragment.Q2AFragments;
import com.belvetia.BloodPressure.ui.fragment.StewardFragment;
import com.belvetia.BloodPressure.util.AESUtil;
import com.belvetia.BloodPressure.util.PackageUtil;

import java.util.List;

/**
 * 血压管家主页面
 */
public class BloodPressureActivity extends FragmentActivity implements SessionTask.Callback {

	public static Context mainContext;
	private static final int REQUEST_CODE_LOGIN = 13;
	private FragmentManager fragmentManager;

	private MeasureDataFragment measureDataFragment;
	private StewardFragment stewardFragment;
	private Q2AFragments qaFragments;
	private PersonalFragment personalFragment;
	private RadioGroup bottomRg;
	public static List<MemberInfo> mMemberInfoList = null;
	/**
	 * Defaults to an empty MemberInfo and is replaced by the first list entry only when the member
	 * list is non-empty.
	 */
	public static MemberInfo memberInfo = new MemberInfo();
	public static UserInfo mUserInfo = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_content);
		mainContext = this;
		CheckUpdateTask task = new CheckUpdateTask(this,
				PackageUtil.getVersionName(this));
		task.setCallback(this);
		task.setShowProgressDialog(false);
		// The check runs asynchronously, and its result arrives in onSuccess or onFail below.
		task.execute();
		DataBaseManager.getInstance(this);
		initService();
		// size() is called directly on the result, so getMemberList must return a non-null list.
		mMemberInfoList = GlobalValueManager.getInstance(this).getMemberList();
		if (mMemberInfoList.size() > 0) {
			memberInfo = mMemberInfoList.get(0);
		}
		// This must be assigned before setTabSelection, which starts a transaction on it.
		fragmentManager = getSupportFragmentManager();
		// The first tab is shown directly because the checked-change listener is attached
		// afterwards and fires only on changes.
		setTabSelection(0);
		setFragmentIndicator();
	}

	private void setFragmentIndicator() {
		this.bottomRg = (RadioGroup) findViewById(R.id.bottomRg);
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bpOne:
					setTabSelection(0);
					break;
				case R.id.bpTwo:
					setTabSelection(1);
					break;
				case R.id.bpThree:
					setTabSelection(2);
					break;
				case R.id.bpFour:
					setTabSelection(3);
					break;
				}
			}
		});

	}

	/**
	 * Hides every fragment already created, then adds the chosen one on its first visit or shows
	 * it again, so each tab's fragment is created once and kept while the user switches. Indexes 0
	 * to 2 pick the measurement, steward and Q2A fragments, and any other index, such as 3, falls
	 * to the personal tab. For example, a first tap on bpTwo adds a new StewardFragment and hides
	 * measureDataFragment, and a later tap only shows it.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (measureDataFragment == null) {
				measureDataFragment = new MeasureDataFragment();
				transaction.add(R.id.fragment_content, measureDataFragment);
			} else {
				transaction.show(measureDataFragment);
			}
			break;
		case 1:
			if (stewardFragment == null) {
				stewardFragment = new StewardFragment();
				transaction.add(R.id.fragment_content, stewardFragment);
			} else {
				transaction.show(stewardFragment);
			}
			break;
		case 2:
			if (qaFragments == null) {
				qaFragments = new Q2AFragments();
				transaction.add(R.id.fragment_content, qaFragments);
			} else {
				transaction.show(qaFragments);
			}
			break;
		default:
			if (personalFragment == null) {
				personalFragment = new PersonalFragment();
				transaction.add(R.id.fragment_content, personalFragment);
			} else {
				transaction.show(personalFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Fragments not yet created are null and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (measureDataFragment != null) {
			transaction.hide(measureDataFragment);
		}
		if (stewardFragment != null) {
			transaction.hide(stewardFragment);
		}
		if (qaFragments != null) {
			transaction.hide(qaFragments);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		String username = ProfileManager.getInstance().getUsername(this);
		String password = ProfileManager.getInstance().getPassword(this);
		int type = ProfileManager.getInstance().getType(this);
		// Types 0 and 1 need both a username and a password, while types 2 and 3 need only a
		// username. When a required value is empty and the logout flag is set, LoginActivity opens
		// for a result; otherwise the type becomes 4. A type outside 0 to 4 does nothing.
		if (type == 1) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				if (ProfileManager.getInstance().getLogout(this)) {
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
				} else {
					ProfileManager.getInstance().setType(this, 4);
				}
			}
		} else if (type == 0) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				if (ProfileManager.getInstance().getLogout(this)) {
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
				} else {
					ProfileManager.getInstance().setType(this, 4);
				}
			}
		} else if (type == 2) {
			if (TextUtils.isEmpty(username)) {
				if (ProfileManager.getInstance().getLogout(this)) {
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
				} else {
					ProfileManager.getInstance().setType(this, 4);
				}
			}
		} else if (type == 3) {
			if (TextUtils.isEmpty(username)) {
				if (ProfileManager.getInstance().getLogout(this)) {
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
				} else {
					ProfileManager.getInstance().setType(this, 4);
				}
			}
		} else if (type == 4) {
			// Type 4 needs no credentials and is written back unchanged.
			ProfileManager.getInstance().setType(this, 4);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both outcomes clear the logout flag. A login that ends without RESULT_OK, such as
		// pressing back, also finishes this activity, so the main screen does not stay open
		// without a login.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				ProfileManager.getInstance().setLogout(this, false);
			} else {
				ProfileManager.getInstance().setLogout(this, false);
				finish();
			}
		}
	}

	/****** 全局退出 ********/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both press and release, so default back handling never runs.
		// The dialog is built only on ACTION_DOWN, which gives one dialog per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确定退出血压管家么？");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AESUtil.measureresume = true;
						AESUtil.personalresume = true;

						BloodPressureActivity.this.finish();

					}
				});

				// A null listener lets the negative button simply dismiss the dialog.
				builder.setNegativeButton("取消", null);
				builder.show();

			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initService() {
		// A started service keeps running after this activity finishes unless something stops it.
		Intent intent = new Intent(this, RemindService.class);
		startService(intent);
	}


	@Override
	public void onSuccess(SessionTask task) {
		// Only CheckUpdateTask results are handled; any other SessionTask is ignored.
		if (task instanceof CheckUpdateTask) {
			final CheckUpdateTask mTask = (CheckUpdateTask) task;
			Update update = mTask.getUpdate();
			if (update.isHasNewVersion()) {
				// downloadUrl is final so the click listener below can open it later with
				// ACTION_VIEW, handing the link to whichever app handles it.
				final String downloadUrl = update.getDownloadUrl();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage(getString(R.string.dialog_check_update));
				builder.setPositiveButton(getString(R.string.dialog_yes), listener);
				builder.setNegativeButton(getString(R.string.dialog_no), null);
				builder.show();
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A failed update check is ignored without any message to the user.
		if (task instanceof CheckUpdateTask) {

		}

	}

}
