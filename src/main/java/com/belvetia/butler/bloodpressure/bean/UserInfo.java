/*
 * Serializable user profile holding identity, phone, nickname and head portrait, gender, birth,
 * height, weight, history, points, invite codes, easemob credentials and balance, all as strings.
 * Nothing is parsed or validated here, so callers must convert numeric values such as height,
 * weight, points or amount before using them.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * User information
 */
public class UserInfo implements Serializable {

    public String user_Id; //用户id

    public String phone_number;//电话号码

    public String pet_name;//昵称

    public String head_portrait;//头像

    public String gender;

    public String born_time;

    public String height;

    public String weight;

    public String history;//病史

    public String points;//积分

    public String invite_code;//邀请码

    public String account_no;//放在账户 推荐者的邀请码

    public String easemob_id;

    public String easemob_password;

    public String amount;//余额。如果有余额且未弹出，弹出对话框

    /**
     * ToStringBuilder lists all fifteen fields in declaration order as name=value, showing null
     * fields with a placeholder instead of throwing.
     */
    @Override public String toString() {
        return new ToStringBuilder(this).append("user_Id", user_Id)
                .append("phone_number", phone_number)
                .append("pet_name", pet_name)
                .append("head_portrait", head_portrait)
                .append("gender", gender)
                .append("born_time", born_time)
                .append("height", height)
                .append("weight", weight)
                .append("history", history)
                .append("points", points)
                .append("invite_code", invite_code)
                .append("account_no", account_no)
                .append("easemob_id", easemob_id)
                .append("easemob_password", easemob_password)
                .append("amount", amount)
                .toString();
    }
}
