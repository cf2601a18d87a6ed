/*
 * Sets up the process at startup: usage statistics, a step-counting service, the chat SDK with a
 * notification hook that saves each incoming message to the local database, and push registration.
 * startLocation asks for location updates and posts this object as a 12-second timeout.
 * onLocationChanged stores the province, city and coordinates, and for a logged-in user starts a
 * switch-login task and logs in to the chat server. When the switch-login task succeeds, onSuccess
 * stores the user id and uploads blood-pressure readings not yet sent, and when that upload
 * succeeds it deletes the same rows. The fields mainId and unUploadBpList carry state from one
 * callback to the next, so the upload relies on mainId being set by an earlier location fix.
 */
package com.belvetia.butler.bloodpressure.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.TextMessageBody;
import com.belvetia.butler.bloodpressure.BroadcastReceiver.MessageReceiver;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadBloodPressDataListTask;
import com.belvetia.butler.bloodpressure.util.ChannelUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own AMap location listener, as the Runnable for the location timeout, and as the
 * callback for both background tasks it starts.
 */
public class MainApplication extends Application implements AMapLocationListener, Runnable, SessionTask.Callback {
	
    // 填写从小米开发平台申请的APP ID和APP KEY
    public static final String APP_ID = "YOUR_MI_APP_ID";
    public static final String APP_KEY = "YOUR_MI_APP_KEY";
    
    /**
     * Static, so it outlives any single component; getHandler returns null until onCreate has run.
     */
    private static MessageReceiver.MessageHandler handler = null;
	
	/**
	 * Non-null only while locating: startLocation sets it and stopLocation clears it.
	 */
	public LocationManagerProxy aMapLocManager = null;
	/**
	 * Bound to the looper of the thread that constructs the application, so the timeout posted by
	 * startLocation runs on that thread.
	 */
	public Handler locationHandler = new Handler();
	
	private AMapLocation aMapLocation;

	private CommonTwoTask switchLoginTask;
	
	/**
	 * Kept so that onSuccess deletes exactly the rows that were sent, not rows added while the
	 * upload was running.
	 */
	private List<BloodPressInfo> unUploadBpList;
	private UploadBloodPressDataListTask uploadBloodPressDataListTask;
	
	/**
	 * Read from preferences on a logged-in location fix, and null until then; message saving and
	 * the upload both use it.
	 */
	private String mainId;
	private String userId;
	
	public Map<String,String> statusMap = new HashMap<String,String>();
	
	public Map<String, String> getStatusMap() {
		return statusMap;
	}

	public void setStatusMap(Map<String, String> statusMap) {
		this.statusMap = statusMap;
	}
	
	/** TAG */
	public final String TAG = getClass().getSimpleName();
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must come after super.attachBaseContext, which supplies the base context, and before
		// onCreate loads classes from the secondary dex files.
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		String channel = ChannelUtil.getChannel(this, "mhealth");
		
		// The statistics SDK is initialised with the app id, key and channel before its policy and
		// recorder settings are applied.
		MiStatInterface.initialize(getApplicationContext(), APP_ID, APP_KEY, channel);
		   // 设置上传策略
	    MiStatInterface.setUploadPolicy(3, 0L);
	    // 启用调试模式
	    MiStatInterface.enableLog();
	    // 记录线上错误
	    MiStatInterface.enableExceptionCatcher(true);
	    // 启用自动记录
	    URLStatsRecorder.enableAutoRecord();
	    // 设置事件过滤规则
	    URLStatsRecorder.setEventFilter(new HttpEventFilter() {        
	        // Returns the event unchanged, so every recorded HTTP event is kept and only logged as
	        // well.
	        public HttpEvent onEvent(HttpEvent event) {
	            Log.d("MI_STAT", event.getUrl()+ " result =" + event.toJSON());
	            return event;
	        }});
	    
	    
	    // Runs on every process start; if the step service is already running, startService only
	    // delivers the intent to it again.
	    Intent stepIntent = new Intent(getApplicationContext(), StepService.class);
		startService(stepIntent);
		
