/*
 * Pairs an int id with a String name through getters and setters; unlike most beans in this
 * package it does not implement Serializable.
 */
package com.belvetia.butler.bloodpressure.bean;

/**
 * 表情: id为图片资源, name为文字代码
 */
public class Emoji {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
