/*
 * Plain survey record with id, state, begin and end times and owner; toString prints all five
 * fields, with nulls as the text null.
 */
package com.belvetia.butler.bloodpressure.bean;

/**
 * 问卷调查
 */

public class SurveyInfoBean {

    public String id;

    public String state;

    public String begin_time;

    public String end_time;

    public String belong_to;

    @Override
    public String toString() {
        return "SurveyInfoBean [id=" + id + ", state=" + state + ", begin_time=" + begin_time
                + ", end_time=" + end_time + ", belong_to=" + belong_to + "]";
    }
}
