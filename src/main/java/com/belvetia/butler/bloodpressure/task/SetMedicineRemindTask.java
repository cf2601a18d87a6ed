/*
 * Sends a medicine reminder through setMedicineRemained and keeps the integer the server returns,
 * which getRid exposes.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.MedicineRemind;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SetMedicineRemindTask extends SessionTask {

    /**
     * The reminder is supplied at construction and sent as given each time process runs.
     */
    private MedicineRemind mr;
    private int rid;    // 返回提醒的id
    public SetMedicineRemindTask(Context context, MedicineRemind remind) {
        super(context);
        this.mr = remind;
    }

    public int getRid() {
        return rid;
    }

    /**
     * A value set here is replaced by the server's answer when process completes.
     */
    public void setRid(int rid) {
        this.rid = rid;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // If the call throws, rid keeps its previous value, which is 0 for a new task.
        rid = bClient.setMedicineRemained(sessionId, mr);
    }

}
