/*
 * Requests one page of self-management history, as a list of strings, through the client's
 * operateSelfManagement call and keeps it for getSelfManageList. The page is fixed at
 * construction, and the list is null until process has returned.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetSelfManageHistoryTask extends SessionTask {

    private List<String> mList;
    private int page;

    public GetSelfManageHistoryTask(Context context,int page) {
        super(context);
        this.page=page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The operation is passed as byte 1 with an empty text argument. The page is narrowed to a
        // short, so a page above 32767 wraps to a negative number.
        mList = bClient.operateSelfManagement(session, (byte)1,"",(short) page);
    }

    public List<String> getSelfManageList() {
        return mList;
    }

}
