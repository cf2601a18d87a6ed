/*
 * Handles callbacks from the Xiaomi push SDK. Pass-through messages arrive as comma-separated
 * "key=value" pairs, and the value of the first pair chooses which activity to launch. Later pairs
 * carry that activity's extras, identified by position. Command results store their arguments in
 * instance fields and are then forwarded as a Message to the handler returned by
 * MainApplication.getHandler(). MessageHandler is the Handler type that can receive those
 * messages; it reads their obj as a String.
 */
package com.belvetia.butler.bloodpressure.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belvetia.butler.bloodpressure.activity.AutoMeasureResultActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送接收器
 */

public class MessageReceiver extends PushMessageReceiver
{

    /**
     * Registration id, copied from a "register" command result that has exactly one argument.
     */
    private String mRegId;
    private String mTopic;
    /**
     * Starts empty, not null; set from a message's alias only when the message has no topic, or
     * from a set-alias or unset-alias result.
     */
    private String mAlias="";
    private String mStartTime;
    private String mEndTime;
    private String mMessage;
    /**
     * Stays -1 until the first command result arrives.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    /**
     * Keys are ignored: only the text after '=' is used, and a pair's meaning comes from its
     * position. For example, "type=03,qid=15" opens CommunityDetailsActivity with questionID "15".
     * A first value that matches none of the branches starts nothing.
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message)
    {
        // 透传消息
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic()))
        {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias()))
        {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        msg.obj = message.getContent();
        // An entry without '=' gives an index out of range when [1] is read, and so does content
        // with fewer entries than the chosen branch reads.
        String[] str = ((String) msg.obj).split(",");
        Log.i("37mHealth", str.toString());
        System.out.println((String) msg.obj);
        // 设备测量结果的响应
        if ("01".equals((str[0].split("=")[1])))
        {
            // Entries 1 to 5 and 7 to 9 fill the record and entry 6 is skipped; entry 1 must parse
            // as an int, or Integer.parseInt throws NumberFormatException.
            BloodPressInfo info = new BloodPressInfo();
            // 存放消息通知传过来的info
            info.setId(Integer.parseInt(str[1].split("=")[1]));
            info.setTime(str[2].split("=")[1]);
            info.setHigh_press(str[3].split("=")[1]);
            info.setLow_press(str[4].split("=")[1]);
            info.setHeart_rate(str[5].split("=")[1]);
            info.setRemark(str[7].split("=")[1]);
            info.setLevel(str[8].split("=")[1]);
            info.setUser_id(str[9].split("=")[1]);

            Intent intent = new Intent(context, AutoMeasureResultActivity.class);
            // A receiver's Context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在intent上重新设置标志
            intent.putExtra("bpInfo", info);
            context.startActivity(intent);
        } else if ("02".equals((str[0].split("=")[1])))
        {
            Intent intent = new Intent(context, HealthReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("03".equals(str[0].split("=")[1]))
        {
            Intent intent = new Intent(context, CommunityDetailsActivity.class);
            intent.putExtra("questionID", str[1].split("=")[1]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("04".equals(str[0].split("=")[1]))
        {
            Intent intent = new Intent(context, HealthKnowledgeDetailsActivity.class);
            // Here "flag" is the int 1, while the branch for "07" puts the String "doctor" under
            // the same key.
            intent.putExtra("flag", 1);
            intent.putExtra("id", str[1].split("=")[1]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("05".equals(str[0].split("=")[1]))
        {
            Intent intent = new Intent(context, MyMessageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("06".equals(str[0].split("=")[1]))
        {

        } else if ("07".equals(str[0].split("=")[1]))
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("flag", "doctor");
            context.startActivity(intent);
        }

    }

    /**
     * Each command stores its arguments only when their count matches what it expects. Otherwise
     * the fields keep their earlier values, but the alias check, result code, reason and
     * forwarding below still run whenever the argument list is not null.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message)
    {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        if (arguments != null)
        {
            if ("register".equals(command) && arguments.size() == 1)
            {
                mRegId = arguments.get(0);
            } else if (("set-alias".equals(command) ||
                    "unset-alias".equals(command)) && arguments.size() == 1)
            {
                mAlias = arguments.get(0);
            } else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command) ||
                    MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) && arguments.size() == 1)
            {
                mTopic = arguments.get(0);
            } else if ("accept-time".equals(command) && arguments.size() == 2)
            {
                //设置允许推送的时间段。设置了时间段，只有在设置的时间段才能接收到推送消息
                mStartTime = arguments.get(0);
                mEndTime = arguments.get(1);
            }
            // The SDK's stored alias list is checked, so this runs whenever the device holds no
            // alias.
            List<String> aliases = MiPushClient.getAllAlias(context);
            if (aliases == null || aliases.isEmpty())
            {
                // The second argument is null, so no category is passed with the alias.
                MiPushClient.setAlias(context, "logout", null);
            }
        }
        // 服务端业务处理结果，用以表示是否成功
        mResultCode = message.getResultCode();
        // 服务端失败的原因描述，用以表示指令执行失败的原因
        mReason = message.getReason();

        // Message.obtain takes a Message from the shared pool. The command result's text is the
        // obj that the application handler gets.
        Message msg = Message.obtain();
        msg.obj = message.toString();
        MainApplication.getHandler().sendMessage(msg);
    }

    /**
     * Static nested class, so it holds no reference to a receiver instance. Its only state is the
     * Context passed in.
     */
    public static class MessageHandler extends Handler
    {
        private Context context;

        public MessageHandler(Context context)
        {
            this.context = context;
        }

        @Override public void handleMessage(Message msg)
        {
            // The cast works for messages from onCommandResult, because their obj is a String; any
            // other obj type throws ClassCastException.
            String obj = (String) msg.obj;

        }
    }
}
