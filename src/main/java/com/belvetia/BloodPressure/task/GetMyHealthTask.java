/*
 * Fetches the reports that getMyReport returns for the session and keeps them in mHealth, which
 * getMyHealth returns. No arguments besides the session are sent.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.BloodPressure.thrift.Report;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyHealthTask extends SessionTask {
    /**
     * Holds a list of Report objects; null until process stores the service reply.
     */
    private List<Report> mHealth;

    public GetMyHealthTask(Context context) {
        super(context);
    }

    /**
     * Declares InvalidIdentifyingCodeException in addition to the session exceptions. This
     * compiles only because the overridden process declares it as well.
     */
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mHealth = bClient.getMyReport(session);
    }

    public List<Report> getMyHealth() {
        return mHealth;
    }
}
