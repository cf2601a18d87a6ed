package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 *  Bean of health report
 */
public class HealthReport implements Serializable {

    public String report_id;

    public String report_type;//[0：加权报告，1：每日报告，2：每周报告，3：每月报告]

    /**
     * score is a String; parse it before comparing.
     */
    public String score;

    public String time_begin;//报告生成起始时间

    public String time_end;//报告生成的结束时间

    public String url;

    public String read_status;//阅读状态(0：未读,1:已读)
}
