/*
 * Holds one medicine record and an operation code, and sends both to the blood-pressure service's
 * operateMedicineRecord call under the session id passed to process. It keeps the list the server
 * returns. Callers set the record and the code through the setters before the task runs, then read
 * the list with getmMedicineRecordList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateMedicineRecordTask extends SessionTask {
    private MedicineRecord mMedicineRecord;
    /**
     * Operation code sent to the server; process narrows it to a byte.
     */
    private int type;
    private List<MedicineRecord> mMedicineRecordList;

    public MedicineRecord getM() {
        return mMedicineRecord;
    }

    public void setM(MedicineRecord m) {
        this.mMedicineRecord = m;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null until process completes; it then holds whatever list the server returned, including
     * null.
     */
    public List <MedicineRecord> getmMedicineRecordList() {
        return mMedicineRecordList;
    }

    public void setmMedicineRecordList(List <MedicineRecord> mMedicineRecordList) {
        this.mMedicineRecordList = mMedicineRecordList;
    }

    public OperateMedicineRecordTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException,
            SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The (byte) cast keeps only the low eight bits, so 300 is sent as 44; codes must stay
        // within -128 to 127 to arrive unchanged. A client that is not a BloodPressService.Client
        // fails the cast with ClassCastException.
        mMedicineRecordList = bClient.operateMedicineRecord(sessionId, (byte) type, mMedicineRecord);
    }
}
