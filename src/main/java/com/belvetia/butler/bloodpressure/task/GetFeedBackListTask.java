/*
 * Loads the session's feedback entries from BloodPressService, passing the max_id given at
 * construction as the second argument of getFeedback. process stores the fetched list, and
 * getFeedBackList returns it; the list is null before a successful run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Feedback;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetFeedBackListTask extends SessionTask {

    private List<Feedback> list;
    /**
     * Fixed for the task's lifetime; there is no setter, so a different value needs a new task.
     */
    private int max_id;
    public GetFeedBackListTask(Context context, int max_id) {
        super(context);
        this.max_id=max_id;

    }


    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        list = bClient.getFeedback(session, max_id);
    }

    public List<Feedback> getFeedBackList() {
        return list;
    }




}
