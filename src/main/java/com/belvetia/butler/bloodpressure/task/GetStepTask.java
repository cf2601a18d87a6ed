/*
 * Loads step records for one user within a minimum and maximum id through getStepList and keeps
 * them for this task's getStepList. The constructor fixes the two id bounds and the user id.
 * getContext exposes the inherited context, so a caller that holds only the task can still reach
 * it.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;
import android.util.Log;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Step;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetStepTask extends SessionTask {

    private int minId;
    private int maxId;
    private List<Step> mList;
    private int userId;
    public GetStepTask(Context context, int min,int max,int id) {
        super(context);
        minId=min;
        maxId=max;
        userId=id;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Logs the requested bounds at error level on every run, before the remote call is made.
        Log.e("GetStep", "min:"+minId+"  max:"+maxId);
        mList=bClient.getStepList(session, minId, maxId, userId);
    }

    public List<Step> getStepList() {
        return mList;
    }
    public Context getContext(){
    	return  mContext;
    }

}
