/*
 * Handles MiPush SDK callbacks for this app. Command results (register, alias, topic, accept time)
 * are cached in this object's fields, and the whole command message is sent as a string Message
 * through MainApplication.getHandler(). When a command result has arguments and the SDK reports no
 * alias, the alias "logout" is set. onReceiveMessage parses the message content as comma-separated
 * key=value pairs, and the type in the first pair picks which screen to open in a new task. The
 * pass-through, click and arrival callbacks only log after calling the superclass.
 */
package com.belvetia.butler.bloodpressure.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvetia.butler.bloodpressure.activity.AutoMeasureResultActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.RedEnvolopeResultActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MyOrderActivity;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

    /**
     * 这是接收透传后显示的通知，我们项目中不用管这种通知
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        LogUtils.i(TAG, "onReceivePassThroughMessage");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        LogUtils.i(TAG, "onNotificationMessageClicked");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        LogUtils.i(TAG, "onNotificationMessageArrived");
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {

        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();

        // Missing or short argument lists give null instead of throwing, so cmdArg1 is null when a
        // registration reports no arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if(MiPushClient.COMMAND_REGISTER.equals(command)){
            // Result code 0 means success, and the first argument is taken as the registration id.
            // The listed error codes only log, appending whatever mRegId this object last cached,
            // which is null if none has been set.
            if (cmdMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtils.i(TAG, "mRegId:" + mRegId);
            } else if (cmdMessage.getResultCode() == 70000002L) {
                LogUtils.i(TAG, "AUTHERICATION_ERROR" + mRegId);
            } else if (cmdMessage.getResultCode() == 70000004L) {
                LogUtils.i(TAG, "INTERNAL_ERROR" + mRegId);
            } else if (cmdMessage.getResultCode() == 70000003L) {
                LogUtils.i(TAG, "INVALID_PAYLOAD" + mRegId);
            } else if (cmdMessage.getResultCode() == 70000001L) {
                LogUtils.i(TAG, "SERVICE_UNAVAILABLE" + mRegId);
            }
        }
    }

    /**
     * 核心代码，重写该方法处理接收到后台发来的消息
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();

        // When a message has both a topic and an alias, only the topic is recorded.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }
        Message msg = Message.obtain();
        msg.obj = miPushMessage.getContent();
        // The content is split on commas, and each pair's value is taken as the text between its
        // first and second "=". Keys are never checked; fields are found by position. For example,
        // "type=03,id=57" gives splits[0]="type=03", whose value "03" selects the question screen,
        // and "57" is passed as questionID. A type outside 01 to 09 opens nothing.
        String[] splits = ((String)msg.obj).split(",");
        LogUtils.i(TAG,mMessage);

        //根据推送消息种类的不同，打开不同的界面
        if("01".equals(splits[0].split("=")[1])){
            //收到自动测量的结果
            BloodPressInfo bpInfo = new BloodPressInfo();
            // Type 01 needs at least ten pairs. Positions 1 to 5 and 7 to 9 are read, position 6
            // is skipped, and the value at position 1 must parse as an int.
            bpInfo.setId(Integer.parseInt(splits[1].split("=")[1]));
            bpInfo.setTime(splits[2].split("=")[1]);
            bpInfo.setHigh_press(splits[3].split("=")[1]);
            bpInfo.setLow_press(splits[4].split("=")[1]);
            bpInfo.setHeart_rate(splits[5].split("=")[1]);
            bpInfo.setRemark(splits[7].split("=")[1]);
            bpInfo.setLevel(splits[8].split("=")[1]);
            bpInfo.setUser_id(splits[9].split("=")[1]);
            Intent intent = new Intent(context, AutoMeasureResultActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            // Every branch that starts a screen sets it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This putExtra call compiles only because BloodPressInfo is Serializable or
            // Parcelable, so the screen receives a copy of the parsed record.
            intent.putExtra("bpInfo",bpInfo);
            context.startActivity(intent);
        }else if("02".equals(splits[0].split("=")[1])){
            //收到健康报告的链接
            Intent intent = new Intent(context, HealthReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("03".equals(splits[0].split("=")[1])){
            //收到问答的推送
            Intent intent = new Intent(context, CommunityDetailsActivity.class);
            intent.putExtra("questionID",splits[1].split("=")[1]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("04".equals(splits[0].split("=")[1])){
            //收到健康知识的推送
            Intent intent = new Intent(context, HealthKnowledgeDetailsActivity.class);
            intent.putExtra("flag", 1);
            // The id is passed on as the raw string, with no parsing, so a non-numeric value still
            // reaches the details screen.
            intent.putExtra("id", splits[1].split("=")[1]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("05".equals(splits[0].split("=")[1])){
            //收到测量提醒
            Intent intent = new Intent(context, MyMessageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("06".equals(splits[0].split("=")[1])){
            //收到添加服药提醒

        }else if("07".equals(splits[0].split("=")[1])){
            //收到添加医生
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Type 07 opens MainActivity with flag="doctor" rather than opening a dedicated
            // screen.
            intent.putExtra("flag","doctor");
            context.startActivity(intent);
        }else if("08".equals(splits[0].split("=")[1])){
            //抢红包
            Intent intent = new Intent(context, RedEnvolopeResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("flag", 1);
            intent.putExtra("id", splits[1].split("=")[1]);
            context.startActivity(intent);
        }else if("09".equals(splits[0].split("=")[1])){
            //跳转到商城订单
            Intent intent = new Intent(context, MyOrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", splits[1].split("=")[1]);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // With a null argument list nothing is cached and the alias fallback is skipped. The
        // result code and reason are still recorded and sent.
        if (arguments != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(command)) {
                // Each command caches its arguments only when the count matches exactly; otherwise
                // the previously cached value stays.
                if (arguments.size() == 1) {
                    mRegId = arguments.get(0);
                }
            } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command) || MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
                if (arguments.size() == 1) {
                    mAlias = arguments.get(0);
                }
            } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)
                    || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
                if (arguments.size() == 1) {
                    mTopic = arguments.get(0);
                }
            } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
                // The accept-time command carries two arguments, start then end, and both are
                // cached together.
                if (arguments.size() == 2) {
                    mStartTime = arguments.get(0);
                    mEndTime = arguments.get(1);
                }
            }
            // The SDK's stored alias list is checked, so this runs whenever the device holds no
            // alias.
            List<String> aliases = MiPushClient.getAllAlias(context);
            if(aliases == null || aliases.isEmpty()){
                //没有别名时，设置一个logout别名，保证小米推送始终有一个别名存在
                MiPushClient.setAlias(context,"logout",null);
            }
        }

        // This runs for every command result, failures included, so the handler sees each
        // command's outcome.
        mResultCode = miPushCommandMessage.getResultCode();
        mReason = miPushCommandMessage.getReason();
        Message msg = Message.obtain();
        msg.obj = miPushCommandMessage.toString();
        // The Message has no what value, and its obj is the command message's toString().
        // MainApplication.getHandler() must return a handler before any command result arrives.
        MainApplication.getHandler().sendMessage(msg);

    }


    //此处为小米服务器返回的一些消息，包括注册信息，register id。
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    /**
     * Starts as an empty string rather than null; the alias fallback reads the SDK's alias list
     * instead of this field.
     */
    private String mAlias = "";
    /**
     * Holds the last topic seen in either a message or a subscribe or unsubscribe result.
     */
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    /**
     * getClass() is used, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    private String mRegId;

    /**
     * Reads each message's obj as a String, matching the messages built in onCommandResult, and
     * does nothing further with it.
     */
    public static class MessageHandler extends Handler{

        private Context context;

        public MessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
        }
    }
}
