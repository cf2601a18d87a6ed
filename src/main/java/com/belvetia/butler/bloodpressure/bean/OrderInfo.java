/*
 * Serializable order record holding a snapshot of the product, buyer contact and delivery address,
 * amounts, payment method, status and promotion fields, all as strings. Money values such as
 * total_amount, actual_amount, wallet_amount and voucher_amount stay text, so any sum or
 * comparison needs parsing by the caller. The class does no computation of its own; toString only
 * formats the fields for display or logs.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Order information
 */
public class OrderInfo implements Serializable {

    public String orders_id; //订单id

    public String goods_name;

    public String goods_image;//一级大图

    public String goods_summary;

    public String price;

    public String buy_count;

    public String consignee;

    public String phone_num;//购买的手机号

    public String postcode;

    public String province;

    public String city;

    public String spec_addr;//配送的详细地址

    public String total_amount;//总金额（选购小计）

    public String actual_amount;//实际支付金额（支付金额）

    public String points;//使用的积分数

    public String remark;// 买家留言

    public String trade_no_37;

    public String pay_type;// 0：支付宝；1：微信；2：积分；3:钱包；4：代金券；5:push；6：冲值卡

    public String status;

    public String time;//时间

    public String free_shipping;// 免邮费金额,默认为0。如果不为0则全场免邮费

    public String wallet_amount;//钱包金额

    public String active_type;//添加活动类型，为空时表示无任何活动

    public String active_url;// 活动链接，如果为空则无任何活动

    public String belong_to;// 所属客户

    public String postage;// 管用户邮费,如需要这个才需要这两个字段。不为空时一定是包邮

    public String voucher_amount;//代金券抵用金额，空时，按没有

    public String validate_time;// 有效期

    /**
     * ToStringBuilder prints name=value pairs in the order appended and shows nulls with a
     * placeholder, so partly filled orders can still be printed without exceptions.
     */
    @Override public String toString() {
        return new ToStringBuilder(this).append("orders_id", orders_id)
                .append("goods_name", goods_name)
                .append("goods_image", goods_image)
                .append("goods_summary", goods_summary)
                .append("price", price)
                .append("buy_count", buy_count)
                .append("consignee", consignee)
                .append("phone_num", phone_num)
                .append("postcode", postcode)
                .append("province", province)
                .append("city", city)
                .append("spec_addr", spec_addr)
                .append("total_amount", total_amount)
                .append("actual_amount", actual_amount)
                .append("points", points)
                .append("remark", remark)
                .append("trade_no_37", trade_no_37)
                .append("pay_type", pay_type)
                .append("status", status)
                .append("time", time)
                .append("free_shipping", free_shipping)
                .append("wallet_amount", wallet_amount)
                .append("active_type", active_type)
                .append("active_url", active_url)
                .append("belong_to", belong_to)
                .append("postage", postage)
                .append("voucher_amount", voucher_amount)
                .toString();
    }
}
