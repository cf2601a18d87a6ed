/*
 * Calls bloodPressCommonAPI with a caller-supplied method and parameter map and turns every
 * returned row into a MedicineRecord. Each field is copied by its key name: the id, name, time
 * range, pinlv, jiliang, remark, url, tflag, medicine_time and the alarm fields. The list exists
 * only after a reply with code "0000"; for any other code getmMedicineRecordList returns null, and
 * getRequestStatusResult holds the server's reply.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateUseMedicineRecordTask extends SessionTask {

    private String method = null;

    /**
     * Passed to the call unchanged; the loop variable of the same name in process is a different
     * map, holding one reply row.
     */
    private HashMap<String, String> map = null;

    private CommonStruct cs = null;
    /**
     * Null before process and after a non-"0000" reply, but an empty list when the call succeeds
     * with no rows, so callers can tell a failure from an empty result.
     */
    private List<MedicineRecord> mMedicineRecordList = null;


    public OperateUseMedicineRecordTask(Context context, String method, HashMap<String, String> map) {
        super(context);
        this.map = map;
        this.method = method;
    }


    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        cs = bclient.bloodPressCommonAPI(session, method, map);
        if (cs.getCode().equals("0000")) {
            mMedicineRecordList = new ArrayList<MedicineRecord>();
            List<Map<String, String>> list = cs.getCommonList();
            // Records keep the reply's row order; a key missing from a row passes null to the
            // matching setter.
            for (Map<String, String> map : list) {
                MedicineRecord mr = new MedicineRecord();
                mr.setId(map.get("id"));
                mr.setName(map.get("name"));
                mr.setBegin_time(map.get("begin_time"));
                mr.setEnd_time(map.get("end_time"));
                mr.setPinlv(map.get("pinlv"));
                mr.setJiliang(map.get("jiliang"));
                mr.setRemark(map.get("remark"));
                mr.setUrl(map.get("url"));
                mr.setTflag(map.get("tflag"));
                mr.setMedicine_time(map.get("medicine_time"));
                mr.setAlarm_flag(map.get("alarm_flag"));
                mr.setAlarm_id(map.get("alarm_id"));
                mMedicineRecordList.add(mr);
            }
        }
    }


    public List<MedicineRecord> getmMedicineRecordList() {
        return mMedicineRecordList;
    }

    public CommonStruct getRequestStatusResult() {

        return cs;

    }
}
