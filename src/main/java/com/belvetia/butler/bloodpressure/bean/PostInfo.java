/*
 * Holds one delivery address and its flags, and implements both Parcelable and Serializable so it
 * can travel in either kind of extra. writeToParcel writes the eleven fields in a fixed order, and
 * the Parcel constructor reads them back in that order and hands them to the full constructor.
 * Both sides must keep the same order and types. The no-arg constructor and the setters allow
 * filling an instance field by field instead.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 收货地址
 */
public class PostInfo implements Parcelable, Serializable {

    private String recipient;
    private String connect_phone;
    private String post_id;
    private String province;
    private String city;
    private String address;
    private boolean defaultAddress;
    private String user_id;
    /**
     * Three plain int flags with no meaning assigned in this class; they default to 0.
     */
    private int flag1;
    private int flag2;
    private int flag3;

    public PostInfo() {
    }

    /**
     * Takes every field in the same order the parcel uses, so the Parcel constructor can pass its
     * reads straight through.
     */
    public PostInfo(String recipient, String connect_phone, String post_id, String province, String city,
                    String address, boolean defaultAddress, String user_id, int flag1, int flag2, int flag3) {
        this.recipient = recipient;
        this.connect_phone = connect_phone;
        this.post_id = post_id;
        this.province = province;
        this.city = city;
        this.address = address;
        this.defaultAddress = defaultAddress;
        this.user_id = user_id;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    protected PostInfo(Parcel in) {
        // Relies on Java evaluating arguments left to right, so each read consumes the next value
        // in write order; reordering either the arguments or the writes would shift every later
        // field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readByte() != 0, in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
     * including arrays through newArray.
     */
    public static final Creator<PostInfo> CREATOR = new Creator<PostInfo>() {
        @Override
        public PostInfo createFromParcel(Parcel in) {
            return new PostInfo(in);
        }

        @Override
        public PostInfo[] newArray(int size) {
            return new PostInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * 顺序与PostInfo(Parcel)一致
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recipient);
        dest.writeString(connect_phone);
        dest.writeString(post_id);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address);
        // The boolean goes as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (defaultAddress ? 1 : 0));
        dest.writeString(user_id);
        dest.writeInt(flag1);
        dest.writeInt(flag2);
        dest.writeInt(flag3);
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getConnect_phone() {
        return connect_phone;
    }

    public void setConnect_phone(String connect_phone) {
        this.connect_phone = connect_phone;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    /**
     * user_id can be set and is parceled, but has no getter.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getFlag1() {
        return flag1;
    }

    public void setFlag1(int flag1) {
        this.flag1 = flag1;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

    public int getFlag3() {
        return flag3;
    }

    public void setFlag3(int flag3) {
        this.flag3 = flag3;
    }
}
