/*
 * Counts steps in a long-lived Android service and persists a daily total. onCreate reads today's
 * count from the "step" preferences and picks one of three schemes: the hardware step counter, the
 * step detector, or the service itself as a StepSensor listener. It may also go foreground with a
 * persistent notification. Sensor callbacks update stepNum and the "sn" preference, refresh two
 * RemoteViews shown in a transient notification, and push the raw sensor value to AIDL clients
 * registered through MyBinder. A single background thread runs minusStep, which about every 3
 * seconds decays the filter counter and writes "sn" into the provider row for today, inserting a
 * new row when the day changes; a ContentObserver on that URI requests a sync, and onDestroy
 * releases the chosen scheme and starts the service again.
 */
package com.belvetia.butler.bloodpressure.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The service's own onStepChange serves only scheme 2, where useSolutionB registers the service
 * with StepSensor; the other schemes use the inner listener classes.
 */
public class StepService extends Service implements StepSensor.OnStepChangeListener {
	public static final String KEY_IS_SHOW_STEP_NOTIFICATION = "IS_SHOW_STEP_NOTIFICATION";
	public static final String KEY_IS_SHOW_STEP_NOTIFICATION_DETAIL = "IS_SHOW_STEP_NOTIFICATION_DETAIL";
	/**
	 * minusStep sets SAVE_HEAD through this constant while MyStepCountChangeListener2 reads
	 * "SAVE_HEAD" and "STEP_HEAD" as literal strings, so both spellings must name the same
	 * preference for the daily reset to reach the counter listener.
	 */
	public static final String KEY_SAVE_HEAD = "SAVE_HEAD";
	public static final String KEY_STEP_HEAD = "STEP_HEAD";
	// 持久化通知ID
	public static final int NOTIFICATION_ID = 111;
	// 有新结果时的临时通知ID
	public static final int NOTIFICATION_ID_TRANSIENT = 222;

	public static final int NOTIFICATION_ID_DAILY = 333;

	// 持久化通知是否开启
	private boolean iS_SHOW_STEP_NOTIFICATION;
	public static final String KEY_SHOW_NOTIFY_TIMEMILLIS = "SHOW_NOTIFY_TIMEMILLIS";
	public static final int CODE_REQUEST_DAILY_NOTIFY = 1;
	/**
	 * Holds the service itself, assigned in onCreate, and is passed as the Context to singletons
	 * and used by the inner classes.
	 */
	private StepService applicationContext;
	private static final String TAG = "StepService";
	/**
	 * Reused for every row update and insert in minusStep; calorie and distance are written from
	 * it but are not assigned anywhere in this class.
	 */
	private Step mStep = new Step();// 每日记步Bean
	private SharedPreferences sStep;
	/**
	 * Filter counter for schemes 1 and 2: updateStep raises it by one per sensor event up to gate
	 * + 1 (11), minusStep lowers it by one per pass, and a step counts only while it is at least
	 * gate.
	 */
	private int filterPermit;
	private Lock lock = new ReentrantLock();// 保护filterPermit
	private final int gate = 10;// 过滤器设置阈值
	public int default_target_step = 10000;
	/**
	 * Used both as the provider authority in builder and as the sync authority in StepObserver.
	 */
	String AUTHORITY = "com.belvetia.BloodPressure.provider.stepprovider";

	/**
	 * Today's count, mirrored in the "sn" preference; sensor callbacks increment or overwrite it
	 * and minusStep sets it to 0 at the day change.
	 */
	private int stepNum;// 当前已走步数
	/**
	 * Both views are created once and mutated in place on each counted step, then attached to
	 * every transient notification, so each post carries the latest values.
	 */
	private RemoteViews smallView = new RemoteViews("com.belvetia.BloodPressure", R.layout.notification_remote_views);
	private RemoteViews expandedView = new RemoteViews("com.belvetia.BloodPressure", R.layout.notification_expanded);
	/**
	 * A single thread, so only one minusStep loop runs; shutdownNow in onDestroy interrupts it.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private ContentResolver contentResolver;// 内容提供者
	private NotificationManager nm;// 用于后台服务有新计步
	// 记录开机以来总步数
	private MyStepCountChangeListener2 myStepCountChangeListener;
	private MyStepDetectorChangeListener myStepDetectorChangeListener;
	/**
	 * 0 = step counter, 1 = step detector, 2 = the service's own listener via useSolutionB;
	 * onDestroy branches on it to detach the matching listener and release the wake lock.
	 */
	private int solution;
	/**
	 * ss serves schemes 0 and 1 and stepListener serves scheme 2; both come from
	 * StepSensor.getInstance.
	 */
	private StepSensor ss;// 传感器
	private StepSensor stepListener;// 加速度方案所需的监听器
	// 唤醒CPU
	private PowerManager pm;
	/**
	 * Created and acquired, with no timeout, only by AcquireWakeLock; onDestroy releases it for
	 * schemes 1 and 2.
	 */
	private android.os.PowerManager.WakeLock wakeLock;
	private Uri.Builder builder;
	// 上一次记录的日期（当日12:00:00的秒数）
	long oldtimeSecond;
	private StepObserver stepObserver;

