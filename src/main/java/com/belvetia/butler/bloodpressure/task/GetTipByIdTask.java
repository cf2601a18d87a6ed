/*
 * Fetches a single Tips record by id through getTipsById and holds it in mTip. The id is set in
 * the constructor, but setTipId can replace it before the task runs, because process reads the
 * field only when it is called. setmTip lets a caller preset or clear the result, and the next
 * successful run overwrites that value.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Tips;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetTipByIdTask extends SessionTask {

    private Tips mTip;//小贴士
    private int tipId;//小贴士ID

    public GetTipByIdTask(Context context,int id) {
        super(context);
        this.tipId=id;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mTip=bClient.getTipsById(session, tipId);
    }

    public Tips getmTip() {
        return mTip;
    }

    public void setmTip(Tips mTip) {
        this.mTip = mTip;
    }

    public int getTipId() {
        return tipId;
    }

    public void setTipId(int tipId) {
        this.tipId = tipId;
    }

}
