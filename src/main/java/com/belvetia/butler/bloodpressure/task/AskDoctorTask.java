/*
 * Submits a question through operateAskDoctor, passing the session, a fixed 0 and the AskDoctor
 * object handed to the constructor. Nothing from the call is stored.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AskDoctorTask extends SessionTask {
	private AskDoctor ad;
    
    public AskDoctorTask(Context context, AskDoctor adc) {
        super(context);
        ad = adc;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, 
            UserNotLoginException,
            DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The 0 is a constant, so this task never sends another value for that argument. Any
        // exception the call raises goes up to the caller of process.
        bClient.operateAskDoctor(session, 0, ad);
    }
}
