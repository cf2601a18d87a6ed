/*
 * Asks the server for the count that getMessageCount returns for the session's user and exposes it
 * through getNum.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetUnreadMessageCountTask extends SessionTask {

    /**
     * Holds the count from the last run. Being a primitive int, it reads 0 before process runs or
     * when the call throws, so a caller cannot tell that case apart from a real count of zero.
     */
    private int num;
    public GetUnreadMessageCountTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        num=bClient.getMessageCount(session);
    }

    public int getNum() {
        return num;
    }

}
