/*
 * Serializable category for the community section: a category name with its list of KeyWord
 * entries, kept private behind plain getters and setters.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 医圈种类
 */

public class CommunityCate implements Serializable {
    private String cate;
    private List<KeyWord> list;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public List<KeyWord> getList() {
        return list;
    }

    public void setList(List<KeyWord> list) {
        this.list = list;
    }
}
