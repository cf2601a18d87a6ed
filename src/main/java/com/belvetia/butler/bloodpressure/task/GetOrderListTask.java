/*
 * Loads one page of orders for the session through BloodPressService.getOrdersList, with the page
 * number chosen at construction. process keeps the list, and getOrderList returns it, null until a
 * run completes.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.OrdersInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetOrderListTask extends SessionTask {

    private List<OrdersInfo> list;
    private int page;

    public GetOrderListTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // No page size is sent; only the session and the page reach the server.
        list = bClient.getOrdersList(session, page);
    }

    public List<OrdersInfo> getOrderList() {
        return list;
    }


}
