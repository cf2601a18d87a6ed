/*
 * Serializable record of one consultation request. It pairs the message, ask and doctor ids with
 * the patient's description, case images, status, expiry time and lifestyle answers such as diet,
 * sleep and stress. Every field is a plain String with no parsing or checks.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class AskRecordInfo implements Serializable {

    public String message_no;

    public String ask_id;

    public String doctor_id;

    public String doctor_type;

    public String name;

    public String head_portrait;

    public String relation;

    public String content;

    public String cases_image;

    public String status;

    public String time;

    public String type;// 病历分类

    public String checks;// 病历检查
    public String end_time;// 过期时间
    public String data_url;

    public String how_long;//多长时间
    public String diet;//饮食习惯
    public String hospital;//最近一次就诊的医院
    public String other_disease;//目前是否还有其他疾病
    public String sleep;//睡眠
    public String mental_stress;//精神压力大小
    public String comment_status;

}
