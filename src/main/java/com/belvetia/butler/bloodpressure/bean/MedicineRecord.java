/*
 * Holds one medication record as Serializable String properties. Times, identifiers and flags are
 * all plain text with no format check, so parsing and comparison are left to the callers. url,
 * tflag, alarm_flag and alarm_id can only be written: they have setters but no getters.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 用药记录
 */
public class MedicineRecord implements Serializable {

    private String id;
    private String name;
    /**
     * begin_time and end_time are free text; nothing here checks that begin comes before end or
     * that either parses as a date.
     */
    private String begin_time;
    private String end_time;
    private String pinlv;
    private String jiliang;
    private String remark;
    private String medicine_time;
    private String url;
    private String tflag;
    private String alarm_flag;
    private String alarm_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPinlv() {
        return pinlv;
    }

    public void setPinlv(String pinlv) {
        this.pinlv = pinlv;
    }

    public String getJiliang() {
        return jiliang;
    }

    public void setJiliang(String jiliang) {
        this.jiliang = jiliang;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMedicine_time() {
        return medicine_time;
    }

    public void setMedicine_time(String medicine_time) {
        this.medicine_time = medicine_time;
    }

    /**
     * From here on the properties are setter-only; their values are kept and serialized with the
     * object but are not readable through this class.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTflag(String tflag) {
        this.tflag = tflag;
    }

    public void setAlarm_flag(String alarm_flag) {
        this.alarm_flag = alarm_flag;
    }

    public void setAlarm_id(String alarm_id) {
        this.alarm_id = alarm_id;
    }
}
