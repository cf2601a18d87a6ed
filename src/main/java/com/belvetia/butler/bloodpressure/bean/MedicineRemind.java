/*
 * Serializable reminder record shaped like the JSON sketched in the field comment, plus isRemind,
 * repeat_type and remind_type, which the sketch does not show. The fields are public and also
 * exposed through getter and setter pairs, so both paths read and write the same storage. The
 * accessors do no conversion or checks. toString prints every field in declaration order.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class MedicineRemind implements Serializable {

    /**
     *         登录成功后：
     * 			对应user下的所有remind（剂量？）
     * 			{
     * 				"remind_id":1
     * 				"title":"陪护提醒"
     * 				"content":"该服药啦！"
     * 				"repeat":"1"  （重复次数：1：单次，2：每天2次等。用户自己定义时，待定，可能为0）
     * 				"remind_time":"07:30"（服药时间具体的时分，如07:30）
     * 				"begin_time":"2016-05-03"（开始服药日期）
     * 				"type":"1"（提醒类型，1表示仅提醒服药，2表示提醒服药和测量）
     * 				"remark":备注名，用户自己的命名，如爸爸，妈妈等
     * 			}
     * 	 */
    public String remind_id;

    public String title;

    public String content;

    /**
     * Kept as text such as "1"; nothing here parses it, so callers must convert it before counting
     * repeats.
     */
    public String repeat;

    public String isRemind;

    public String remind_time;

    /**
     * A date string per the sketch, for example "2016-05-03"; it is not validated, so malformed
     * dates reach callers unchanged.
     */
    public String begin_time;

    public String type;

    public String repeat_type;

    public String remind_type;

    public String remark;


    /**
     * Accessor names keep the underscore field names, giving getRemind_id rather than a camel-case
     * form.
     */
    public String getRemind_id() {
        return remind_id;
    }

    public void setRemind_id(String remind_id) {
        this.remind_id = remind_id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * The field is a String, so the getter is getIsRemind, returning text rather than a boolean.
     */
    public String getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(String repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(String remind_type) {
        this.remind_type = remind_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null, so a reminder made with the
        // implicit no-arg constructor shows every value as null.
        return "MedicineRemind [remind_id=" + remind_id + ", title=" + title
                + ", content=" + content + ", repeat=" + repeat + ", isRemind=" + isRemind
                + ", remind_time=" + remind_time + ", begin_time=" + begin_time + ", type=" + type
                + ", repeat_type=" + repeat_type + ", remind_type=" + remind_type
                + ", remark=" + remark + "]";
    }
}
