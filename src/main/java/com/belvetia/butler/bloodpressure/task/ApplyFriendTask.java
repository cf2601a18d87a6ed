/*
 * Sends a friendship application with the session and a free-text content string fixed at
 * construction. Nothing is returned to the caller.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class ApplyFriendTask extends SessionTask {
    private String mContent;

    public ApplyFriendTask(Context context, String content) {
        super(context);
        mContent = content;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The content goes out as given, with no trimming or empty check here.
        bClient.applyForFriendship(session, mContent);
    }
}
