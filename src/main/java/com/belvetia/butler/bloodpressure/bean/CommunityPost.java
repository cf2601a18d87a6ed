/*
 * Holds the poster fields shared by community posts, with Answer extending it; every value, count
 * included, is kept as a string.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 医圈里一位用户的发言(问题或回答)
 */
public class CommunityPost implements Serializable {

    private String user_id;
    private String pet_name;
    private String head_portrait;
    private String time;
    /**
     * count is text, so a value such as "12" must be parsed before arithmetic, and null or
     * non-numeric input handled by the reader.
     */
    private String count;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPet_name() {
        return pet_name;
    }

    public void setPet_name(String pet_name) {
        this.pet_name = pet_name;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
