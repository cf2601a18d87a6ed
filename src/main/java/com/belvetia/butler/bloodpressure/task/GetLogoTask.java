/*
 * Passes a caller-built parameter map to OtherService.getContent and keeps the returned map.
 * Unlike the other content tasks, the request keys come entirely from the constructor argument.
 * The client given to process must be an OtherService.Client.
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

public class GetLogoTask extends SessionTask {

    private Map<String, String> resultMap;
    private HashMap<String, String> map;

    public GetLogoTask(Context context, HashMap<String, String> map) {
        super(context);
        // Stores the caller's map by reference; changes the caller makes before process runs are
        // sent with the request.
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        OtherService.Client bClient = (OtherService.Client) client;
        resultMap = bClient.getContent(session, map);
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }
}
