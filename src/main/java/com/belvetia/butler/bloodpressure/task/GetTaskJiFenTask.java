/*
 * Retrieves the user's JiFenData with a single getTaskJiFen call and stores it for getJiFenData.
 * The task takes no input besides the context. The field is overwritten each time process runs and
 * is null before the first successful run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetTaskJiFenTask extends SessionTask {

    private JiFenData jiFenData;
    
    public GetTaskJiFenTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        jiFenData=bClient.getTaskJiFen(session);
    }

    public JiFenData getJiFenData() {
        return jiFenData;
    }
    
}
