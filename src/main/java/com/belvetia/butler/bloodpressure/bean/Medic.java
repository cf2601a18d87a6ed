/*
 * Holds one category's id and name as Strings with getters and setters; the id is text, so compare
 * it with equals rather than ==.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 药品分类
 */
public class Medic implements Serializable {

    private String sub_cate_id;
    private String sub_cate_name;

    public String getSub_cate_id() {
        return sub_cate_id;
    }

    public void setSub_cate_id(String sub_cate_id) {
        this.sub_cate_id = sub_cate_id;
    }

    public String getSub_cate_name() {
        return sub_cate_name;
    }

    public void setSub_cate_name(String sub_cate_name) {
        this.sub_cate_name = sub_cate_name;
    }
}
