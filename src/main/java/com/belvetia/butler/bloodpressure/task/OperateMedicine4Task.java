package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Medic;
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
 * Runs a caller-chosen bloodPressCommonAPI method and turns each returned row into a Medic holding
 * only sub_cate_id and sub_cate_name.
 */
public class OperateMedicine4Task extends SessionTask {

    private String method = null;
    private HashMap<String, String> map = null;
    private CommonStruct cs = null;
    private List<Medic> list = null;

    public OperateMedicine4Task(Context context, String method, HashMap<String, String> map) {
        super(context);
        this.method = method;
        this.map = map;
    }


    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        // The response is kept whatever its code, so getResultStatus can report the code and
        // message.
        cs = bclient.bloodPressCommonAPI(session, method, map);
        // Only code "0000" builds a list. Any other code leaves getMedicList returning null, while
        // a success with no rows gives an empty list.
        if (cs.getCode().equals("0000")) {
            list = new ArrayList<Medic>();
            List<Map<String, String>> mapList = cs.getCommonList();
            for (Map<String, String> hm : mapList) {
                Medic m = new Medic();
                m.setSub_cate_id(hm.get("sub_cate_id"));
                m.setSub_cate_name(hm.get("sub_cate_name"));
                list.add(m);
            }
        }
    }

    /**
     * Null until a "0000" response has been processed.
     */
    public List<Medic> getMedicList() {
        return this.list;
    }

    public CommonStruct getResultStatus() {
        return cs;
    }
}
