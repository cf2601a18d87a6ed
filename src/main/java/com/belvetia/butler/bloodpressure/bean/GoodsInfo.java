/*
 * Serializable product record with display fields, pricing and stock kept as strings, a list of
 * detail pictures stored as id-to-image maps, postage, and a member minimum price.
 * CartCommodityInfo.toGoodsInfo also produces it from a cart entry; on that path picturesList,
 * postage and minimum_amount stay null. No field is parsed or checked here.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Product details
 */
public class GoodsInfo implements Serializable {

    public String goods_id;//商品id

    public String name;//商品名称

    public String summary;//商品摘要

    public String image;//一级大图

    public String price;//价格

    public String old_price;

    public String unit;

    public String details_url;

    public String use_points;

    public String free_shipping;

    public String stock;

    public String belong_to;

    public String spec;//容量

    public String producers;//生产者

    public String doctor_id;// 医生ID

    public List<Map<String, String>> picturesList;//商品详情，map中id作为key,图片地址作为value

    // postage: 邮费 minimum_amount: 会员最低可享受价，如果是普通会员则为0
    public String postage;
    public String minimum_amount;
    public String type;

    /**
     * Lists all nineteen fields, including each map in picturesList, via ToStringBuilder; null
     * fields print as a placeholder rather than throwing.
     */
    @Override public String toString() {
        return new ToStringBuilder(this).append("goods_id", goods_id)
                .append("name", name)
                .append("summary", summary)
                .append("image", image)
                .append("price", price)
                .append("unit", unit)
                .append("details_url", details_url)
                .append("use_points", use_points)
                .append("free_shipping", free_shipping)
                .append("stock", stock)
                .append("belong_to", belong_to)
                .append("spec", spec)
                .append("producers", producers)
                .append("picturesList", picturesList)
                .append("postage", postage)
                .append("minimum_amount", minimum_amount)
                .append("old_price", old_price)
                .append("doctor_id", doctor_id)
                .append("type", type)
                .toString();
    }
}
