/*
 * Sends a daily-task operation, made of a type code and a task string, through opreateDailyTask
 * and keeps the returned list of strings for getDailyTaskList. Both inputs are fixed by the
 * constructor.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateDailyTaskListTask extends SessionTask {

    private int type;
    private String task;
    private List<String> list;
    public OperateDailyTaskListTask(Context context,int type,String task) {
        super(context);
        this.type=type;
        this.task=task;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
         // The arguments go in the order session, task, then type, which is the reverse of the
         // constructor's type-then-task order.
         list=bClient.opreateDailyTask(session, task, type);
    }

    public List<String> getDailyTaskList() {
        return list;
    }

}
