/*
 * Wraps a single keyword String; being Serializable, an ArrayList of them can be passed in an
 * Intent extra.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 热门搜索关键字
 */
public class KeyWord implements Serializable {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
