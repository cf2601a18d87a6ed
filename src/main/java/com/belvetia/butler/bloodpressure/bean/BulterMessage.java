/*
 * Plain holder for one conversation item, all String fields; unlike most beans here it does not
 * implement Serializable.
 */
package com.belvetia.butler.bloodpressure.bean;

/**
 * Item of butler's conversation
 */
public class BulterMessage {

    public String id;

    public String status;

    public String cate;

    public String url;

    public String title;

    public String summary;

    public String time;

    public String content;

    public String args_id;
}
