/*
 * Applies a health plan operation through useHealthPlan, passing a plan id and a type code that
 * the constructor fixes. The task stores nothing. A caller learns of success only from process
 * returning without an exception.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateHealthPlanTask extends SessionTask {

    private int plan_id;
    private int type;

    public OperateHealthPlanTask(Context context,int plan_id,int type) {
        super(context);
        this.plan_id=plan_id;
        this.type=type;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.useHealthPlan(session, plan_id, type);
    }

}
