/*
 * Requests a URL for a trade number through BloodPressService.getContent, sending a map with
 * method "get_url" and the trade number under "args". The request map is built in the constructor
 * that takes a trade number. process sends it and stores the reply, which getResultMap returns.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetHongbaoUrlTask extends SessionTask {

    private Map<String, String> result_map;
    private Map<String, String> map;

    public GetHongbaoUrlTask(Context context, String trade_no) {
        super(context);
        map = new HashMap<String, String>();
        map.put("method", "get_url");
        map.put("args", trade_no);
    }

    /**
     * Builds no request map, so map is still null when process passes it to getContent.
     */
    public GetHongbaoUrlTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        result_map = bClient.getContent(session, map);
    }

    public Map<String, String> getResultMap() {
        return result_map;
    }


}
