/*
 * Retrieves the session user's friends through BloodPressService.getMyFriends and holds the list
 * for the caller. process fills mList, and getFriends returns it, null until process completes.
 * getContext exposes the inherited mContext, which the constructor passes to the superclass.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Friend;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetFriendListTask extends SessionTask {

    private List<Friend> mList;

    public GetFriendListTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Whatever the server returns, including null, replaces the previous list.
        mList = bClient.getMyFriends(session);

    }

    public List<Friend> getFriends() {
        return mList;
    }

    /**
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }



}
