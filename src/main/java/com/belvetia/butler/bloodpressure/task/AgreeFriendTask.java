/*
 * Accepts a friendship request over the BloodPressService client, sending only the question id of
 * the given Message. The Message is kept so callers can fetch it with getMessage.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AgreeFriendTask extends SessionTask {
    private Message msg;

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // A null msg makes this line throw NullPointerException before any RPC is sent.
        bClient.agreeAddFriendship(session, msg.getQuestion_id());
    }

    public AgreeFriendTask(Context context, Message msg) {
        super(context);
        this.msg = msg;
    }

    public Message getMessage() {
        return msg;
    }
}
