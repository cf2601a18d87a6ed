/*
 * Fetches vouchers through a caller-named bloodPressCommonAPI method. process always records the
 * reply code. It then either parses the common list into VoucherInfo beans or, for any code other
 * than 0000, records the reply message instead. Check getCode first. On 0000, getList holds the
 * vouchers and getMessage is null on a fresh task. Otherwise getMessage explains the reply and
 * getList stays null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.VoucherInfo;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 获取优惠券列表的task
 */
public class GetVoucherTask extends SessionTask {
    /**
     * Held by reference and sent unchanged each time process runs.
     */
    private final HashMap<String, String> argsMap;
    private final String method;

    /**
     * Written on every process call, success or not, so it reflects the latest reply.
     */
    private String code;
    private String message;
    private List<VoucherInfo> list;


    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<VoucherInfo> getList() {
        return list;
    }

    public GetVoucherTask(Context context, HashMap<String, String> argsMap, String method) {
        super(context);
        this.argsMap = argsMap;
        this.method = method;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        CommonStruct commonStruct = bclient.bloodPressCommonAPI(session, method,
                argsMap);

        // Stored before branching, so getCode has a value even when parsing is skipped.
        code = commonStruct.getCode();

        if (code.equals("0000")) {
            list = new ArrayList<VoucherInfo>();
            List<Map<String, String>> commonList = commonStruct.getCommonList();
            // Each row becomes one VoucherInfo with string fields. An empty common list gives an
            // empty, non-null list.
            for (Map<String, String> map : commonList) {
                VoucherInfo voucherInfo = new VoucherInfo();
                voucherInfo.voucher_id = map.get("voucher_id");
                voucherInfo.time = map.get("time");
                voucherInfo.amount = map.get("amount");
                voucherInfo.minimum_limit = map.get("minimum_limit");
                voucherInfo.type = map.get("type");
                voucherInfo.begin_time = map.get("begin_time");
                voucherInfo.end_time = map.get("end_time");
                voucherInfo.state = map.get("state");
                voucherInfo.voucher_type = map.get("voucher_type");
                list.add(voucherInfo);
            }
        } else {
            // Only a non-0000 reply fills message. A success leaves any message from an earlier
            // call in place.
            message = commonStruct.getMessage();
        }
    }
}
