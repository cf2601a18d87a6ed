/*
 * Sends a key-value request with method set to "get_friend_request" through
 * BloodPressService.getContent and keeps the returned map. The request map is built once in the
 * constructor, so each run of process sends identical parameters. getResultMap exposes the reply
 * and returns null before process completes.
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

public class GetFriendRequestTask extends SessionTask {

    private Map<String, String> result_map;
    /**
     * Holds only the "method" key; no "args" entry is added for this request.
     */
    private Map<String, String> map = new HashMap<String, String>();

    public GetFriendRequestTask(Context context) {
        super(context);
        map.put("method", "get_friend_request");
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        result_map = bClient.getContent(session, map);
    }

    public Map getResultMap() {
        return result_map;
    }
}
