/*
 * Sends a string map to OtherService.getContent and keeps the returned map for getResultMap. This
 * task expects an OtherService client rather than a BloodPressService one. Until process has run,
 * getResultMap returns null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.OtherService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class BindAccountTask extends SessionTask {
    private HashMap<String, String> map;
    private Map<String, String> resultMap;
    public BindAccountTask(Context context, HashMap<String, String> map) {
        super(context);
        this.map = map;
    }
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException {
        // process must receive an OtherService client, because any other client type makes this
        // cast fail.
        OtherService.Client bClient = (OtherService.Client)client;
        resultMap = bClient.getContent(session, map);
    }
    public Map<String, String> getResultMap() {
        return resultMap;
    }
}
