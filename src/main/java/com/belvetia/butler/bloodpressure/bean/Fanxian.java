package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * Bean of rebate
 */
public class Fanxian implements Serializable {

    /**
     * One class holds both rebate and withdrawal records (see cate), so a given record fills only
     * some of these fields.
     */
    public String total_amount;    //total in a month

    public String amount;          //the gain of 3700 money

    public String withdraw_time;

    public String cate; //0. 返现； 1.提现

    public String content;    //abstract

    public String order_no;   //for official user

    public String acct_no;   //for doctor user

    public String measure_time;   //时间：被测者测量时间

    public String good_name;   //商品名

    public String high_press;

    public String low_press;

    public String heart_rate;

    public String id;//user_id


    public String time;        //时间：分享者分享时间;withdraw申请提现时间

    public String remark;   // 1.微信  2. 支付宝; 3.红包

    public String status;   // 1.申请中  2.已提现 3.已打款 4.审核未通过

}
