/*
 * Serializable health plan summary with cover image, a list of detail image strings, use and
 * comment counts, in-use flag and rank.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;
import java.util.List;

public class HealthPlan implements Serializable {

    public String plan_id;

    public String title;

    public String summary;

    public String cover_image;

    public List<String> detail_image;//详情图片

    public String use_num;

    public String comment_num;

    public String using;//是否正在使用

    public String rank;//等级
}
