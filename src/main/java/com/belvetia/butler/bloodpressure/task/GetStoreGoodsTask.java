/*
 * Fetches one page of store goods from the server and keeps it for getGoodsInfos. The page number
 * is fixed when the task is built. getGoodsInfos returns null until process completes, and it
 * stays null if the call throws before the assignment.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetStoreGoodsTask extends SessionTask {

    private List<GoodsInfo> list;
    private int page;

    public GetStoreGoodsTask(Context context,int page) {
        super(context);
        this.page=page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Only the session and the page are sent; nothing else about the request can be changed
        // after construction.
        list=bClient.getGoodsList(session, page);
    }

    public List<GoodsInfo> getGoodsInfos() {
        return list;
    }

}
