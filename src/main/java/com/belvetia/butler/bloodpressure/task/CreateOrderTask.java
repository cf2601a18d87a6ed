/*
 * Asks the server, through bloodPressCommonAPI's createOrders method, to build an order from the
 * caller's map. It keeps the CommonStruct reply and, on success, the pay_info string for
 * getOrderString.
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

/**
 *	请求服务端生成订单串
 */
public class CreateOrderTask extends SessionTask {

    /**
     * Set only when the reply code is "0000"; otherwise it stays null.
     */
    private String orderString;
    private HashMap<String,String> map;
    private CommonStruct cs;

    public CreateOrderTask(Context context,HashMap<String,String> map) {
        super(context);
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

        MhealthService.Client bClient = (MhealthService.Client)client;

        cs = bClient.bloodPressCommonAPI(session, "createOrders", map);

        // Only a "0000" reply is searched for pay_info. If that key is absent, orderString is null
        // even on success.
        if (cs.getCode().equals("0000")) {
            orderString = cs.getCommonMap().get("pay_info");
        }
    }

    public String getOrderString(){
        return this.orderString;
    }

    /**
     * Lets callers inspect the code or message when getOrderString returns null.
     */
    public CommonStruct getCommonStruct(){return cs;}
}
