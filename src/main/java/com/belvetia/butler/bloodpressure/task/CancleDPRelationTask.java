/*
 * Cancels a doctor relationship by sending the session and a doctor id fixed at construction to
 * cancelDPRelationship. Nothing returned is stored.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CancleDPRelationTask extends SessionTask {
    /**
     * Set once in the constructor and only read by process.
     */
    private int docId;

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.cancelDPRelationship(session, docId);
    }

    public CancleDPRelationTask(Context context, int doctorId) {
        super(context);
        this.docId = doctorId;
    }

}
