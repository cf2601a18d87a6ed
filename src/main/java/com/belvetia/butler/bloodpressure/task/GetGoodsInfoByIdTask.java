/*
 * Looks up one goods item by numeric id through BloodPressService.getGoodsInfoById and keeps the
 * resulting GoodsInfo. The id is fixed at construction. process performs the call, and
 * getGoodsInfo returns the result, which is null until a run completes.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetGoodsInfoByIdTask extends SessionTask {

    private GoodsInfo goodsInfo;
    private int goods_id;

    public GetGoodsInfoByIdTask(Context context, int goods_id) {
        super(context);
        this.goods_id = goods_id;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        goodsInfo = bClient.getGoodsInfoById(session, goods_id);
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }
}
