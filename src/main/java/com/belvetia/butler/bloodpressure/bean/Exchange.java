/*
 * Serializable entry of the exchange list: amount, reason, status, time and detail text, all
 * strings.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * Exchange goods list info
 */
public class Exchange implements Serializable {

    public String amount;

    public String reason;

    public String status;

    public String time;

    public String content;// 详情
}
