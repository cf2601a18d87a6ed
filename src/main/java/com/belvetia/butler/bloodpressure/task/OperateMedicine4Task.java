/*
 * Fetches a medicine-related list through bloodPressCommonAPI and maps each returned row into two
 * shapes. The caller can pass a method name and parameter map directly. Or it can use the
 * context-only constructor and call setType, which picks the method; for the child list, setM must
 * also supply the category whose name becomes the search keyword. process adds any type-specific
 * parameter to the map and sends the call. On code "0000" it fills getMedicList with one Medic per
 * row and getDrugList with a Medicine4 for each row the current type accepts; on any other code
 * both lists stay null and only getResultStatus shows the reply.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Medic;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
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
 * only sub_cate_id and sub_cate_name. Given a type instead (setType), it picks the method itself
 * and also gives the rows as Medicine4 (getDrugList).
 */
public class OperateMedicine4Task extends SessionTask {

    /**
     * Service method name; null from the context-only constructor until setType fills it in.
     */
    private String method = null;
    /**
     * Request parameters handed to the call; process writes keyword or page into this same map, so
     * the map the caller passed in is changed.
     */
    private HashMap<String, String> map = null;
    private CommonStruct cs = null;
    /**
     * Built only on code "0000"; holds one Medic per returned row, whatever the type.
     */
    private List<Medic> list = null;
    /** 药品分类、分类下的药品、收藏的药品 */
    public enum OperateMedicineType { TYPE_PARENT_LIST, TYPE_CHILD_LIST, TYPE_COLLECTIONS_LIST }
    /**
     * Chooses the method (through setType) and how rows become Medicine4; when it is null, only
     * rows whose type field is "9" reach drugList.
     */
    private OperateMedicineType type;
    /**
     * Category whose name is the search keyword for TYPE_CHILD_LIST; it must be set before process
     * in that case, or reading its name throws NullPointerException.
     */
    private Medicine4 m;
    /**
     * Stored for the caller and returned unchanged; process never reads it.
     */
    private int positionInList;
    private List<Medicine4> drugList = null;

    public OperateMedicine4Task(Context context, String method, HashMap<String, String> map) {
        super(context);
        this.method = method;
        this.map = map;
    }

    public OperateMedicine4Task(Context context) {
        this(context, null, new HashMap<String, String>());
    }


    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
        MhealthService.Client bclient = (MhealthService.Client) client;
        if (type == OperateMedicineType.TYPE_CHILD_LIST) {
            map.put("keyword", m.getName());// 按分类名搜索该分类下的药品
        } else if (type == OperateMedicineType.TYPE_COLLECTIONS_LIST) {
            // The collections request always asks for the first page.
            map.put("page", "1");
        }
        cs = bclient.bloodPressCommonAPI(session, method, map);
        if (cs.getCode().equals("0000")) {
            list = new ArrayList<Medic>();
            drugList = new ArrayList<Medicine4>();
            List<Map<String, String>> mapList = cs.getCommonList();
            // Example: collection rows with type "9", "5", "9" give three Medic entries but only
            // two Medicine4 entries, because the "5" row hits continue after its Medic was already
            // added.
            for (Map<String, String> hm : mapList) {
                // This local m shadows the field m whose name was used as the keyword above.
                Medic m = new Medic();
                m.setSub_cate_id(hm.get("sub_cate_id"));
                m.setSub_cate_name(hm.get("sub_cate_name"));
                list.add(m);
                Medicine4 m4 = new Medicine4();
                if (type == OperateMedicineType.TYPE_PARENT_LIST) {
                    m4.setName(hm.get("sub_cate_name"));
                } else if (type == OperateMedicineType.TYPE_CHILD_LIST) {
                    m4.setId(hm.get("id"));
                    m4.setName(hm.get("name"));
                    m4.setImg_url(hm.get("img_url"));
                    m4.setUrl(hm.get("url"));
                    m4.setIsCollected(hm.get("isCollected"));
                } else if ("9".equals(hm.get("type"))) {// 收藏中的药品
                    m4.setId(hm.get("args_id"));
                    m4.setName(hm.get("title"));
                    m4.setImg_url(hm.get("image_url"));
                    m4.setUrl(hm.get("share_url"));
                    m4.setIsCollected("1");
                } else {
                    continue;
                }
                drugList.add(m4);
            }
        }
    }

    public List<Medic> getMedicList() {
        return this.list;
    }

    public CommonStruct getResultStatus() {
        return cs;
    }

    public void setType(OperateMedicineType type) {
        this.type = type;
        // Any type other than the parent and child list types, including null, maps to getCollect.
        this.method = type == OperateMedicineType.TYPE_PARENT_LIST ? "getMedicineSubCate"
                : type == OperateMedicineType.TYPE_CHILD_LIST ? "searchMedicine" : "getCollect";
    }

    public OperateMedicineType getType() {
        return type;
    }

    public void setM(Medicine4 m) {
        this.m = m;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public List<Medicine4> getDrugList() {
        return drugList;
    }
}
