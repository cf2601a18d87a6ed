/*
 * Handles Xiaomi push callbacks. A pushed message is parsed as comma-separated key=value pairs and
 * opens one of four screens. A command result records the returned registration, alias, topic or
 * accept-time values and forwards its text to the application's shared handler. Parsing goes by
 * position, not by key: the value of the first pair picks the screen, and later pairs fill its
 * data in a fixed order.
 */
package com.belvetia.BloodPressure.Service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belvetia.BloodPressure.MainApplication;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.ui.activity.personal.MyHealthActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.MyAQDetailActivity;
import com.belvetia.BloodPressure.ui.activity.record.ResultActivity;
import com.belvetia.BloodPressure.ui.activity.tips.TipsDetailActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 处理Xiaomi_push小米消息推送
 * 
 */
public class MessageReceiver extends PushMessageReceiver {

	/**
	 * These hold the latest values reported by the push SDK. The callbacks below write them, and
	 * they live only as long as this receiver instance.
	 */
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias = "";
	private String mStartTime;
	private String mEndTime;

	/**
	 * handler处理消息类
	 * 
	 */
	public static class MessageHandler extends Handler {
		private Context context;

		public MessageHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			String show = (String) msg.obj;
		}
	}
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Log.v("com.belvetia.BloodPressure",
				"onReceiveMessage is called. " + message.toString());
		 mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		Message msg = Message.obtain();
		msg.obj = message.getContent();
		String contents = (String) msg.obj;
		if (contents == null) {
			return;
		}
	   // Each element is one pair. Only the text between its first and second '=' is used, so
	   // "t=04,id=12" yields the code "04" and the value "12".
	   String[] content = contents.split(",");
	   
	   System.out.println((String) msg.obj);
	   try {
		 // Code 01 needs ten pairs, read in order as id, time_n, high and low pressure, heart
		 // rate, mood, remark, level and member id. A shorter message, or a number that fails to
		 // parse, is caught below, and then no screen opens.
		 if("01".equals(content[0].split("=")[1])){
			 BloodPressInfo info = new BloodPressInfo();
		     info.setId(Integer.parseInt(content[1].split("=")[1]));
		     info.setTime_n(Long.valueOf(content[2].split("=")[1]));					     
		     info.setHigh_press(content[3].split("=")[1]);
		     info.setLow_press(content[4].split("=")[1]);
		     info.setHeart_rate(content[5].split("=")[1]);
		     info.setMood(content[6].split("=")[1]);
			 info.setRemark(content[7].split("=")[1]);
			 info.setLevel(Byte.parseByte(content[8].split("=")[1]));
			 info.setMemberId(Integer.parseInt(content[9].split("=")[1]));
			 Intent intent = new Intent(context,ResultActivity.class);
			 // This flag is needed because a receiver's context is not an Activity, and starting
			 // an activity from such a context requires a new task.
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.putExtra("info", info);
			 context.startActivity(intent);
		 }else if("02".equals(content[0].split("=")[1])){
			 Intent intent = new Intent(context,MyHealthActivity.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		 }else if("03".equals(content[0].split("=")[1])){
			 Intent intent = new Intent(context,MyAQDetailActivity.class);
			 // Codes 03 and 04 read only the second pair, as an integer id; for example,
			 // "t=03,q=7" opens question 7. Any other code opens nothing.
			 intent.putExtra("questionId", Integer.valueOf(content[1].split("=")[1]));
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		 }else if("04".equals(content[0].split("=")[1])){
			 Intent intent = new Intent(context, TipsDetailActivity.class);
			 intent.putExtra("tipid", Integer.valueOf(content[1].split("=")[1]));
			 intent.putExtra("collect", "no");
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		 }
	   } catch (ArrayIndexOutOfBoundsException e) {
		   Log.w("com.belvetia.BloodPressure", "incomplete push message: " + contents);
	   } catch (NumberFormatException e) {
		   Log.w("com.belvetia.BloodPressure", "invalid number in push message: " + contents);
	   }

	}



	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("com.belvetia.BloodPressure",
				"onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		if (arguments != null) {
			// Arguments are stored only when their count matches the command: one for register,
			// the alias commands and the topic commands, and two for accept-time, which gives a
			// start and an end time.
			if ("register".equals(command)
					&& arguments.size() == 1) {
				mRegId = arguments.get(0);
			} else if (("set-alias".equals(command) || "unset-alias"
					.equals(command)) && arguments.size() == 1) {
				mAlias = arguments.get(0);
			} else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command) || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC
					.equals(command)) && arguments.size() == 1) {
				mTopic = arguments.get(0);
			} else if ("accept-time".equals(command)
					&& arguments.size() == 2) {
				mStartTime = arguments.get(0);
				mEndTime = arguments.get(1);
			}
			Log.e("devuser______推送", mAlias+"   别名");
			// The SDK's stored alias list is checked, so this runs whenever the device holds no
			// alias.
			List<String> aliases = MiPushClient.getAllAlias(context);
			if (aliases == null || aliases.isEmpty()) {
				// 注销小米推送
					MiPushClient.setAlias(context,"logout", null);
			}
			
		}
		// The result code and reason are saved for every command, even when arguments are null.
		// The whole command message is then posted as text to the application handler.
		mResultCode = message.getResultCode();
		mReason = message.getReason();
		Message msg = Message.obtain();
		msg.obj = message.toString();
		MainApplication.getHandler().sendMessage(msg);
	}

}
