/*
 * Ends the session on the server, then blanks the stored username and password through
 * ProfileManager, using the inherited context.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class LogoutTask extends SessionTask {

    public LogoutTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The server logout runs first. If it throws, the saved credentials stay in place and
        // nothing is cleared locally.
        bClient.logout(session);
        ProfileManager.getInstance().setUsername(mContext, "");
        ProfileManager.getInstance().setPassword(mContext, "");
    }
}
