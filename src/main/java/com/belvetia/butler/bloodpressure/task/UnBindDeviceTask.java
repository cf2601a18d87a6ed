/*
 * Unbinds one device, identified by a string id, through unBindDevice, and keeps the RetMsg reply
 * for getResult.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UnBindDeviceTask extends SessionTask {
    private String deviceId;
    private RetMsg rm;

    public UnBindDeviceTask(Context context, String deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The third argument is always 1 in this task. rm stays null if the call throws.
        rm = bClient.unBindDevice(sessionId, deviceId, 1);
    }

    /**
     * Null before a successful run.
     */
    public RetMsg getResult() {
        return rm;
    }
}
