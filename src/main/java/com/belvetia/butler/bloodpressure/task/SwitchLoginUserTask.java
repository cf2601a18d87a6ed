/*
 * Tells the server to switch the logged-in user, passing a target id and a main id to
 * switchLoginUser under the current session. No reply is kept, and errors reach the caller only as
 * exceptions.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SwitchLoginUserTask extends SessionTask {
    private int id;
    private int mainId;

    /**
     * Both ids are sent unchanged, id first and then mainId; neither is checked here.
     */
    public SwitchLoginUserTask(Context context, int id, int mainId) {
        super(context);
        this.id = id;
        this.mainId = mainId;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client)client;
        bClient.switchLoginUser(sessionId, id, mainId);
    }
}
