/*
 * Fetches the blood pressure video list as CommonText entries through getBPVideoList and keeps it
 * for getVideoList. The call takes only the session. The list remains null until process stores a
 * result, so it is meaningful only after the task has finished.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetVideoListTask extends SessionTask {

    private List<CommonText> mList;

    public GetVideoListTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mList=bClient.getBPVideoList(session);
    }

    public List<CommonText> getVideoList() {
        return mList;
    }

}
