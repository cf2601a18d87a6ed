/*
 * Fetches the newest blood pressure records through BloodPressService.getNewBloodPressData,
 * passing the user id given at construction alongside the session string. process stores the
 * returned list, and getNewBloodPressList returns it, null before a completed run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetNewBloodPressDataTask extends SessionTask {


    private List<BloodPressInfo> list;
    /**
     * Set only by the constructor, so requesting records for another id needs a new task.
     */
    private int user_id;

    public GetNewBloodPressDataTask(Context context, int user_id) {
        super(context);
        this.user_id = user_id;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        list = bClient.getNewBloodPressData(session,user_id);
    }

    public List<BloodPressInfo> getNewBloodPressList() {
        return list;
    }


}
