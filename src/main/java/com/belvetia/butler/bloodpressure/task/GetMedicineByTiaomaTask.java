/*
 * Looks up a medicine through BloodPressService.getMedicineByTiaoma using a code string and an int
 * type, both set at construction. process stores the returned Medicine, which getMedicine hands
 * back and which is null until a run completes.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Medicine;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMedicineByTiaomaTask extends SessionTask {

    private String code;
    private int type;
    private Medicine medicine;
    
    public GetMedicineByTiaomaTask(Context context, String code, int type) {
        super(context);
        this.code=code;
        this.type=type;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException{
        BloodPressService.Client bClient = (BloodPressService.Client)client;
        // Overwrites any earlier result, so rerunning the task with the same code and type
        // replaces the previous object.
        medicine = bClient.getMedicineByTiaoma(session, code, type);
    }

    public Medicine getMedicine(){
        return medicine;
    }
}
