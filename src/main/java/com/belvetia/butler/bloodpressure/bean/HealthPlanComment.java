/*
 * Serializable comment on a health plan, linked by plan_id, with author nickname, content, time
 * and rank.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * Health plan comment info
 */
public class HealthPlanComment implements Serializable {

    public String plan_id;

    public String comment_id;

    public String pet_name;//名字

    public String content;

    public String time;

    public String rank;
}
