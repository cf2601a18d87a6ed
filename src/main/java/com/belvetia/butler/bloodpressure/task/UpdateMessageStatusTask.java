/*
 * Updates the status of one message, identified by its int id, through updateMessageStatus. There
 * is no reply to keep, so success is the absence of an exception.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UpdateMessageStatusTask extends SessionTask{
    private int mid;

    public UpdateMessageStatusTask(Context context, int id) {
        super(context);
        this.mid = id;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client)client;
        bClient.updateMessageStatus(sessionId, mid);
    }
}
