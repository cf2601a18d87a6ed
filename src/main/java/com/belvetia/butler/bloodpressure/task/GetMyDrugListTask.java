/*
 * Fetches a page of the user's medicines through BloodPressService.getMedicine and keeps it for
 * getDrugList. The page starts at 0 and can be changed with setPage before running.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Medicine;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyDrugListTask extends SessionTask {

    private List<Medicine> mList;
    private int mPage = 0;

    public GetMyDrugListTask(Context context) {
        super(context);
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Only the page varies between runs; the last two arguments are always the fixed values
        // 200 and 1.
        mList = bClient.getMedicine(session, mPage, 200,1);
    }

    public List<Medicine> getDrugList() {
        return mList;
    }

}
