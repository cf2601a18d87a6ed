/*
 * Submits an order payment through the "orderPay" method of bloodPressCommonAPI with the caller's
 * parameter map. After process, getCode holds the reply code. On "0000" getPayInfo gives the
 * pay_info entry of the reply map; otherwise getErrorMessage gives the reply's message.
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

public class OrderPayTask extends SessionTask {

    private HashMap<String, String> map = null;

    private CommonStruct cs = null;

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * All three results are null until process runs; then code is set, and only one of payInfo or
     * errorMessage is assigned, depending on the code.
     */
    private String code = null;
    private String errorMessage = null;

    public String getPayInfo() {
        return payInfo;
    }

    private String payInfo = null;

    public OrderPayTask(Context context, HashMap<String, String> map) {
        super(context);
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        MhealthService.Client bClient = (MhealthService.Client) client;
        cs = bClient.bloodPressCommonAPI(session, "orderPay", map);
        // Stored before branching so callers can read the code on both success and failure.
        code = cs.getCode();
        if (code.equals("0000")) {
            payInfo = cs.getCommonMap().get("pay_info");
        } else {
            errorMessage = cs.getMessage();
        }

    }


}
