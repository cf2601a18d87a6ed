/*
 * Asks the server, through the generic getContent call, to set a nickname for a friend of a main
 * user. The request is a string map whose method entry names the server operation. The reply map
 * is kept for getResultMap.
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

public class SetFamilyNickNameTask extends SessionTask {
    private Map<String, String> result_map;
    /**
     * Filled entirely in the constructor and sent unchanged by process.
     */
    private Map<String, String> map = new HashMap<>();

    public SetFamilyNickNameTask(Context context, String main_user_id, String friend_id, String pet_name){
        super(context);

        // The method entry selects the operation; the other keys carry its arguments, all as
        // strings.
        map.put("method", "set_friend_petname");
        map.put("main_user_id", main_user_id);
        map.put("friend_id", friend_id);
        map.put("pet_name", pet_name);
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        result_map = bClient.getContent(sessionId, map);
    }

    /**
     * Returns a raw Map, so callers get no type checking on keys or values. It is null until a
     * successful run.
     */
    public Map getResultMap() {
        return result_map;
    }
}
