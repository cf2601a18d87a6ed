/*
 * Serializable case record: a dated remark with its id, flow and record type, plus a list of
 * QuestionImage entries from the rpc package.
 */
package com.belvetia.butler.bloodpressure.bean;

import com.belvetia.bloodpressure.rpc.QuestionImage;
import java.io.Serializable;
import java.util.List;

public class BingLi implements Serializable {
    public String remark;
    public String time;// 日期
    public List<QuestionImage> img_url;//图片集合
    public String case_id;//id

    public String tflag;//大中小流程
    public String type;//记录类型
}
