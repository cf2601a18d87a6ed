/*
 * Holds one reply: its text and time, the sending and receiving users' ids and names, and
 * from_head_portrait. All values are Strings with no checks. Unlike the Serializable beans here,
 * it does not implement Serializable, so it cannot go into a Serializable extra as is.
 */
package com.belvetia.butler.bloodpressure.bean;

/**
 * 回答的回复
 */
public class WriteBack {

    private String content;
    private String from_user_id;
    private String from_pet_name;
    private String to_pet_name;
    private String time;
    private String to_user_id;
    private String from_head_portrait;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_pet_name() {
        return from_pet_name;
    }

    public void setFrom_pet_name(String from_pet_name) {
        this.from_pet_name = from_pet_name;
    }

    public String getTo_pet_name() {
        return to_pet_name;
    }

    public void setTo_pet_name(String to_pet_name) {
        this.to_pet_name = to_pet_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * to_user_id and from_head_portrait are settable but have no getters.
     */
    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setFrom_head_portrait(String from_head_portrait) {
        this.from_head_portrait = from_head_portrait;
    }
}
