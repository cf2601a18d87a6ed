/*
 * Fetches one page of the session user's doctors via BloodPressService.getMyDoctorList. The page
 * number starts at 0 and can be changed with setPage before a run, and the page size is the
 * inherited mCountPerPage. getDoctorList returns the last fetched page.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyDoctorListTask extends SessionTask {

    private List<DoctorInfo> mList;
    private int mPage = 0;

    public GetMyDoctorListTask(Context context) {
        super(context);
    }

    /**
     * Takes effect on the next process call only; the stored list is not refreshed until then.
     */
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mList = bClient.getMyDoctorList(session, mPage, mCountPerPage);
    }

    public List<DoctorInfo> getDoctorList() {
        return mList;
    }



}
