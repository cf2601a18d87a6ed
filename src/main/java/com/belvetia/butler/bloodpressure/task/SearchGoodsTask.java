/*
 * Searches goods by calling bloodPressCommonAPI with a caller-supplied method and parameter map.
 * On code "0000" it turns each returned row into a GoodsInfo, copied field by field from the row's
 * keys. The result list is created in the constructor and only appended to, so getGoodsInfoList
 * never returns null: it is empty when the call fails or finds nothing. getCode holds the reply
 * code after process, and getErrorMessage holds the reply message when the code is not "0000".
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

public class SearchGoodsTask extends SessionTask {

    private final String TAG = this.getClass().getSimpleName();
    private HashMap<String, String> map = null;
    private CommonStruct cs = null;
    /**
     * Final and created up front; rows from every process run on this instance go into it, so
     * reusing an instance adds to the earlier results.
     */
    private final ArrayList<GoodsInfo> list;
    private String method;
    /**
     * Null until process runs, then the reply code; errorMessage is set only when this is not
     * "0000".
     */
    private String code;
    private String errorMessage;

    public SearchGoodsTask(Context context, String method, HashMap<String, String> map) {
        super(context);
        this.map = map;
        this.method = method;
        list = new ArrayList<GoodsInfo>();
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        cs = bclient.bloodPressCommonAPI(session, method, map);
        code = cs.getCode();
        if (code.equals("0000")) {
            List<Map<String, String>> mapList = cs.getCommonList();
            // The loop variable shadows the request map field and holds one reply row here; rows
            // are added in reply order, and a missing key leaves that GoodsInfo field null.
            for (Map<String, String> map : mapList) {
                GoodsInfo gi = new GoodsInfo();
                gi.goods_id = map.get("goods_id");
                gi.name = map.get("name");
                gi.image = map.get("image");
                gi.price = map.get("price");
                gi.belong_to = map.get("belong_to");
                gi.summary = map.get("summary");
                gi.unit = map.get("unit");
                gi.details_url = map.get("details_url");
                gi.use_points = map.get("use_points");
                gi.free_shipping = map.get("free_shipping");
                gi.stock = map.get("stock");
                gi.spec = map.get("spec");
                gi.producers = map.get("producers");
                gi.old_price = map.get("old_price");
                gi.type = map.get("type");
                list.add(gi);
            }
        } else {
            errorMessage = cs.getMessage();
        }
    }

    public List<GoodsInfo> getGoodsInfoList() {
        return this.list;
    }

    /**
     * Returns the same map that was passed to the constructor, so a caller can read back the
     * request parameters.
     */
    public HashMap<String, String> getMap() {
        return this.map;
    }
}
