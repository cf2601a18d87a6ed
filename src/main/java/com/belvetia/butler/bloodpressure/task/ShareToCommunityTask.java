/*
 * Requests a share to the community through the generic getContent call, naming the server
 * operation share_to_question in the map's method entry. The order id travels under the key args
 * and the type under the key type. The server's reply map is kept for getResultMap.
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

public class ShareToCommunityTask  extends SessionTask {
    private Map<String, String> result_map;
    /**
     * Built once in the constructor and sent unchanged by process.
     */
    private Map<String, String> map = new HashMap<>();

    public ShareToCommunityTask(Context context, String order_id, String type){
        super(context);

        map.put("method", "share_to_question");
        map.put("type", type);
        map.put("args", order_id);

    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        result_map = bClient.getContent(sessionId, map);
    }

    /**
     * Returns a raw Map with no type parameters; it is null until a successful run.
     */
    public Map getResultMap() {
        return result_map;
    }
}
