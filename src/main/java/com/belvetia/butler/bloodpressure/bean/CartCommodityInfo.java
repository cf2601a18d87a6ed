/*
 * Holds one shopping-cart line: product data copied from the shop, plus cart-only state such as
 * the row id, count, selection values and owner. It moves between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 * toGoodsInfo turns it back into a GoodsInfo. equals and hashCode both cover all 21 fields, so two
 * entries match only when every value, including count and selection, is the same.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Keep data in the shopping cart
 */

public class CartCommodityInfo implements Parcelable {
    /**
     * Cart row id; it is not copied by toGoodsInfo, which maps commodity_id to goods_id instead.
     */
    public int id;

    public String commodity_id;

    public String name;

    public String summary;

    public String image;

    public String price;

    public String unit;

    public String spec;

    public String details_url;

    public String use_points;

    public String free_shipping;

    public String stock;

    public String belong_to;

    public String producers;

    /**
     * Quantity in the cart; an int, unlike the product fields, which stay strings.
     */
    public int commodity_count;

    public int flag;// 选中状态

    public String user_id;

    public int selected;

    public String old_price;

    public String doctor_id;

    public String type;


    /**
     * Leaves ints at 0 and strings null; callers fill the public fields afterwards.
     */
    public CartCommodityInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, ints and strings interleaved
     * (id, 14 strings, commodity_count, flag, user_id, selected, three strings); reading in any
     * other order would put values into the wrong fields.
     */
    public CartCommodityInfo(Parcel in) {
        id = in.readInt();
        commodity_id = in.readString();
        name = in.readString();
        summary = in.readString();
        image = in.readString();
        price = in.readString();
        unit = in.readString();
        spec = in.readString();
        details_url = in.readString();
        use_points = in.readString();
        free_shipping = in.readString();
        stock = in.readString();
        belong_to = in.readString();
        producers = in.readString();
        commodity_count = in.readInt();
        flag = in.readInt();
        user_id = in.readString();
        selected = in.readInt();
        old_price = in.readString();
        doctor_id = in.readString();
        type = in.readString();
    }

    /**
     * Copies only the shared product fields. id, commodity_count, flag, user_id and selected are
     * dropped, and the GoodsInfo fields picturesList, postage and minimum_amount stay null.
     */
    public GoodsInfo toGoodsInfo() {
        GoodsInfo info = new GoodsInfo();
        info.goods_id = this.commodity_id;
        info.name = this.name;
        info.summary = this.summary;
        info.image = this.image;
        info.price = this.price;
        info.unit = this.unit;
        info.spec = this.spec;
        info.details_url = this.details_url;
        info.use_points = this.use_points;
        info.free_shipping = this.free_shipping;
        info.stock = this.stock;
        info.belong_to = this.belong_to;
        info.producers = this.producers;

        info.old_price = this.old_price;
        info.doctor_id = this.doctor_id;
        info.type = this.type;
        return info;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so both depend
     * on the same field order.
     */
    public static final Creator<CartCommodityInfo> CREATOR = new Creator<CartCommodityInfo>() {
        @Override public CartCommodityInfo createFromParcel(Parcel in) {
            return new CartCommodityInfo(in);
        }

        @Override public CartCommodityInfo[] newArray(int size) {
            return new CartCommodityInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Any added field must be written here and read in the Parcel constructor at the same
     * position, or every later field shifts.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(commodity_id);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(image);
        dest.writeString(price);
        dest.writeString(unit);
        dest.writeString(spec);
        dest.writeString(details_url);
        dest.writeString(use_points);
        dest.writeString(free_shipping);
        dest.writeString(stock);
        dest.writeString(belong_to);
        dest.writeString(producers);
        dest.writeInt(commodity_count);
        dest.writeInt(flag);
        dest.writeString(user_id);
        dest.writeInt(selected);

        dest.writeString(old_price);
        dest.writeString(doctor_id);
        dest.writeString(type);
    }

    /**
     * ToStringBuilder prints every field as name=value in this order, showing nulls with a
     * placeholder instead of throwing.
     */
    @Override public String toString() {
        return new ToStringBuilder(this).append("id", id)
                .append("commodity_id", commodity_id)
                .append("name", name)
                .append("summary", summary)
                .append("image", image)
                .append("price", price)
                .append("unit", unit)
                .append("spec", spec)
                .append("details_url", details_url)
                .append("use_points", use_points)
                .append("free_shipping", free_shipping)
                .append("stock", stock)
                .append("belong_to", belong_to)
                .append("producers", producers)
                .append("commodity_count", commodity_count)
                .append("flag", flag)
                .append("user_id", user_id)
                .append("selected", selected)
                .append("old_price", old_price)
                .append("doctor_id", doctor_id)
                .append("type", type)
                .toString();
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a CartCommodityInfo, and
     * compares every field; EqualsBuilder treats two null strings as equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CartCommodityInfo that = (CartCommodityInfo) o;

        return new EqualsBuilder().append(id, that.id)
                .append(commodity_count, that.commodity_count)
                .append(flag, that.flag)
                .append(selected, that.selected)
                .append(commodity_id, that.commodity_id)
                .append(name, that.name)
                .append(summary, that.summary)
                .append(image, that.image)
                .append(price, that.price)
                .append(unit, that.unit)
                .append(spec, that.spec)
                .append(details_url, that.details_url)
                .append(use_points, that.use_points)
                .append(free_shipping, that.free_shipping)
                .append(stock, that.stock)
                .append(belong_to, that.belong_to)
                .append(producers, that.producers)
                .append(user_id, that.user_id)
                .append(old_price, that.old_price)
                .append(doctor_id, that.doctor_id)
                .append(type, that.type)
                .isEquals();
    }

    /**
     * Hashes the same 21 fields that equals compares, seeded with 17 and 37, so equal objects
     * always get equal hash codes.
     */
    @Override public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id)
                .append(commodity_id)
                .append(name)
                .append(summary)
                .append(image)
                .append(price)
                .append(unit)
                .append(spec)
                .append(details_url)
                .append(use_points)
                .append(free_shipping)
                .append(stock)
                .append(belong_to)
                .append(producers)
                .append(commodity_count)
                .append(flag)
                .append(user_id)
                .append(selected)
                .append(old_price)
                .append(doctor_id)
                .append(type)
                .toHashCode();
    }
}
