/*
 * Binds an account string through bindFanxianAccount and keeps the server's RetMsg, which
 * getResult returns.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class BindFanxianAccountTask extends SessionTask {

    private String account;
    private RetMsg rm;
    public BindFanxianAccountTask(Context context, String account) {
        super(context);
        this.account = account;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Each reply replaces the one before it. If the call throws, getResult keeps returning the
        // previous reply, or null on first use.
        rm = bClient.bindFanxianAccount(session, account);
    }

    public RetMsg getResult() {
        return rm;
    }


}
