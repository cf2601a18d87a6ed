/*
 * Sends one addJiFen call over the BloodPressService client, passing the session and the type
 * number given at construction.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AddJiFenTask extends SessionTask {

    private int type;

    public AddJiFenTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException,
            AException, SessionExpiredException, UserNotLoginException{
        // The cast throws ClassCastException if the client handed in is not a BloodPressService
        // client. Any result of the call is not kept.
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.addJiFen(session, type);
    }
}
