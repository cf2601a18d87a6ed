/*
 * Loads case records through a caller-named getMultDataAPI method. Each returned CommonStruct
 * becomes a BingLi: its scalar fields come from the struct's common map, and its images come from
 * the common list as QuestionImage pairs. No reply code is checked. The list is rebuilt on every
 * process call and returned by getBingLiList, which is null before the first call.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.bloodpressure.rpc.QuestionImage;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 该task用于处理获取病历列表的task
 */
public class OperateBingLiTask extends SessionTask {

    private List<CommonStruct> csList;
    private String method;
    private HashMap<String, String> map;
    private List<BingLi> list;
    private BingLi bl;

    public OperateBingLiTask(Context context, String method, HashMap<String, String> map) {
        super(context);
        this.method = method;
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        MhealthService.Client bClient = (MhealthService.Client) client;
        csList = bClient.getMultDataAPI(session, method, map);

        list = new ArrayList<BingLi>();
        // One BingLi per CommonStruct, in reply order. The local map and bl shadow the fields of
        // the same names.
        for (CommonStruct cs : csList) {
            Map<String, String> map = cs.getCommonMap();
            BingLi bl = new BingLi();
            bl.case_id = map.get("case_id");
            bl.type = map.get("type");
            bl.time = map.get("time");
            bl.remark = map.get("remark");
            List<Map<String, String>> imgList = cs.getCommonList();
            // img_url is assigned only when the row has images. With an empty common list it is
            // left as the bean initialises it.
            if (imgList.size() > 0) {
                List<QuestionImage> qiList = new ArrayList<QuestionImage>();
                for (Map<String, String> m : imgList) {
                    QuestionImage qi = new QuestionImage();
                    // A missing big_image or small_image key gives a null image field.
                    qi.setImage_big(m.get("big_image"));
                    qi.setImage_small(m.get("small_image"));
                    qiList.add(qi);
                }
                bl.img_url = qiList;
            }

            list.add(bl);
        }
    }

    public List<BingLi> getBingLiList() {
        return list;
    }

}
