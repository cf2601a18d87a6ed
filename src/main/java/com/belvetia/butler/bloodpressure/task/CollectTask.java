/*
 * Collects an item identified by an int id and a tType through the collect RPC. The server's
 * RetMsg is held so callers can read or replace it through getRm and setRm.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.tType;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CollectTask extends SessionTask {

    private int id;
    private tType type;
    private RetMsg rm;
    public RetMsg getRm() {
        return rm;
    }
    /**
     * Lets a caller overwrite the stored reply; a later process call replaces it again.
     */
    public void setRm(RetMsg rm) {
        this.rm = rm;
    }
    public CollectTask(Context context, int id, tType type) {
        super(context);
        this.id = id;
        this.type = type;
    }
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {

        BloodPressService.Client bClient = (BloodPressService.Client)client;
        // The id and type are sent exactly as passed to the constructor.
        rm = bClient.collect(session, id, type);
    }

}
