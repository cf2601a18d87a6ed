/*
 * Carries one blood pressure reading, with every value except the int id held as a string, so
 * callers parse numbers themselves. The fields are public and also have getters and setters, so
 * both routes read and write the same state. Serializable lets a whole reading be put into an
 * Intent or Bundle.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 血压测量记录
 */
public class BloodPressInfo implements Serializable {

    /**
     * With no serialVersionUID declared, Java derives one from the class shape, so adding or
     * removing fields changes it and stops objects serialized earlier from being read back.
     */
    public int id;
    public String time;
    /**
     * Pressures are kept as text, so a value such as "130" must be parsed before any comparison,
     * and null or non-numeric text handled by the reader.
     */
    public String high_press;
    public String low_press;
    public String heart_rate;
    public String remark;
    public String level;
    public String user_id;
    public String device_no;
    public String data_type;
    public String weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHigh_press() {
        return high_press;
    }

    public void setHigh_press(String high_press) {
        this.high_press = high_press;
    }

    public String getLow_press() {
        return low_press;
    }

    public void setLow_press(String low_press) {
        this.low_press = low_press;
    }

    public String getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(String heart_rate) {
        this.heart_rate = heart_rate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
