/*
 * Sends a single makeZan request for an item identified by an id and a tType, and stores the
 * server's RetMsg for getRet. Both values are fixed by the constructor, so the caller picks any
 * tType directly. MakeZanTask, by contrast, maps a number to question or answer.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressure.rpc.tType;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class MakeZanHealthKnowledgeTask extends SessionTask {

    private RetMsg ret;
    private int id;
    private tType type;

    public RetMsg getRet() {return ret;}

    public void setRet(RetMsg ret) {this.ret = ret;}

    public MakeZanHealthKnowledgeTask(Context context,int id,tType type) {
        super(context);
        this.id = id;
        this.type = type;
    }


    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Replaces ret on each successful run. If the call throws, ret keeps its previous value:
        // null, or whatever was set through setRet.
        ret = bClient.makeZan(session,id,type);
    }
}
