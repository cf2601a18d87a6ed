/*
 * Exposes getters only, with no setters or value constructor, so its fields stay 0 or null unless
 * filled by code that writes fields directly.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 回复对象: type为0时回答问题qid, 否则回复问题qid下的回答aid
 */
public class QaInfo implements Serializable {

    private int type;
    private int qid;
    private int aid;
    private String name;

    public int getType() {
        return type;
    }

    public int getQid() {
        return qid;
    }

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }
}
