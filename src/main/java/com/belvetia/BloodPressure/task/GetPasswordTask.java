/*
 * Calls getPassword with the session and the email given at construction. Nothing from the call is
 * kept, so the outcome shows only in whether process completes or throws.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetPasswordTask extends SessionTask {
    /**
     * Fixed at construction with no setter, so another address needs a new task.
     */
    private String mEmail;

    public GetPasswordTask(Context context, String email) {
        super(context);

        mEmail = email;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException,
            DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Any value getPassword returns is ignored.
        bClient.getPassword(session, mEmail);
    }

}
