/*
 * Runs the app's main tabbed screen: five tab fragments are created on first selection and then
 * swapped by hiding and showing them in one transaction. onCreate picks the starting tab from the
 * launching intent's "flag" extra, then init registers the chat SDK's broadcast receivers and
 * listeners, which onDestroy releases. Each onResume refreshes the doctor tip, logs into chat when
 * the user is logged in and may request a red envelope. Background SessionTasks report back
 * through onSuccess/onFail; these show the red envelope dialog or run two remind fetches in a row
 * that fill global lists and schedule alarms.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.NetUtils;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.fragment.CommunityFragment;
import com.belvetia.butler.bloodpressure.fragment.DoctorFragment;
import com.belvetia.butler.bloodpressure.fragment.HomeFragment;
import com.belvetia.butler.bloodpressure.fragment.PersonalFragment;
import com.belvetia.butler.bloodpressure.fragment.mall.MallFragment;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.GetRemindTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.view.CustomToast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements SessionTask.Callback so the red envelope, remind and other tasks all report to one
 * onSuccess/onFail pair, which dispatches on the task's runtime type.
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, SessionTask.Callback {

	public static final String ACCOUNT = "dummyaccount";
	public static final String ACCOUNT_TYPE = "37mhealth.com";
	public static final String AUTHORITY = "com.belvetia.BloodPressure.provider";
	/**
	 * Uses the runtime class's simple name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getSimpleName();

	private View homeLayout;
	private View toolboxLayout;
	private View communityLayout;
	private View personalLayout;
	private TextView homeText;
	private TextView toolboxText;
	private TextView communityText;
	private TextView personalText;
	private ImageView home_tips;
	private ImageView doctor_tips;

	/**
	 * Set to this at the start of onCreate, before any remind task or alarm call reads it.
	 */
	private Context mContext;
	// 各个Tab对应的Fragment对象
	private HomeFragment homeFragment;
	private DoctorFragment doctorFragment;
	private CommunityFragment communityFragment;
	private PersonalFragment personalFragment;
	private MallFragment mallFragment;
	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;

	private ImageView homeImage, toolboxImage, communityImage, personalImage, mallImage;
	private TextView mallText;
	private View mallLayout;

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from SDK
	 * listener threads are handled there; what == 1 comes from onApplicationReceived.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(MainActivity.this, "有人加我", Toast.LENGTH_SHORT).show();
			}
		};
	};

	private RelativeLayout mainLayout;
	/**
	 * Kept so onResume can skip starting a second request while one is RUNNING, and so onSuccess
	 * can read the result from it.
	 */
	private GetRedEnvolopeTask getRedEnvolopeTask;
	/**
	 * Shared by the dialog listener in onSuccess and by onActivityResult, which both cancel it.
	 */
	private RedEnvolopeDialog redDialog;
	/**
	 * Holds the remind task in progress; onSuccess reads its list and may replace it with the
	 * follow-up fetch.
	 */
	private GetRemindTask mGetMedicineRemindTask;
	/**
	 * Tells onSuccess which list the finished remind task fills: 1 for the first fetch (type "1",
	 * message reminds), 0 for the follow-up (type "0", drug reminds).
	 */
	private int remindFlag = 1;

	/**
	 * Sets or clears only the translucent status bit: OR with the bit turns it on, AND with its
	 * complement turns it off, and all other window flags stay as they were.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The window applies the changed flags only once the attributes are set back.
		win.setAttributes(winParams);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs; the new intent's "flag" extra is not read, so the tab shown does not change
		// here.
		super.onNewIntent(intent);
		LogUtils.i(TAG, "MainActivity::onNewIntent被调用了");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		if (Build.VERSION.SDK_INT >= 19) {
		}
		// setStatusBarColor exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(Color.parseColor("#3cbff8"));
		}
		// Must run before initViews, because findViewById searches this layout.
		setContentView(R.layout.activity_main);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		initViews();
		// Must be assigned before setTabSelection below, which begins a transaction on it.
		fragmentManager = getSupportFragmentManager();

		// 获取到启动MainActivity的Intent和它的参数
		Intent intent = getIntent();
		// Maps the extra to a tab: community→2, doctor→1, register and login→3, mall→4; a missing
		// or unknown value shows tab 0. The null checks keep a launch without the extra on the
		// default branch.
		String fLaunchFrom = intent.getStringExtra("flag");
		if (fLaunchFrom != null && fLaunchFrom.equals("community")) {
			setTabSelection(2);
		} else if (fLaunchFrom != null && fLaunchFrom.equals("register")) {
			setTabSelection(3);
		} else if (fLaunchFrom != null && fLaunchFrom.equals("doctor")) {
			setTabSelection(1);
		} else if (fLaunchFrom != null && fLaunchFrom.equals("login")) {
			setTabSelection(3);

			// After login the remind chain starts with type "1" and remindFlag 1; onSuccess then
			// starts the type "0" fetch.
			if (mGetMedicineRemindTask == null || mGetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
				HashMap<String, String> map = new HashMap<String, String>();
				mGetMedicineRemindTask = new GetRemindTask(mContext, 
						"getRemind", map, "1");
				remindFlag = 1;
				mGetMedicineRemindTask.setCallback(this);
				mGetMedicineRemindTask.setShowProgressDialog(false);
				mGetMedicineRemindTask.execute();
			}
			
		} else if (fLaunchFrom != null && fLaunchFrom.equals("mall")) {
			setTabSelection(4);
		} else {
			// 默认显示首页
			setTabSelection(0);

			// Alarms are rebuilt only on the default launch path; the login path schedules them
			// from the fetched lists instead.
			AlarmManagerUtil.resetAlarmClock(mContext);
		}

		// Runs after the tab is chosen, so the chat receivers exist before the SDK is told the UI
		// is ready.
		init();
	}

	/**
	 * These listener instances are kept in fields so onDestroy can unregister and remove the very
	 * objects init registered.
	 */
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	private MyGroupChangeListener groupChangeListener;
	private String user_id;

	/** 刷新 tips 提示 */
	public void refresh(int flag) {
		// Flag 1 updates the home tip, flag 2 the doctor tip, and any other value changes nothing.
		// Example: 0 unread messages with counters "", "0" and "3" makes the home tip visible,
		// because the survey counter is neither "" nor "0".
		if (flag == 1) {
			// 刷新home的提示
			int count = DataBaseManager.getInstance(this).findNoReadMessageCount(
					GlobalValueManager.getInstance(this).getString(this, "key_user_id"));
			String hrCount = GlobalValueManager.getInstance(this).getString(
					this, "key_health_report_tips");
			String hkCount = GlobalValueManager.getInstance(this).getString(
					this, "key_health_knowledge_tips");
			String hsCount = GlobalValueManager.getInstance(this).getString(
					this, "key_health_survey_tips");

			// The home tip is hidden only when there are no unread messages and the report,
			// knowledge and survey counters are "" or "0".
			if (count == 0 && (hrCount.equals("") || hrCount.equals("0"))
					&& (hkCount.equals("") || hkCount.equals("0"))
					&& (hsCount.equals("") || hsCount.equals("0"))) {
				home_tips.setVisibility(View.INVISIBLE);
			} else {
				home_tips.setVisibility(View.VISIBLE);
			}
		} else if (flag == 2) {
			// 刷新Doctor的提示
			if (GlobalValueManager.getInstance(this)
					.getString(MainActivity.this, "key_ask_record_tips")
					.equals("0")
					|| GlobalValueManager.getInstance(this)
							.getString(MainActivity.this, "key_ask_record_tips")
							.equals("")) {
				// Same rule as onResume uses: the doctor tip is hidden when the ask-record counter
				// is "0" or "".
				doctor_tips.setVisibility(View.INVISIBLE);
			} else {
				doctor_tips.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 初始化环信
	 */
	private void init() {
		// The new-message and ack receivers get priority 3 so they receive the chat broadcasts
		// ahead of lower-priority receivers, and their abortBroadcast calls stop those broadcasts
		// there.
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority only takes effect for ordered broadcasts, the same case in which abortBroadcast
		// works.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		// 注册一个ack回执消息的BroadcastReceiver
		EMChatManager.getInstance().getChatOptions().setRequireAck(true);
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册一个透传消息的广播接收者
		IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		// Registered without a priority, and its receiver does not abort, so other receivers still
		// get command messages.
		registerReceiver(cmdMessageReceiver, cmdIntentFilter);

		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(
				connectionListener);
		// 注册群聊相关的listener
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance()
				.addGroupChangeListener(groupChangeListener);
		// 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
		EMChat.getInstance().setAppInited();
	}

	@Override
	protected void onResume() {
		// The doctor tip is rechecked on every resume, so a counter changed on another screen is
		// reflected on return.
		super.onResume();
		if (GlobalValueManager.getInstance(this)
				.getString(MainActivity.this, "key_ask_record_tips")
				.equals("0")
				|| GlobalValueManager.getInstance(this)
						.getString(MainActivity.this, "key_ask_record_tips")
						.equals("")) {
			doctor_tips.setVisibility(View.INVISIBLE);
		} else {
			doctor_tips.setVisibility(View.VISIBLE);
		}

		// Login is attempted on every resume while the stored login flag is true, using the chat
		// id and password kept in the global value store.
		if (GlobalValueManager.getInstance(this).getBoolean(this,
				"key_is_login")) {
			EMChatManager
					.getInstance()
					.login(GlobalValueManager.getInstance(
							getApplicationContext()).getString(
							getApplicationContext(), "key_easemob_id"),
							GlobalValueManager.getInstance(
									getApplicationContext()).getString(
									getApplicationContext(), "key_easemob_pwd"),
							new EMCallBack() {// 回调
								@Override
								public void onSuccess() {
									// Once login succeeds, groups and conversations are loaded
									// into memory; any exception from this is only printed, so a
									// failed load leaves the login in place.
									try {
										// 加载群聊
										EMGroupManager.getInstance().loadAllGroups();
										// 从数据库获取所有聊天记录
										EMChatManager.getInstance().loadAllConversations();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onProgress(int progress, String status) {

								}

								@Override
								public void onError(final int code,
										final String message) {
								}
							});
		}

		// 获取当前是否登录了
		if (GlobalValueManager.getInstance(this).getBoolean(this,
				"key_is_login")) {
			// A red envelope is requested only when the user is logged in and the red flag is set,
			// with type "5" and an empty args_id.
			if (GlobalValueManager.getInstance(this).getBoolean(this,
					"key_is_have_red_flag")) {
				// Skips a new request while an earlier one is still RUNNING, so repeated resumes
				// do not stack requests.
				if (getRedEnvolopeTask == null
						|| getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
					HashMap<String, String> redMap = new HashMap<String, String>();
					redMap.put("type", "5");
					redMap.put("args_id", "");
					getRedEnvolopeTask = new GetRedEnvolopeTask(this,
							"getHongBao", redMap);
					getRedEnvolopeTask.setCallback(this);
					getRedEnvolopeTask.setShowProgressDialog(false);
					getRedEnvolopeTask.execute();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases exactly what init registered; init always runs in onCreate, so each receiver
		// here is registered when it is unregistered.
		super.onDestroy();
		unregisterReceiver(ackMessageReceiver);
		unregisterReceiver(cmdMessageReceiver);
		unregisterReceiver(msgReceiver);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		LogUtils.i(TAG, "MainActivity已经销毁！！！！");
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// The casts must match the layout file: home, doctor and mall tabs are RelativeLayouts,
		// community and personal are LinearLayouts; a mismatch throws ClassCastException.
		home_tips = (ImageView) findViewById(R.id.home_tips);
		homeImage = (ImageView) findViewById(R.id.tab_home_iv);
		toolboxImage = (ImageView) findViewById(R.id.tab_ask_doctor_iv);
		communityImage = (ImageView) findViewById(R.id.tab_community_iv);
		personalImage = (ImageView) findViewById(R.id.tab_personal_iv);

		homeLayout = (RelativeLayout) findViewById(R.id.tab_home_layout);
		homeLayout.setOnClickListener(this);
		toolboxLayout = (RelativeLayout) findViewById(R.id.tab_ask_doctor_layout);
		toolboxLayout.setOnClickListener(this);
		mallLayout = (RelativeLayout) findViewById(R.id.tab_mall_layout);
		mallLayout.setOnClickListener(this);
		mallImage = (ImageView) findViewById(R.id.tab_mall_iv);
		mallText = (TextView) findViewById(R.id.tab_mall_tv);

		communityLayout = (LinearLayout) findViewById(R.id.tab_community_layout);
		communityLayout.setOnClickListener(this);
		personalLayout = (LinearLayout) findViewById(R.id.tab_personal_layout);
		personalLayout.setOnClickListener(this);

		homeText = (TextView) findViewById(R.id.tab_home_tv);
		toolboxText = (TextView) findViewById(R.id.tab_ask_doctor_tv);
		communityText = (TextView) findViewById(R.id.tab_community_tv);
		personalText = (TextView) findViewById(R.id.tab_personal_tv);
		doctor_tips = (ImageView) findViewById(R.id.doctor_tips);

	}

	/**
	 * Tab indexes are fixed: home 0, doctor 1, community 2, personal 3, mall 4, even though mall
	 * is handled between doctor and community here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home_layout:
			setTabSelection(0);
			break;
		case R.id.tab_ask_doctor_layout:
			setTabSelection(1);
			break;
		case R.id.tab_mall_layout:
			setTabSelection(4);
			break;
		case R.id.tab_community_layout:
			setTabSelection(2);
			break;

		case R.id.tab_personal_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示医生，2表示社区，3表示个人，4表示商城。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Each fragment is added only the first time its tab is chosen and is only shown after
		// that; fragments are never removed, so they keep their state. Example: the first choice
		// of tab 1 creates and adds DoctorFragment, while a later choice shows it and calls
		// refresh. An unknown index leaves every tab grey and every fragment hidden.
		switch (index) {
		case 0:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			homeImage.setImageResource(R.drawable.tabbar_home_pressed);
			homeText.setTextColor(getResources().getColor(
					R.color.tab_blue));
			if (homeFragment == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			// 当点击了医生tab时，改变控件的图片和文字颜色
			toolboxImage.setImageResource(R.drawable.tabbar_doctor_pressed);
			toolboxText.setTextColor(getResources().getColor(
					R.color.tab_blue));
			if (doctorFragment == null) {
				// 如果DoctorFragment为空，则创建一个并添加到界面上
				doctorFragment = new DoctorFragment();
				transaction.add(R.id.content, doctorFragment);
			} else {
				// 如果DoctorFragment不为空，则直接将它显示出来
				transaction.show(doctorFragment);
				// refresh runs only when an existing DoctorFragment is shown again, not on the
				// call that creates it.
				doctorFragment.refresh();
			}
			break;
		case 4:
			// 当点击了商城tab时，改变控件的图片和文字颜色
			mallImage.setImageResource(R.drawable.mall_tab_icon_pressed);
			mallText.setTextColor(getResources().getColor(
					R.color.tab_blue));
			if (mallFragment == null) {
				// 如果MallFragment为空，则创建一个并添加到界面上
				mallFragment = new MallFragment();
				transaction.add(R.id.content, mallFragment);
			} else {
				// 如果MallFragment不为空，则直接将它显示出来
				transaction.show(mallFragment);
			}
			break;
		case 2:
			// 当点击了社区tab时，改变控件的图片和文字颜色
			communityImage.setImageResource(R.drawable.tabbar_community_pressed);
			communityText.setTextColor(getResources().getColor(
					R.color.tab_blue));
			if (communityFragment == null) {
				// 如果CommunityFragment为空，则创建一个并添加到界面上
				communityFragment = new CommunityFragment();
				transaction.add(R.id.content, communityFragment);
			} else {
				// 如果CommunityFragment不为空，则直接将它显示出来
				transaction.show(communityFragment);
			}
			break;
		case 3:
			// 当点击了个人tab时，改变控件的图片和文字颜色
			personalImage.setImageResource(R.drawable.tabbar_personal_pressed);
			personalText.setTextColor(getResources().getColor(
					R.color.tab_blue));
			if (personalFragment == null) {
				// 如果PersonalFragment为空，则创建一个并添加到界面上
				personalFragment = new PersonalFragment();
				transaction.add(R.id.content, personalFragment);
			} else {
				// 如果PersonalFragment不为空，则直接将它显示出来
				transaction.show(personalFragment);
			}
			break;
		default:
			break;
		}
		// The hides and the add or show are scheduled together in this one commit, so they take
		// effect as one step.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets the icon and text colour of all five tabs to grey, so only the tab chosen
		// afterwards is highlighted.
		homeImage.setImageResource(R.drawable.tabbar_home_normal);
		homeText.setTextColor(getResources().getColor(R.color.tab_grey));
		toolboxImage.setImageResource(R.drawable.tabbar_doctor_normal);
		toolboxText.setTextColor(getResources().getColor(R.color.tab_grey));
		communityImage.setImageResource(R.drawable.tabbar_community_normal);
		communityText.setTextColor(getResources()
				.getColor(R.color.tab_grey));
		personalImage.setImageResource(R.drawable.tabbar_personal_normal);
		personalText.setTextColor(getResources()
				.getColor(R.color.tab_grey));
		mallImage.setImageResource(R.drawable.mall_tab_icon_normal);
		mallText.setTextColor(getResources()
				.getColor(R.color.tab_grey));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Each check skips a tab that has never been opened, because its fragment is only created
		// when first selected.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (doctorFragment != null) {
			transaction.hide(doctorFragment);
		}
		if (communityFragment != null) {
			transaction.hide(communityFragment);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}
		if (mallFragment != null) {
			transaction.hide(mallFragment);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a press at 10000 ms shows the toast and stores 10000; a second press at
			// 11500 ms is 1500 ms later, within 2000, and exits; one at 12500 ms would show the
			// toast again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						"再按一次退出程序",// Press the back key again to exit the program
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				exitApp();
			}
		} else {
			// Back presses always return true, so the default back handling that would finish the
			// activity never runs; all other keys go to the superclass.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出应用程序
	 */
	private void exitApp() {
		// The two broadcasts are sent before finish() so listeners for these actions are told the
		// app is exiting while this activity still exists.
		ShoppingCartManager.getInstance(mContext).hide();
		
		Intent intent = new Intent();
		intent.setAction("com.belvetia.bloodpressure");
		sendBroadcast(intent);

		// 退出fragment中定义的广播接收者
		Intent intent2 = new Intent();
		intent2.setAction("com.belvetia.bloodpressure.finish.fragment");
		sendBroadcast(intent2);

		finish();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTwoTask) {

		} else if (task instanceof GetRedEnvolopeTask) {
			// Only state "1" opens the dialog; any other state leaves the screen unchanged.
			if (getRedEnvolopeTask.getCommonStruct().getCommonMap()
					.get("state").equals("1")) {
				redDialog = new RedEnvolopeDialog(this, "5", "");
				redDialog.show();
				redDialog
						.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {
							@Override
							public void getFlag(int tag,
									List<RedEnvolopePeople> repList,
									String money, String shareUrl) {
								// Tag 1 opens the result screen with the recipients, amount and
								// share link and keeps the dialog open until that screen returns
								// OK; tag 2 closes the dialog at once.
								if (tag == 1) {
									Intent newIntent = new Intent(
											MainActivity.this,
											RedEnvolopeResultActivity.class);
									// The cast lets the list travel as a Serializable extra; the
									// list's runtime type must be serializable for this to
									// succeed.
									newIntent.putExtra("repList",
											(Serializable) repList);
									newIntent.putExtra("money", money);
									newIntent.putExtra("url", shareUrl);
									// Request code 1 is the one onActivityResult checks before
									// cancelling the dialog.
									startActivityForResult(newIntent, 1);
								} else if (tag == 2) {
									redDialog.cancel();
								}
							}
						});
			}
		} else if (task instanceof GetRemindTask) {
			// The global list is cleared and refilled in place, so code holding the same list
			// object sees the new items, and is then saved through the manager.
			if( remindFlag == 1) {
				List<MedicineRemind> list = mGetMedicineRemindTask.getMedicineRemindList();
				List<MedicineRemind> mesRemindList = GlobalValueManager
						.getInstance(mContext).getMesRemindList();
				mesRemindList.clear();
				mesRemindList.addAll(list);
				GlobalValueManager.getInstance(mContext).setMesRemindList(
						mContext);
				// Only items whose isRemind is "1" get an alarm; items with other values are
				// stored but not scheduled.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isRemind.equals("1")) {
						AlarmManagerUtil.enBpRemindAlarm(mContext, list.get(i),
								true);
					}
				}
				
				// The field is replaced here and remindFlag is set to 0 before execute, so the
				// next callback takes the drug remind branch and reads the new task's list.
				// The finished task still reads RUNNING while its callback runs
				if( mGetMedicineRemindTask == null || mGetMedicineRemindTask == task
						|| mGetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
					// Type "0" asks for the drug reminds that the remindFlag 0 branch stores.
					HashMap<String, String> map = new HashMap<String, String>();
					mGetMedicineRemindTask = new GetRemindTask(mContext, 
							"getRemind", map, "0");
					remindFlag = 0;
					mGetMedicineRemindTask.setCallback(this);
					mGetMedicineRemindTask.setShowProgressDialog(false);
					mGetMedicineRemindTask.execute();
				}
			} else if( remindFlag == 0) {
				// Second and last step of the chain: it fills the drug list and schedules alarms
				// but starts no further task.
				List<MedicineRemind> list = mGetMedicineRemindTask.getMedicineRemindList();
				List<MedicineRemind> mDrugList = GlobalValueManager
						.getInstance(mContext).getDrugRemindList();
				mDrugList.clear();
				mDrugList.addAll(list);
				GlobalValueManager.getInstance(mContext).setDrugRemindList(
						mContext);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isRemind.equals("1")) {
						AlarmManagerUtil.enDrugRemindAlarm(mContext, list.get(i),
								true);
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the red envelope result screen cancels the dialog; other results
		// leave it showing.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				redDialog.cancel();
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		// Failures are only logged; if the first remind fetch fails, the drug remind fetch is
		// never started, because it is chained only from onSuccess.
		LogUtils.e(TAG, e.getMessage(), e);
	}

	// BroadcastReceiver

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops lower-priority receivers from also handling this new-message broadcast.
			abortBroadcast();
			// user_id is assigned only here; refresh(1) reads the stored user id itself.
			user_id = GlobalValueManager.getInstance(MainActivity.this)
					.getString(MainActivity.this, "key_user_id");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 发消息的人的username(userid)
			String username = intent.getStringExtra("from");
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 获取当前会话
			EMChatManager.getInstance().getConversation(username);
			// 生成消息实体类
			com.belvetia.butler.bloodpressure.bean.Message msg = new com.belvetia.butler.bloodpressure.bean.Message();
			// A message id the SDK cannot resolve stores nothing.
			if (message != null) {
				// Group messages take name, id and icon from message attributes; one-to-one
				// messages use the sender's id as easemob_id.
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					msg.isGroup = "1";
					msg.user_pet_name = message.getStringAttribute("group_name",
							"");
					msg.easemob_id = message.getStringAttribute("group_id", "");
					msg.user_head_portrait = message.getStringAttribute(
							"group_icon", "");

				} else if (message.getChatType() == EMMessage.ChatType.Chat) {
					msg.user_pet_name = message.getStringAttribute(
							"user_pet_name", "");
					msg.isGroup = "0";
					msg.easemob_id = message.getFrom();
					msg.user_head_portrait = message.getStringAttribute(
							"user_head_portrait", "");
				}
				// Text messages keep their text, images get a fixed placeholder, and every other
				// type stores empty content.
				if (message.getType() == EMMessage.Type.TXT) {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					msg.content = txtBody.getMessage();
				} else if (message.getType() == EMMessage.Type.IMAGE) {
					msg.content = "图片";
				} else {
					msg.content = "";
				}
				// Missing attributes fall back to defaults: system_user to "0", data id to "0",
				// link and type to "".
				msg.isBulter = message.getStringAttribute("system_user", "0");
				msg.isRead = "0";
				msg.message_data_id = message.getStringAttribute(
						"message_data_id", "0");
				msg.message_link_url = message.getStringAttribute(
						"message_link_url", "");
				msg.message_type = message.getStringAttribute("message_type",
						"");
				msg.time = "" + message.getMsgTime();
				msg.user_id = user_id;
				msg.group_name = message.getStringAttribute("group_name", "");

				// Type "2" rows are keyed by chat id plus data id, other rows by chat id alone,
				// and a match is deleted before the insert. Example: two type "2" messages from
				// one group with data ids 7 and 8 both stay, while two ordinary messages from one
				// sender leave only the newer row.
				if (msg.message_type.equals("2")) {
					// 落地页类型的消息按环信id和数据id去重
					if ((DataBaseManager.getInstance(MainActivity.this)
							.findMessageByEasemobIdAndDataId(msg.easemob_id,
									msg.message_data_id, user_id))) {
						DataBaseManager.getInstance(MainActivity.this)
								.deleteMessageByEasemobIdAndDataId(
										msg.easemob_id, msg.message_data_id,
										user_id);
					}
					DataBaseManager.getInstance(MainActivity.this).addMessage(
							msg);
				} else {
					// 普通消息按环信id去重
					if ((DataBaseManager.getInstance(MainActivity.this)
							.findMessageByEasemobId(msg.easemob_id, user_id))) {
						DataBaseManager.getInstance(MainActivity.this)
								.deleteMessageByEasemobId(msg.easemob_id,
										user_id);
					}
					DataBaseManager.getInstance(MainActivity.this).addMessage(
							msg);
				}
				if (!username.equals(username)) {
					return;
				}

			}

		}
	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops lower-priority receivers from handling this ack broadcast.
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			// A message is marked acked only when both its conversation and the message id are
			// found; otherwise the ack is dropped.
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
		}
	};

	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the command's action string as a toast.
			EMMessage message = intent
					.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String aciton = cmdMsgBody.action;
			CustomToast.makeTaost(MainActivity.this, aciton);
		}
	};

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			// The disconnect code is handed to the UI thread, since the SDK may call this listener
			// from another thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// 账号被移除、账号在别处登录或当前网络不可用
					if (error == -1023 || error == -1014
							|| !NetUtils.hasNetwork(MainActivity.this)) {
					}
				}

			});
		}
	}

	/**
	 * 添加群消息监听者
	 * 
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			// Invitations are recorded only for a group already in the local group list; otherwise
			// the method returns without saving anything.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;

			// 被邀请
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(inviter);
			msg.setTo(groupId);
			// A random UUID gives each generated message its own id, so saving it cannot collide
			// with an existing message.
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(inviter + "邀请你加入了群聊"));
			// 保存邀请消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
		}

		/*
		 * (non-Javadoc)
		 * @see com.easemob.chat.GroupChangeListener#onApplicationReceived(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// Sent through the handler so the toast is shown on the main thread.
			handler.sendEmptyMessage(1);
		}

		/*
		 * (non-Javadoc)
		 * @see com.easemob.chat.GroupChangeListener#onApplicationAccept(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			// Unlike onInvitationReceived, no local group check is made: every accepted
			// application is saved as a group message and triggers a new-message notification.
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		}

		/*
		 * (non-Javadoc)
		 * @see com.easemob.chat.GroupChangeListener#onApplicationDeclined(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			
		}

	}
}