	/**
	 * Shared by every MyBinder instance; RemoteCallbackList drops callbacks whose client process
	 * dies.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<>();

	/**
	 * Returned from onBind; lets clients register IRemoteServiceCallback objects that
	 * broadcast2AllClient later calls, and null callbacks are ignored.
	 */
	public class MyBinder extends StepAidlInterface.Stub {

		@Override
		public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null)
				mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null)
				mCallbacks.unregister(cb);
		}
	}

	/**
	 * beginBroadcast must be paired with finishBroadcast, which the loop reaches even when a
	 * client fails, because a RemoteException is only printed and the next client is still called.
	 * Callers pass event.values[0] as an int, so for the step counter this is the cumulative
	 * sensor total rather than today's count.
	 */
	public void broadcast2AllClient(int value) {
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {

				mCallbacks.getBroadcastItem(i).valueChanged(value);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	@Override
	public void onCreate() {
		// pm must be set before any scheme branch below calls AcquireWakeLock.
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		super.onCreate();
		applicationContext = this;
		contentResolver = getContentResolver();
		builder = new Uri.Builder().scheme("content").authority(AUTHORITY).path("/step");
		// Created with no Handler; notifyForDescendants is true, so a change to any URI under
		// /step triggers it.
		stepObserver = new StepObserver(null);
		contentResolver.registerContentObserver(builder.build(), true, stepObserver);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		LogUtils.i(TAG, "计步服务已经启动！！！");
		// 判断持久化通知是否开启
		iS_SHOW_STEP_NOTIFICATION = getSharedPreferences("step", Context.MODE_MULTI_PROCESS)
				.getBoolean(KEY_IS_SHOW_STEP_NOTIFICATION, false);
		LogUtils.i("StepService", "是否显示记步持久通知:" + iS_SHOW_STEP_NOTIFICATION);
		// The flag is read once here, and onDestroy uses the same field to decide on
		// stopForeground, so a preference change takes effect only on the next onCreate.
		if (iS_SHOW_STEP_NOTIFICATION) {
			// 设置点击通知后的意图
			Intent intent = new Intent(getApplicationContext(), StepCounterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// BigText样式通知,在andoid4.1及其以上更新会更详尽
			NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
			inboxStyle.setBigContentTitle("说明：");
			inboxStyle.bigText("此持久通知是用于提升记步服务的优先级的。请您不要使用系统功能强行清除此通知！否则会杀死与之绑定的后台记步服务。如果您不喜欢看到这个持久通知可以关闭它！谢谢");
			inboxStyle.setSummaryText("如果关闭了，请到血压管家的设置中手动开启它！");
			// 设置“关闭持久通知”按钮，并指定响应它的广播意图
			Intent intentBroadcast = new Intent("com.belvetia.BloodPressure.action.closePersistentNotification");
			// 利用getBroadcast获得PendingIntent实例，当这个实例执行send()时会发送上面定义的intentBroadcast
			PendingIntent pIntent = PendingIntent.getBroadcast(applicationContext, 0, intentBroadcast,
					PendingIntent.FLAG_ONE_SHOT);
			// 另一个按钮
			NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.banner_delete_icon, "关闭持久通知",
					pIntent);
			// Built only when the persistent flag is on; the action fires the
			// closePersistentNotification broadcast at most once because of FLAG_ONE_SHOT.
			Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.step)
					// 设置通知的小图标
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.step))// 设置通知的大图标
					.setContentTitle("血压管家计步服务")// 设置通知的标题
					.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
					.setShowWhen(true)
					.setPriority(Notification.PRIORITY_MIN)
					// 设置该通知优先级
					.setCategory(Notification.CATEGORY_SERVICE).setContentText("血压管家计步服务正在计步")// 通知内容
					.setContentIntent(contentIntent)// 设置点击将要执行的intent
					.setTicker("血压管家计步服务已经启动~")// 通知来时在状态栏上显示的提示文字
					.setStyle(inboxStyle)// 设置BigText样式
					.addAction(action)// 添加按钮行为
					// 设为true时用户无法滑动清除该通知
					.setOngoing(true).build();
			// 设置通知为持久性通知
			startForeground(NOTIFICATION_ID, notification);
		}
		sStep = getSharedPreferences("step", Context.MODE_MULTI_PROCESS);
		// Every sensor path checks isStep (default true) before counting, so setting it here
		// enables counting for this run.
		sStep.edit().putBoolean("isStep", true).commit();

		// Integer.valueOf throws NumberFormatException if "sn" holds a non-integer, which would
		// abort onCreate.
		stepNum = Integer.valueOf(sStep.getString("sn", "0"));// 获取当日存储的步数
		smallView.setTextViewText(R.id.step_count, "" + stepNum);// 刷新进度
		int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
		// DEST_STEPS falls back to default_target_step (10000) when unset; for example 2500 steps
		// feeds doubleForString(2500, 10000) for the percent text.
		smallView.setTextViewText(R.id.percent, AESUtil.doubleForString(stepNum, dest_stepsL) + "%");

		// Both listener objects are created, but only the one matching the chosen scheme is
		// registered.
		myStepCountChangeListener = new MyStepCountChangeListener2();
		myStepDetectorChangeListener = new MyStepDetectorChangeListener();

		// android4.4及以上版本优先使用计步传感器，否则使用加速度传感器方案
		if (Build.VERSION.SDK_INT >= 19) {
			// 初始计步传感器
			ss = StepSensor.getInstance(applicationContext);
			// 该手机是否有计步传感器
			if (ss.registerStepCounterSensorEventListener()) {
				// Scheme 0: MyStepCountChangeListener2 derives today's count from the cumulative
				// sensor total, so this branch sets up no filter use and no wake lock.
				ss.addOnStepCountChangeListener(myStepCountChangeListener);
				// 标记采用哪种方案
				solution = 0;
				LogUtils.i(TAG, "使用记步传感器");
			} else if (ss.registerStepDetectorSensorEventListener()) {
				// Scheme 1: detector events go through updateStep's filter; a wake lock is taken
				// only if the detector is not a wake-up sensor, and onDestroy repeats the same
				// check before releasing it.
				ss.addOnStepChangeListener(myStepDetectorChangeListener);
				// 标记采用哪种方案
				// wake up 传感器不需要唤醒cpu
				if (!ss.isStepDetectorSensorisWakeUpSensor()) {
					AcquireWakeLock();
				}
				solution = 1;
				LogUtils.i(TAG, "使用步行检测传感器");
			} else {
				// 干掉StepSensor实例，节约资源，后使用加速度传感器方案
				ss.releseInstance();
				// Scheme 2: the service registers itself through useSolutionB and holds a partial
				// wake lock until onDestroy.
				useSolutionB();
				AcquireWakeLock();
				solution = 2;
				LogUtils.i(TAG, "使用加速度传感器");
			}
		} else {
			// Below API 19 scheme 2 is the only option.
			useSolutionB();
			AcquireWakeLock();
			solution = 2;
			LogUtils.i(TAG, "使用加速度传感器");
		}
		// Started last, after sStep, stepNum and builder are ready, because minusStep reads them
		// on its own thread.
		executorService.execute(minusStep);
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen is off. On API 21 and later the
	 * lock is created only if that level is supported; below 21 it is always created. acquire()
	 * has no timeout, so the lock is held until onDestroy.
	 */
	private void AcquireWakeLock() {
		if ((Build.VERSION.SDK_INT >= 21)) {
			if (pm.isWakeLockLevelSupported(PowerManager.PARTIAL_WAKE_LOCK)) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG StepService WakeLock &&&&&&&&&&&&&&&");
				wakeLock.acquire();
				LogUtils.i(TAG, "获取CPU锁！");
			}
		} else {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG StepService WakeLock &&&&&&&&&&&&&&&");
			wakeLock.acquire();
			LogUtils.i(TAG, "获取CPU锁！");
		}
	}

	/**
	 * 加速度传感器方案初始化
	 */
	private void useSolutionB() {
		// Any exception from StepSensor is logged and swallowed, leaving the service running
		// without this listener.
		try {
			stepListener = StepSensor.getInstance(applicationContext);
			stepListener.addOnStepChangeListener(this);
		} catch (Exception e) {
			LogUtils.e(TAG, "get stepListener has encounter problems,StepService may not work!!!!", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not used.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	/**
	 * Reacts to any change under the step URI by requesting a sync for an account named after the
	 * first user's pet_name.
	 */
	public class StepObserver extends ContentObserver {

		public StepObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Routes the single-argument callback to the two-argument one, so both platform paths
			// run the same logic.
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			List<UserInfo> userinfoList = GlobalValueManager.getInstance(applicationContext).getUserInfoList();
			UserInfo userInfo = null;
			// A null or empty user list throws inside this try, is printed, and the change is
			// dropped without a sync.
			try {
				userInfo = userinfoList.get(0);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String accountName = userInfo.pet_name;
			Account account = new Account(accountName, "37mhealth.com");
			// The sync request goes out under AUTHORITY with an empty Bundle for the account built
			// from pet_name and the fixed account type.
			ContentResolver.requestSync(account, AUTHORITY, new Bundle());
		}

	}

	@Override
	public void onDestroy() {

		// Order: foreground is dropped, minusStep is interrupted, the observer is removed, then
		// the scheme's listener and wake lock are released before the service restarts itself.
		super.onDestroy();
		if (iS_SHOW_STEP_NOTIFICATION) {
			stopForeground(true);
		}
		executorService.shutdownNow();
		contentResolver.unregisterContentObserver(stepObserver);

		// 关闭各个传感器的监听器，顺便释放资源
		if (solution == 0) {
			ss.removeOnStepCountChangeListener(myStepCountChangeListener);
			ss.releseInstance();
		} else if (1 == solution) {
			ss.removeOnStepChangeListener(myStepDetectorChangeListener);
			// 如果使用的方案不是wake up传感器则要释放CPU锁
			if (!ss.isStepDetectorSensorisWakeUpSensor()) {
				wakeLock.release();
			}
			ss.releseInstance();
		} else if (2 == solution) {
			stepListener.removeOnStepChangeListener(this);
			wakeLock.release();
			stepListener.releseInstance();
		}
		// 自启动
		Intent localIntent = new Intent();
		// Starting the service from its own onDestroy makes the system create a new instance,
		// which runs onCreate again and re-registers everything.
		localIntent.setClass(this, StepService.class); // 销毁时重新启动Service
		startService(localIntent);
		LogUtils.i(TAG, "计步服务已经销毁完毕！");
		// Only a hint to the runtime to collect garbage.
		System.gc();
	}

	/**
	 * 取出未上传的step记录中最小的_id，减一后作为新记录的_id
	 * 
	 * @param cursor
	 */
	public int getUnStepMinId(Cursor cursor) {
		// Expects a cursor positioned before its first row. The first loop stops at the first
		// negative _id, the second keeps the minimum over the remaining rows, and the result is
		// one less. Example: _id values 4, -2, 7, -5 give -2 then -5, so -6 is returned; with no
		// negative _id the result is -1.
		int flagIDMIN = 0;
		// 先找到第一个负的_id
		while (cursor.moveToNext()) {
			if (((cursor.getInt(cursor.getColumnIndex("_id")))) < 0) {
				flagIDMIN = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
		}
		while (cursor.moveToNext()) {
			int temp = cursor.getInt(cursor.getColumnIndex("_id"));
			if (temp < flagIDMIN) {
				flagIDMIN = temp;
			}
		}
		return flagIDMIN - 1;
	}

	/**
	 * Copies the "sn" count and the DEST_STEPS goal into mStep and updates the provider row whose
	 * time column equals steptime; this method only updates and never inserts.
	 */
	private void updateStepBean(long steptime) {
		mStep.count = sStep.getString("sn", "0");
		mStep.time = steptime + "";
		int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
		mStep.destination_step = dest_stepsL + "";
		ContentValues values = new ContentValues();
		values.put("step_bu", mStep.count);
		values.put("calorie", mStep.calorie);
		values.put("destination_step", mStep.destination_step);
		values.put("distance", mStep.distance);
		contentResolver.update(builder.build(), values, "time = ?", new String[] { mStep.time });
	}

	/**
	 * Runs on executorService until interrupted. Each pass lowers filterPermit, builds today's key
	 * and checks whether the provider has a row for it. If it does, the pass refreshes that row
	 * from "sn"; otherwise it closes out the previous day and inserts a new row. The pass then
	 * sleeps 3000 ms.
	 */
	private Runnable minusStep = new Runnable() {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					lock.lock();
					// Stops at 0. Example: at 11 with no events, three passes (about 9 s) bring it
					// to 8, and then two events are needed before counting resumes.
					if (filterPermit > 0)
						filterPermit--;
				} finally {
					lock.unlock();
				}
				// 每隔3s后动态存储
				String time2 = AESUtil.getNewsDate();
				long settime = AESUtil.getStringToDate(time2);
				// Adds 60 * 60 * 12 = 43200 seconds to the value from AESUtil.getStringToDate, so
				// passes that see the same getNewsDate result produce the same key.
				long steptime = settime + (60 * 60 * 12);// 当前的时间更改为每天12:00：00
				SimpleDateFormat sHH_MM_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Cursor query = contentResolver.query(builder.build(),
						null, "time = ?", new String[] { steptime + "" }, null);
				// Only whether a matching row exists matters; the cursor is closed right away.
				boolean haveDate = query.moveToNext();
				query.close();
				if (haveDate) {// 不是第一次添加
					oldtimeSecond = steptime;
					// 更新之前保存的数据
					updateStepBean(oldtimeSecond);
				} else {// 是第一次添加
					// 首先更新完上一天的步数
					updateStepBean(oldtimeSecond);
					// Resetting STEP_BACKUP to "0" and SAVE_HEAD to true makes
					// MyStepCountChangeListener2 take the next sensor total as its new head, so
					// the counter scheme restarts today's count from 0.
					PreferenceManager.getInstance(applicationContext).putString("STEP_BACKUP", "0");
					LogUtils.i(TAG, "今日步行数的备份以归零.");
					PreferenceManager.getInstance(applicationContext).putBoolean(KEY_SAVE_HEAD, true);
					// 插入新纪录
					LogUtils.i(TAG, "在数据库中添加今天的新记录~");
					// Clears both the preference and the field, so the filter-based schemes also
					// increment from 0.
					sStep.edit().putString("sn", "0").commit();// 重置步数寄存器
					stepNum = 0;
					mStep.count = String.valueOf(stepNum);
					String user_id = GlobalValueManager.getInstance(applicationContext).getString(applicationContext,
							"key_user_id");
					mStep.user_id = user_id;
					mStep.time = steptime + "";

					// Rows with flag -1 are the set getUnStepMinId scans, so each inserted row
					// gets an _id one below the lowest negative _id among them; for example,
					// existing -1 and -3 give -4.
					mStep.flag = "-1";

					Cursor cursor = contentResolver.query(builder.build(), new String[] {
							"_id" }, "flag = ?", new String[] { mStep.flag }, null);
					mStep.id = getUnStepMinId(cursor) + "";
					cursor.close();
					// The new row stores the goal as it stands at insertion; updateStepBean
					// rewrites it on later passes.
					int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
					mStep.destination_step = dest_stepsL + "";
					LogUtils.i(TAG, mStep.toString());
					ContentValues values = new ContentValues();
					values.put("_id", mStep.id);
					values.put("step_bu", mStep.count);
					values.put("time", mStep.time);
					values.put("friend_id", mStep.user_id);
					values.put("flag", mStep.flag);
					values.put("destination_step", mStep.destination_step);
					values.put("distance", mStep.distance);
					values.put("calorie", mStep.calorie);
					Uri uri = contentResolver.insert(builder.build(), values);
					LogUtils.i(TAG, "插入新步行数据成功，Uri：" + uri.toString());
				}
				try {
					// shutdownNow interrupts this sleep, and the catch restores the interrupt flag
					// so the while condition ends the loop. If the interrupt arrives earlier, the
					// flag is already set, the sleep throws at once, and the loop ends the same
					// way.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// 恢复线程中断状态以退出循环
					Thread.currentThread().interrupt();
				}
			}
			LogUtils.i(TAG, "minusStep is Exit*********************");
		}
	};

	/**
	 * 接口方法具体实现
	 */
	@Override
	public void onStepChange(SensorEvent event) {
		// Scheme 2 entry point: updateStep filters and counts, then the raw event.values[0] goes
		// to AIDL clients.
		updateStep(event);
		float value = event.values[0];
		broadcast2AllClient((int) value);
	}

	/**
	 * Trace from filterPermit 0: events 1 to 9 raise it to 9 and count nothing; the 10th reaches
	 * gate and counts. The counter then caps at 11, so steady walking counts every event as long
	 * as events outpace minusStep's one-per-pass decrement.
	 */
	private void updateStep(SensorEvent event) {
		try {
			lock.lock();
			if (filterPermit <= gate) {
				filterPermit++;
			}
		} finally {
			lock.unlock();
		}
		if (sStep.getBoolean("isStep", true)) {
			if (filterPermit >= gate) {
				LogUtils.i(TAG, "begin record step %%%%%%%%%%%%%%%%%%%%\n" + "filterPermit is:" + filterPermit);
				stepNum++;
				// commit() writes synchronously, so "sn" is current before minusStep's next pass
				// copies it to the provider.
				sStep.edit().putString("sn", "" + stepNum).putString("time", AESUtil.getNewsDate()).commit();
				smallView.setTextViewText(R.id.step_count, "" + stepNum);// 刷新step数
				int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
				smallView.setTextViewText(R.id.percent, AESUtil.doubleForString(stepNum, dest_stepsL) + "%");// 刷新step进度百分比
				// 设置大通知的数据
				expandedView.setTextViewText(R.id.tv_step_counts, "" + stepNum);
				expandedView.setTextViewText(R.id.tv_step_finish_percent,
						AESUtil.doubleForString(stepNum, dest_stepsL) + "%");
				// The bar's max is 100 and its value is the percent string parsed and truncated to
				// int; if the string were "37.5" the bar would show 37.
				expandedView.setProgressBar(R.id.progressBar, 100,
						(int) Double.parseDouble(AESUtil.doubleForString(stepNum, dest_stepsL)), false);
				expandedView.setTextViewText(R.id.tv_step_destination, String.valueOf(dest_stepsL));
				// 获取记步步数时的状态是否为已登录
				boolean isLogin = GlobalValueManager.getInstance(applicationContext).getBoolean(applicationContext,
						"key_is_login");
				// 判断显示通知的情况
				boolean canNotify = getSharedPreferences("step", Context.MODE_MULTI_PROCESS)
						.getBoolean(KEY_IS_SHOW_STEP_NOTIFICATION_DETAIL, false);
				// Posted only when the user is logged in and the detail preference is on; reusing
				// NOTIFICATION_ID_TRANSIENT replaces the previous notification instead of stacking
				// a new one.
				if (isLogin && canNotify) {
					// 设置点击通知后的意图
					Intent intent = new Intent(getApplicationContext(), StepCounterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 设置关闭步数通知栏的广播意图
					Intent intentBroadcast2 = new Intent("com.belvetia.BloodPressure.action.closeStepNotification");
					PendingIntent pIntent2 = PendingIntent.getBroadcast(applicationContext, 0, intentBroadcast2,
							PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Action action2 = new NotificationCompat.Action(R.drawable.banner_delete_icon,
							"不在通知栏显示步数", pIntent2);

					@SuppressWarnings("deprecation")
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.step)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.step))
							.setContentIntent(contentIntent).setOngoing(false).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setShowWhen(true).setWhen(System.currentTimeMillis());
					Notification notif = mBuilder.build();
					// The custom views replace the builder's content after build(); bigContentView
					// needs API 16.
					notif.contentView = smallView;// 自定义折叠下的视图
					if (Build.VERSION.SDK_INT >= 16)
						notif.bigContentView = expandedView;// 自定义展开的视图
					// mId允许你更新通知
					nm.notify(NOTIFICATION_ID_TRANSIENT, notif);
				}
			}
		}
	}

	/**
	 * 按开机以来总步数与上次记录的总步数之差累加今日步数的监听器
	 */
	public class MyStepCountChangeListener implements StepSensor.OnStepChangeListener {

		@Override
		public void onStepChange(SensorEvent event) {
			// isStep为true时才记步
			if (sStep.getBoolean("isStep", true)) {
				int old_totle = Integer.parseInt(sStep.getString("old_totle", "0"));// 获取开机以来的总步数
				LogUtils.i(TAG, "老步数是：" + old_totle);
				int newSteps = ((int) event.values[0]) - old_totle;
				// 后者是需要加的数
				String sn = PreferenceManager.getInstance(applicationContext).getString("STEP_BACKUP", "0");
				LogUtils.i(TAG, "备份的今日已走步数：" + sn);
				// 进行步数的累加，并且把当前的步数以及时间保存
				sStep.edit().putString("sn", "" + (Integer.valueOf(sn) + newSteps))
						.putString("time", AESUtil.getNewsDate()).commit();
				stepNum = Integer.valueOf(sn) + newSteps;
				smallView.setTextViewText(R.id.step_count, "" + stepNum);// 刷新step数
				int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
				smallView.setTextViewText(R.id.percent, AESUtil.doubleForString(stepNum, dest_stepsL) + "%");// 刷新step进度百分比

				// 设置大通知的数据
				expandedView.setTextViewText(R.id.tv_step_counts, "" + stepNum);
				expandedView.setTextViewText(R.id.tv_step_finish_percent,
						AESUtil.doubleForString(stepNum, dest_stepsL) + "%");
				expandedView.setProgressBar(R.id.progressBar, 100,
						(int) Double.parseDouble(AESUtil.doubleForString(stepNum, dest_stepsL)), false);
				expandedView.setTextViewText(R.id.tv_step_destination, String.valueOf(dest_stepsL));

				// 获取记步步数时的状态是否为已登录
				boolean isLogin = GlobalValueManager.getInstance(applicationContext).getBoolean(applicationContext,
						"key_is_login");
				// 判断显示通知的情况
				boolean canNotify = getSharedPreferences("step", Context.MODE_MULTI_PROCESS)
						.getBoolean(KEY_IS_SHOW_STEP_NOTIFICATION_DETAIL, false);
				if (isLogin && canNotify) {
					// 设置点击通知后的意图
					Intent intent = new Intent(getApplicationContext(), StepCounterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 设置关闭步数通知栏的广播意图
					Intent intentBroadcast2 = new Intent("com.belvetia.BloodPressure.action.closeStepNotification");
					PendingIntent pIntent2 = PendingIntent.getBroadcast(applicationContext, 0, intentBroadcast2,
							PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Action action2 = new NotificationCompat.Action(R.drawable.banner_delete_icon,
							"不在通知栏显示步数", pIntent2);

					@SuppressWarnings("deprecation")
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.step)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.step))
							.setContentIntent(contentIntent).setOngoing(false).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setShowWhen(true).setWhen(System.currentTimeMillis());
					Notification notif = mBuilder.build();
					notif.contentView = smallView;// 自定义折叠下的视图
					if (Build.VERSION.SDK_INT >= 16)
						notif.bigContentView = expandedView;// 自定义展开的视图
					// mId允许你更新通知
					nm.notify(NOTIFICATION_ID_TRANSIENT, notif);
				}
			}
			float value = event.values[0];
			broadcast2AllClient((int) value);
			LogUtils.i(TAG, "从开机到现在的总步数：" + value + " 精确度：" + event.accuracy);
		}
	}

	/**
	 * Scheme 0 listener. Today's count is sensorSteps - STEP_HEAD + STEP_BACKUP, where STEP_HEAD
	 * is the cumulative sensor total captured on the first event after SAVE_HEAD was set. Example:
	 * head 5000, backup "0", event 5600 gives 600.
	 */
	public class MyStepCountChangeListener2 implements StepSensor.OnStepChangeListener {

		@Override
		public void onStepChange(SensorEvent event) {
			if (sStep.getBoolean("isStep", true)) {
				// 定义一个布尔值用于储存记步头是否需要存储,如果开始记步则需要将当前步数作为以后的记步头
				int sensorSteps = (int) event.values[0];
				// SAVE_HEAD defaults to true, so the first event after install also stores a head.
				boolean saveHead = PreferenceManager.getInstance(applicationContext).getBoolean("SAVE_HEAD", true);
				LogUtils.i(TAG, "是否保存头:" + saveHead);
				if (saveHead) {
					PreferenceManager.getInstance(applicationContext).putInt("STEP_HEAD", sensorSteps);
					PreferenceManager.getInstance(applicationContext).putBoolean("SAVE_HEAD", false);
				}
				int stepHead = PreferenceManager.getInstance(applicationContext).getInt("STEP_HEAD", 0);
				LogUtils.i(TAG, "保存的头步数:" + stepHead);
				String sn = PreferenceManager.getInstance(applicationContext).getString("STEP_BACKUP", "0");
				LogUtils.i(TAG, "备份的今日已走步数：" + sn);
				// After a reboot the sensor total restarts. For example, event 200 with head 5000
				// and backup 0 gives -4800; the branch below then zeroes the head and uses 200 +
				// backup, and later events count from that zero head.
				int step_sum = sensorSteps - stepHead + Integer.valueOf(sn);
				// 当开机手机时如果上一次存储的头步数大于开机时传感器走的步数则step_sum可能为负值
				// 当step_sum这个和为负数则需要修改
				if (step_sum < 0) {
					PreferenceManager.getInstance(applicationContext).putInt("STEP_HEAD", 0);
					step_sum = sensorSteps + Integer.valueOf(sn);
				}
				// 进行步数的累加，并且把当前的步数以及时间保存
				sStep.edit().putString("sn", "" + step_sum).putString("time", AESUtil.getNewsDate()).commit();
				// Both "sn" and stepNum are overwritten with the computed total rather than
				// incremented, so each event carries the full count on its own.
				stepNum = step_sum;
				smallView.setTextViewText(R.id.step_count, "" + stepNum);// 刷新step数
				int dest_stepsL = sStep.getInt("DEST_STEPS", default_target_step);
				smallView.setTextViewText(R.id.percent, AESUtil.doubleForString(stepNum, dest_stepsL) + "%");// 刷新step进度百分比

				// 设置大通知的数据
				expandedView.setTextViewText(R.id.tv_step_counts, "" + stepNum);
				expandedView.setTextViewText(R.id.tv_step_finish_percent,
						AESUtil.doubleForString(stepNum, dest_stepsL) + "%");
				expandedView.setProgressBar(R.id.progressBar, 100,
						(int) Double.parseDouble(AESUtil.doubleForString(stepNum, dest_stepsL)), false);
				expandedView.setTextViewText(R.id.tv_step_destination, String.valueOf(dest_stepsL));
				// 获取记步步数时的状态是否为已登录
				boolean isLogin = GlobalValueManager.getInstance(applicationContext).getBoolean(applicationContext,
						"key_is_login");
				// 判断显示通知的情况
				boolean canNotify = getSharedPreferences("step", Context.MODE_MULTI_PROCESS)
						.getBoolean(KEY_IS_SHOW_STEP_NOTIFICATION_DETAIL, false);
				// Same posting rule as in updateStep: logged in and detail preference on.
				if (isLogin && canNotify) {
					// 设置点击通知后的意图
					Intent intent = new Intent(getApplicationContext(), StepCounterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					@SuppressWarnings("deprecation")
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.step)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.step))
							.setContentIntent(contentIntent).setOngoing(false).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setShowWhen(true).setWhen(System.currentTimeMillis());
					Notification notif = mBuilder.build();
					notif.contentView = smallView;// 自定义折叠下的视图
					if (Build.VERSION.SDK_INT >= 16)
						notif.bigContentView = expandedView;// 自定义展开的视图
					// mId允许你更新通知
					nm.notify(NOTIFICATION_ID_TRANSIENT, notif);
				}
			}
			// Runs even when isStep is false; clients receive the cumulative sensor total, not
			// today's count.
			float value = event.values[0];
			broadcast2AllClient((int) value);
			LogUtils.i(TAG, "从开机到现在的总步数：" + value + " 精确度：" + event.accuracy);
		}
	}

	/**
	 * 步行检测传感器方案使用的监听器，经updateStep过滤后记步
	 */
	public class MyStepDetectorChangeListener implements StepSensor.OnStepChangeListener {

		/**
		 * Scheme 1 listener; it follows the same path as the service's own onStepChange and also
		 * logs the raw value and accuracy.
		 */
		@Override
		public void onStepChange(SensorEvent event) {
			updateStep(event);
			float value = event.values[0];
			broadcast2AllClient((int) value);
			LogUtils.i(TAG, "检测到步数：" + value + " 精确度：" + event.accuracy);
		}
	}
}