		EMChat.getInstance().init(getApplicationContext());

		//debugmode设为true后，就能看到sdk打印的log了
		EMChat.getInstance().setDebugMode(true);
		
		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		// 设置收到消息时的通知栏样式
		options.setNotifyText(new OnMessageNotifyListener(){

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// Appends the sender's user_pet_name attribute, or an empty string when the
				// message has none.
				return "您有来自于血压管家" + message.getStringAttribute("user_pet_name", "") + "发来的一条消息哦";  
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				
				return "血压管家，发来了" + messageNum + "条消息";
				
			}

			// 把收到的消息保存到本地数据库
			@Override
			public String onSetNotificationTitle(EMMessage message) {
				try{
					System.out.println("----------app------------->");
					com.belvetia.butler.bloodpressure.bean.Message msg =new com.belvetia.butler.bloodpressure.bean.Message();
					// A group message is keyed by its group_id attribute and a one-to-one message
					// by the sender's id. That key, easemob_id, decides which stored row gets
					// replaced below.
					if(message.getChatType() == EMMessage.ChatType.GroupChat){
						msg.isGroup = "1";
						System.out.println("-----群聊----->"+message.toString());
						msg.user_pet_name = message.getStringAttribute("group_name","");
						msg.easemob_id = message.getStringAttribute("group_id","");
						msg.user_head_portrait = message.getStringAttribute("group_icon","");
					}else if(message.getChatType() == EMMessage.ChatType.Chat){
						System.out.println("-----单聊----->"+message.toString());
						msg.user_pet_name = message.getStringAttribute("user_pet_name","");
						msg.isGroup= "0";
						msg.easemob_id = message.getFrom();
						msg.user_head_portrait = message.getStringAttribute("user_head_portrait","");
					}	
					// Text messages keep their body, images are saved with the placeholder "图片",
					// and any other type is saved with empty content.
					if(message.getType() == EMMessage.Type.TXT){
						TextMessageBody txtBody = (TextMessageBody) message.getBody();
						msg.content = txtBody.getMessage();
					}
					else if(message.getType() == EMMessage.Type.IMAGE){
						msg.content = "图片";
						}
					else{
						msg.content ="";
					}
					// system_user and message_data_id default to "0" when the message lacks them.
					msg.isBulter = message.getStringAttribute("system_user", "0");
					System.out.println("--1--");
					msg.isRead ="0";
					msg.message_data_id = message.getStringAttribute("message_data_id", "0"); 
					System.out.println("--2--");
					msg.message_link_url = message.getStringAttribute("message_link_url", "");
					System.out.println("--3--");
					msg.message_type = message.getStringAttribute("message_type","");
					System.out.println("--4--");
					// The message time in milliseconds, stored as a decimal string.
					msg.time = ""+ message.getMsgTime();
					System.out.println("--5--");
					msg.user_id = mainId;
					msg.group_name  = message.getStringAttribute("group_name","");
					System.out.println("-------msg--------->"+msg.toString());
					System.out.println("-------msg---2------>"+msg.toString());
					// message_type defaults to "", so equals never meets null. Any type other than
					// "2" keeps one row per conversation: a second text from the same user deletes
					// the first row and then adds the new one.
					if(!msg.message_type.equals("2")){
						if(DataBaseManager.getInstance(getApplicationContext()).
								findMessageByEasemobId(msg.easemob_id, mainId))
								DataBaseManager.getInstance(getApplicationContext()).
								deleteMessageByEasemobId(msg.easemob_id, mainId);
						DataBaseManager.getInstance(getApplicationContext()).addMessage(msg);
					}else{
						// Type "2" is also keyed by message_data_id, so messages in one
						// conversation with data ids "5" and "6" are kept as two rows, and only a
						// repeat of the same id replaces a row.
						if(DataBaseManager.getInstance(getApplicationContext()).
						findMessageByEasemobIdAndDataId(msg.easemob_id, msg.message_data_id, mainId))
							DataBaseManager.getInstance(getApplicationContext()).
							deleteMessageByEasemobIdAndDataId(msg.easemob_id, msg.message_data_id, mainId);
						DataBaseManager.getInstance(getApplicationContext()).addMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}
		});

	    //小米推送
	    LoggerInterface newLogger = new LoggerInterface() {

	        @Override
	        public void setTag(String tag) {
	            // ignore
	        }

	        @Override
	        public void log(String content, Throwable t) {
	        	Log.d(TAG, content, t);
	        }

	        @Override
	        public void log(String content) {
	            Log.d(TAG, content);
	        }
	    };
	    // Sends the push SDK's log output to Logcat under this class's TAG.
	    Logger.setLogger(this, newLogger);
	    
        if(handler == null){
        	// Built with the application context, so the handler holds no Activity.
        	handler = new MessageReceiver.MessageHandler(getApplicationContext());
        }
	    
	    //小米推送  订阅对于的频道
	    MiPushClient.subscribe(getApplicationContext(), "BloodPressure", null);
	    MiPushClient.setAlias(getApplicationContext(), "mhealth", null);
	    
	    // 注册push服务
	    if (shouldInit()) {
	        MiPushClient.registerPush(this, APP_ID, APP_KEY);
	        LogUtils.i(TAG, "注册小米推送");
	    }

	}
	/*单聊：获取"from"、"timestamp"、"time"等属性，扩展了"user_pet_name"、"user_head_portrait"属性；
群聊增加了"group_name"、"group_icon"、"group_id"属性*/

