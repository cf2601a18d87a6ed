/*
 * Retrieves the session user's UserInfo from the server and exposes it through getUserInfo.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetUserInfoTask extends SessionTask {

    private UserInfo mUserInfo;

    public GetUserInfoTask(Context context) {
        super(context);
        // Starts with an empty UserInfo, so getUserInfo returns a non-null object even before
        // process runs or when the call throws. A successful call replaces this object with the
        // one from the server; it does not fill in this one.
        mUserInfo = new UserInfo();
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mUserInfo = bClient.getUserInfo(session);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

}
