/*
 * Holds one saved item as strings: its id, type, title, content, image and share links, and time.
 * MyCollectLvAdapter reads title, content, image_url and time for its rows and parses time with
 * Long.parseLong, so time must hold digits only.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class CollectInfo implements Serializable {

    private String args_id;
    private String type;
    /**
     * Fields start null; MyCollectLvAdapter passes title and content straight to TextView.setText,
     * where null shows as empty text.
     */
    private String title;
    private String content;
    private String image_url;
    private String share_url;
    private String time;

    public String getArgs_id() {
        return args_id;
    }

    public void setArgs_id(String args_id) {
        this.args_id = args_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
