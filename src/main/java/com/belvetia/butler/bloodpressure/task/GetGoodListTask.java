/*
 * Fetches a list of goods through the generic bloodPressCommonAPI call and turns each returned row
 * into a GoodsInfo. The constructor keeps the method name and parameter map. process, inherited
 * from SessionTask, is then called with a client and a session, and the getters read the result
 * afterwards. The raw response is always kept, but the list is built only when the response code
 * is "0000".
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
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
 * 功能描述:获取商品列表
 */
public class GetGoodListTask extends SessionTask {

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
    private List<GoodsInfo> list;

    /**
     * 设置运行该task之前应该设置的参数
     *
     * @param context
     * @param method
     * @param map     构造函数
     */
    public GetGoodListTask(Context context, String method, HashMap<String, String> map) {
        super(context);
        // The caller's map is kept by reference, so changes made to it before process runs are
        // sent with the request.
        this.map = map;
        this.method = method;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        // The client must be an MhealthService.Client, or the cast throws ClassCastException.
        MhealthService.Client bclient = (MhealthService.Client) client;
        cs = bclient.bloodPressCommonAPI(session, method, map);
        // For any other code the list is not rebuilt. It stays null on a first run, and callers
        // should check getCommonStruct for the code.
        if (cs.getCode().equals("0000")) {
            list = new ArrayList<>();
            GoodsInfo gi;
            List<Map<String, String>> mapList = cs.getCommonList();
            System.out.println("------------>" + mapList.toString());
            // Each row becomes one GoodsInfo, in the server's order; a key missing from the row
            // leaves its field null. The loop variable hides the request map field.
            for (Map<String, String> map : mapList) {
                gi = new GoodsInfo();
                gi.goods_id = map.get("goods_id");
                gi.name = map.get("name");
                gi.summary = map.get("summary");
                gi.image = map.get("image");
                gi.price = map.get("price");
                gi.unit = map.get("unit");
                gi.details_url = map.get("details_url");
                gi.use_points = map.get("use_points");
                gi.free_shipping = map.get("free_shipping");
                gi.stock = map.get("stock");
                list.add(gi);
            }
        }
    }

    /**
     * Null until process has run.
     */
    public CommonStruct getCommonStruct() {
        return cs;
    }

    /**
     * Null until a response with code "0000" has been processed; with that code and no rows, it is
     * an empty list.
     */
    public List<GoodsInfo> getGoodsInfoList() {
        return list;
    }
}
