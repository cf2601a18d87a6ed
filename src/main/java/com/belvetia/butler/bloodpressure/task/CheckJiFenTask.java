/*
 * Asks the server for the result of one task through the generic getContent call. The constructor
 * fills a request map with the method name and the task id as a string. process stores the reply
 * map for getResultMap.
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

public class CheckJiFenTask extends SessionTask{
    private Map<String, String> result_map;
    /**
     * Built per instance and filled only in the constructor, so one task object always asks about
     * a single id.
     */
    private Map<String, String> map = new HashMap<String, String>();

    public CheckJiFenTask(Context context, int task_id) {
        super(context);
        map.put("method", "get_jifen_task_result");
        // Example: task id 15 is sent as the string "15".
        map.put("task_id", task_id+"");
    }
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        result_map = bClient.getContent(session, map);
    }
    public Map<String, String> getResultMap() {
        return result_map;
    }
}
