/*
 * Asks the server whether a newer version exists for the given version name and keeps the returned
 * Update for getUpdate.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Update;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CheckUpdateTask extends SessionTask {
    private String mVersionName;
    /**
     * Null until process returns normally, so read it only after the task has run.
     */
    private Update mUpdate;

    public CheckUpdateTask(Context context, String versionName) {
        super(context);
        mVersionName = versionName;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The version name goes first and the session second in this call.
        mUpdate = bClient.checkUpdate(mVersionName, session);
    }

    public Update getUpdate() {
        return mUpdate;
    }
}