	//检查是否初始化
	private boolean shouldInit() {
		// Returns true only when an entry has this process's pid and a name equal to the package
		// name, which is the main process. A process named with a ":suffix" after the package name
		// gets false. The result is also false if no entry matches.
		Boolean flag = false;
	    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            flag = true;
	            break;
	        }
	    }
	    return flag;
	}
	
	public static MessageReceiver.MessageHandler getHandler(){
		return handler;
	}

	/**
	 * These four platform LocationListener methods are left empty; fixes arrive through the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	/**
	 * Posted 12 s after startLocation. It stops location updates whether or not a fix has arrived.
	 */
	@Override
	public void run() {
		stopLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, and updates keep running until the timeout stops them.
		if(location!=null){
			aMapLocation = location;
			// An empty city counts as no usable fix: nothing is stored, and updates continue until
			// the 12 s timeout.
			if(location.getCity().length() > 0){
				// Strips the administrative suffix by taking the text before the first "省" or "市":
				// "广东省" becomes "广东" and "深圳市" becomes "深圳". A name without the suffix is stored
				// whole.
				GlobalValueManager.getInstance(getApplicationContext()).setString(getApplicationContext(),
            			"key_province_location", location.getProvince().split("省")[0]);
				
				GlobalValueManager.getInstance(getApplicationContext()).setString(getApplicationContext(),
            			"key_city_location", location.getCity().split("市")[0]);
				
				// Stored as longitude, then "#", then latitude; for example 116.4 and 39.9 give
				// "116.4#39.9".
				GlobalValueManager.getInstance(getApplicationContext()).setString(getApplicationContext(),
            			"key_ll_location", location.getLongitude()+"#"+location.getLatitude());
				if (GlobalValueManager.getInstance(getApplicationContext()).getBoolean(getApplicationContext(),
	                        "key_is_login")){
					// This value is the one the task callbacks and uploadBloodPressList use later.
					mainId = GlobalValueManager.getInstance(this).getString(this, "key_main_id");
					
					HashMap<String, String> map = new HashMap<String, String>();
					// The same main id is sent both as family_id and as main_userId.
					map.put("family_id", mainId);
					map.put("main_userId", mainId);
					
					switchLoginTask = new CommonTwoTask(getApplicationContext(), "switchLoginUser", map);
					// Success leads to onSuccess, which runs the upload; failure is only logged by
					// onFail.
					switchLoginTask.setCallback(this);
					switchLoginTask.setShowProgressDialog(false);
					switchLoginTask.execute();
				}
				
				// Same login check, now for the chat server. On success, groups and conversations
				// are loaded so local chat data is ready; login errors are ignored.
				if (GlobalValueManager.getInstance(getApplicationContext()).getBoolean(getApplicationContext(),
	                        "key_is_login")){			
					// 调用sdk登陆方法登陆聊天服务器
					EMChatManager.getInstance().login(GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(),
	            					"key_easemob_id"), GlobalValueManager.getInstance(getApplicationContext()).getString(getApplicationContext(),
	                        			"key_easemob_pwd"), new EMCallBack() {
						@Override
						public void onSuccess() {
							try {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					    @Override
					    public void onProgress(int progress, String status) {
					    	
					    }
						@Override
						public void onError(int code, String message) {
						}
					});
					
					
				}
				
			}			
			// Stops as soon as a city is known; otherwise the posted timeout stops updates.
			if (location.getCity().length() > 0){
				stopLocation();
			}
		}
	}
	
	// 启动定位，超时后未获得位置则停止
	public void startLocation(){
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		// Uses the "lbs" provider with at most one update per 2000 ms and 10 m of movement.
		aMapLocManager.requestLocationUpdates("lbs",2000,10,this);
		// The timeout stays posted even when an early fix stops location first; run then calls
		// stopLocation again, which the null check absorbs.
		locationHandler.postDelayed(this, 12000);
	}
	
	// 停止定位
	private void stopLocation(){
		// The null check lets stopLocation run twice, once on an early fix and once on the
		// timeout.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	
	private void uploadBloodPressList(){
		// mainId must hold a numeric string here, or parseInt throws; it is set by the location
		// fix that started the switch-login task.
		unUploadBpList = DataBaseManager.getInstance(getApplicationContext()).getUnUploadBloodPressList(Integer.parseInt(mainId));
		// With a null or empty list no task starts and nothing is deleted.
		if (unUploadBpList != null && unUploadBpList.size() > 0){
			List<Map<String, String>> dataList;
			Map<String, String> map;
	    	BloodPressInfo bpi;

	    	dataList = new ArrayList<Map<String,String>>();
	    	for (int i = 0; i < unUploadBpList.size(); i++){
	    		map = new HashMap<String, String>();
	    		bpi = unUploadBpList.get(i);
	    		
	    		map.put("high_press", bpi.getHigh_press());
	        	map.put("low_press", bpi.getLow_press());
	        	map.put("heart_rate", bpi.getHeart_rate());
	        	map.put("remark", bpi.getRemark());
	        	map.put("level", bpi.getLevel());
	        	map.put("data_type", bpi.getData_type());
	        	// A null device number is sent as ""; the other fields are passed as they are.
	        	map.put("device_no", bpi.getDevice_no() == null ? "" : bpi.getDevice_no());
	        	map.put("weight", bpi.getWeight());
	        	map.put("time", bpi.getTime());
	    		dataList.add(map);
	    	}
			
			// Success makes onSuccess delete the rows held in unUploadBpList.
			uploadBloodPressDataListTask = new UploadBloodPressDataListTask(getApplicationContext(), "uploadBloodPressDataList", dataList);
			uploadBloodPressDataListTask.setCallback(this);
			uploadBloodPressDataListTask.setShowProgressDialog(false);
			uploadBloodPressDataListTask.execute();
		}
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		
		// Tells the tasks apart by type: switch-login success stores the user id and then uploads,
		// and upload success deletes the uploaded rows.
		if (task instanceof CommonTwoTask){
			GlobalValueManager.getInstance(getApplicationContext()).setString(getApplicationContext(),
        			"key_user_id", mainId);
			uploadBloodPressList();
		}
		else if (task instanceof UploadBloodPressDataListTask){
			DataBaseManager.getInstance(getApplicationContext()).deleteUnUploadBloodPress(unUploadBpList, mainId);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Failures are only logged, and there is no retry; unsent readings stay in the database
		// and are read again on the next successful switch-login.
		LogUtils.e(TAG, e.getMessage(), e);
	}
}
