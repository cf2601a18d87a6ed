/*
 * Ends a friendship by sending the session and the friend id given at construction to
 * cancelFriendship. No result is kept.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CancelFriendTask extends SessionTask {
    private int mFriendId;

    public CancelFriendTask(Context context, int id) {
        super(context);
        mFriendId = id;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The id goes out unchecked, so zero or negative values reach the server as they are.
        bClient.cancelFriendship(session, mFriendId);
    }

}
