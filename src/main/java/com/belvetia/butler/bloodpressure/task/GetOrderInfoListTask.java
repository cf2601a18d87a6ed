/*
 * Fetches the user's orders through the generic bloodPressCommonAPI call and turns each returned
 * row map into an OrderInfo. It works like the goods-list task: the constructor keeps the method
 * name and parameters, process sends them together with the session, and the getters expose the
 * response and the converted list. The list is built only when the response code is "0000"; for
 * any other code only the raw CommonStruct is updated.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.OrderInfo;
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
 * 功能描述:获取订单列表
 */
public class GetOrderInfoListTask extends SessionTask {

    /**
     * 运行此task之前必须设置的参数
     */
    private HashMap<String, String> map = null;

    /**
     * 方法名
     */
    private String method;

    /**
     * 返回结果
     */
    private CommonStruct cs;

    /**
     * 返回结果转化成的list
     */
    private List<OrderInfo> list;

    /**
     * 设置运行该task之前应该设置的参数
     *
     * @param context
     * @param method
     * @param map     构造函数
     */
    public GetOrderInfoListTask(Context context, String method, HashMap<String, String> map) {
        super(context);
        // Kept by reference, so the caller must not change the map until process has sent the
        // request.
        this.map = map;
        this.method = method;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        // Fails with ClassCastException unless the client is an MhealthService.Client.
        MhealthService.Client bclient = (MhealthService.Client) client;
        cs = bclient.bloodPressCommonAPI(session, method, map);
        // A first run with any other code leaves list null, so callers should check the code on
        // getCommonStruct first.
        if (cs.getCode().equals("0000")) {
            list = new ArrayList<>();
            OrderInfo oi;
            List<Map<String, String>> mapList = cs.getCommonList();
            System.out.println("------------>" + mapList.toString());
            // The rows stay in the order the server returned them, one OrderInfo per row, and keys
            // missing from a row leave those fields null. The loop's map is the row and hides the
            // request field of the same name.
            for (Map<String, String> map : mapList) {
                oi = new OrderInfo();
                oi.orders_id = map.get("orders_id");
                oi.goods_name = map.get("goods_name");
                oi.goods_image = map.get("goods_image");
                oi.goods_summary = map.get("goods_summary");
                oi.price = map.get("price");
                oi.buy_count = map.get("buy_count");
                oi.consignee = map.get("consignee");
                oi.phone_num = map.get("phone_num");
                oi.postcode = map.get("postcode");
                oi.province = map.get("province");
                oi.city = map.get("city");
                oi.spec_addr = map.get("spec_addr");
                oi.total_amount = map.get("total_amount");
                oi.actual_amount = map.get("actual_amount");
                oi.points = map.get("points");
                oi.remark = map.get("remark");
                // The server key "37_trade_no" begins with a digit, which a Java field name
                // cannot, so it is stored in trade_no_37.
                oi.trade_no_37 = map.get("37_trade_no");
                oi.pay_type = map.get("pay_type");
                oi.status = map.get("status");
                oi.time = map.get("time");
                oi.free_shipping = map.get("free_shipping");
                // All values, amounts included, are copied as the server's strings without any
                // number parsing, so formatting and conversion are left to whoever uses OrderInfo.
                oi.wallet_amount = map.get("wallet_amount");
                oi.active_type = map.get("active_type");
                oi.active_url = map.get("active_url");
                list.add(oi);
            }
        }
    }

    /**
     * Null until process has run; it keeps the response even when the code is not "0000".
     */
    public CommonStruct getCommonStruct() {
        return cs;
    }

    /**
     * Null until a "0000" response has been handled; with that code and no rows, it is an empty
     * list.
     */
    public List<OrderInfo> getOrderInfoList() {
        return list;
    }
}
