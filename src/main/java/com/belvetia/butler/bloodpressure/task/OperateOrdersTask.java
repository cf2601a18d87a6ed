/*
 * Sends one order operation to the "operateOrders" method of bloodPressCommonAPI, with only the
 * given type string and order id as parameters. On code "0000" it keeps the pay_info entry of the
 * reply map, read through getOrdersinfo. On any other code that value stays null, and the caller
 * checks getCommonStruct.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateOrdersTask extends SessionTask {
    /**
     * Returned by getType so the caller can tell which operation a finished task carried.
     */
    private final String type;
    private final String orders_id;

    private String ordersinfo = null;
    private CommonStruct cs = null;

    public OperateOrdersTask(Context context, String type, String orders_id) {
        super(context);
        this.type = type;
        this.orders_id = orders_id;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        // A fresh map on each run, so the request carries only type and orders_id.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("orders_id", orders_id);
        cs = bclient.bloodPressCommonAPI(session, "operateOrders", map);
        if (cs.getCode().equals("0000")) {
            // Null when the reply map has no pay_info entry.
            ordersinfo = cs.getCommonMap().get("pay_info");
        }
    }

    public CommonStruct getCommonStruct() {
        return this.cs;
    }

    public String getOrdersinfo() {
        return this.ordersinfo;
    }

    public String getType() {
        return this.type;
    }
}
