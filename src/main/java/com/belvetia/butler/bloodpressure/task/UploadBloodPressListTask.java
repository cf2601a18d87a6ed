/*
 * Uploads a list of blood pressure readings in one uploadBloodPressList call and keeps the RetMsg
 * reply for getResult.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadBloodPressListTask extends SessionTask {
    private List <BloodPressInfo> list;
    private RetMsg rm;

    /**
     * Only the reference is stored, so entries the caller adds or removes before the task runs
     * change what is sent.
     */
    public UploadBloodPressListTask(Context context, List <BloodPressInfo> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // All readings go in a single request; if it throws, rm stays null.
        rm = bClient.uploadBloodPressList(sessionId, list);
    }

    public RetMsg getResult() {
        return rm;
    }
}
