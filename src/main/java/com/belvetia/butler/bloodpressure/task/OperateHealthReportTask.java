/*
 * Runs an operateHealthReport request with a type code and a HealthReport, both given to the
 * constructor, and keeps the list of reports the server returns for getHealthReportList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateHealthReportTask extends SessionTask {

    private int type;
    private HealthReport hh;
    private List<HealthReport> list;

    public OperateHealthReportTask(Context context,int type,HealthReport hh) {
        super(context);
        this.type=type;
        this.hh=hh;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The type is narrowed to a byte before sending, so only values from -128 to 127 arrive
        // unchanged. hh is sent exactly as it was passed to the constructor.
        list=bClient.operateHealthReport(session, (byte)type, hh);
    }

    public List<HealthReport> getHealthReportList() {
        return list;
    }

}
