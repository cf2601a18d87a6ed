/*
 * Marks one item, identified by its int id, as collected through collectTips under the current
 * session. No reply is stored, so success is the absence of an exception.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class TipCollectTask extends SessionTask {

    private int id;

    /**
     * The id is fixed here; the task has no setter to change it later.
     */
    public TipCollectTask(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client)client;
        bClient.collectTips(sessionId, id);
    }
}
