/*
 * Holds one answer entry, made up of the question id, source text, reply text and a time, as
 * Strings with getters and setters. It is Serializable, so it can be passed whole in an Intent
 * extra, and the time is stored as given with no parsing.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 我的回答
 */
public class MyAnswer implements Serializable {

    private String question_id;
    private String src_content;
    private String reply_content;
    private String time;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getSrc_content() {
        return src_content;
    }

    public void setSrc_content(String src_content) {
        this.src_content = src_content;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
