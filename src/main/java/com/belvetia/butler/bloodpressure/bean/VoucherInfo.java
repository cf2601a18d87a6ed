/*
 * Holds one voucher record as public string fields and lets it pass between Android components as
 * a Parcelable. writeToParcel writes the nine fields, and CREATOR rebuilds an object through the
 * Parcel constructor, which must read them back in the same order because a Parcel has no field
 * names.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VoucherInfo implements Parcelable {
	/** 优惠券id **/
	public String voucher_id;
	/** 发券时间 **/
	public String time;
	/** 面额 **/
	public String amount;
	/** 最低限额 **/
	public String minimum_limit;
	/**  1可用 2已使用 **/
	public String type;
	/** 有效期起始时间 **/
	public String begin_time;
	/** 有效期结束时间 **/
	public String end_time;
	/** 优惠券类型：1：首次体检优惠券 2：分享优惠券 3：优惠电子券 **/
	public String state;
	/** 优惠电子券：10：血压计
							20：血糖仪
							30：电子血压计网 **/
	public String voucher_type;
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout; a new field must be added at the same position
		// here and in the Parcel constructor.
		dest.writeString(voucher_id);
		dest.writeString(time);
		dest.writeString(amount);
		dest.writeString(minimum_limit);
		dest.writeString(type);
		dest.writeString(begin_time);
		dest.writeString(end_time);
		dest.writeString(state);
		dest.writeString(voucher_type);
	}
	
	/**
	 * Android uses this to rebuild VoucherInfo objects and arrays of them when unparceling.
	 */
	public static final Parcelable.Creator<VoucherInfo> CREATOR = new Parcelable.Creator<VoucherInfo>() {

		@Override
		public VoucherInfo createFromParcel(Parcel source) {
			return new VoucherInfo(source);
		}

		@Override
		public VoucherInfo[] newArray(int size) {
			return new VoucherInfo[size];
		}
	};
	
	public VoucherInfo(){
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a mismatch would silently shift
	 * each later value into the wrong field.
	 */
	protected VoucherInfo(Parcel in) {
		voucher_id = in.readString();
		time = in.readString();
		amount = in.readString();
		minimum_limit = in.readString();
		type = in.readString();
		begin_time = in.readString();
		end_time = in.readString();
		state = in.readString();
		voucher_type = in.readString();
	}
	
	@Override
	public String toString() {
		// Lists every field by name for logging; null fields appear as null rather than failing.
		return new ToStringBuilder(this)
		.append("voucher_id",voucher_id)
		.append("time",time)
		.append("amount",amount)
		.append("minimum_limit",minimum_limit)
		.append("type",type)
		.append("begin_time",begin_time)
		.append("end_time",end_time)
		.append("state",state)
		.append("voucher_type",voucher_type)
		.toString();
	}
	
}
