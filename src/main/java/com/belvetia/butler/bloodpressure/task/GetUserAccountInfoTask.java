/*
 * Loads the user's UserAccountInfo with a single getUserAccountInfo call on the Thrift client and
 * keeps it for the getter of the same name. Nothing is sent besides the session. The field stays
 * null until process has stored a response.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetUserAccountInfoTask extends SessionTask {

    private UserAccountInfo userAccountInfo;

    public GetUserAccountInfoTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        userAccountInfo=bClient.getUserAccountInfo(session);
    }

    public UserAccountInfo getUserAccountInfo() {
        return userAccountInfo;
    }
}
