/*
 * Serializable group member with user id, easemob id, nickname and head portrait; serialVersionUID
 * is fixed at 1.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user_id;
    public String easemob_user_id;
    public String pet_name;
    public String head_portrait;
}
