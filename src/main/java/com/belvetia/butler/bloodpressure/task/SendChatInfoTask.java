/*
 * Sends one SengMsgInfo message through sendMessage and keeps the ChatInfo the server returns. The
 * message comes from the constructor and can be replaced with setMessage before the task runs.
 * getChatInfo reads the reply afterwards.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.ChatInfo;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SengMsgInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SendChatInfoTask extends SessionTask {
    private SengMsgInfo message;
    private ChatInfo chatinfo;

    public SengMsgInfo getMessage() {
        return message;
    }

    /**
     * Affects what is sent only if called before process runs.
     */
    public void setMessage(SengMsgInfo message) {
        this.message = message;
    }

    public SendChatInfoTask(Context context, SengMsgInfo message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Each run overwrites chatinfo, so a reused task shows only the last reply.
        chatinfo = bClient.sendMessage(sessionId, message);
    }

    /**
     * Null before a successful run.
     */
    public ChatInfo getChatInfo() {
        return chatinfo;
    }
}
