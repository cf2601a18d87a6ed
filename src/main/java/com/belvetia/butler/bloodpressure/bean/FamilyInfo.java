/*
 * Serializable family entry with id, head portrait, nickname and a membership flag.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class FamilyInfo implements Serializable {

    public String family_id;

    public String head_portrait;

    public String pet_name;

    public int flag;// 0: 不是家人 1：是家人

}
