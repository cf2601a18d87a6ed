/*
 * Asks the service for a single MyQANum value for the session and keeps it for getMyQANum. Unlike
 * the list tasks, it stores one object rather than a list.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.BloodPressure.thrift.MyQANum;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyQANumTask extends SessionTask {
    /**
     * Null until process has run.
     */
    private MyQANum myQANum;


    public GetMyQANumTask(Context context) {
        super(context);
    }

    /**
     * The throws clause, including InvalidIdentifyingCodeException, must fit what the overridden
     * process declares, because Java forbids adding checked exceptions in an override.
     */
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        myQANum = bClient.getMyQANum(session);
    }

    public MyQANum getMyQANum() {
        return myQANum;
    }
}
