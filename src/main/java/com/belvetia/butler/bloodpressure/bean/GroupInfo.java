/*
 * Serializable group record with id, name, description, icon, owner, member count and limit, and
 * sort key, all strings.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    public String id;
    public String name;
    public String description;
    public String icon_url;
    public String owner_id;
    public String owner_pet_name;
    public String affiliations_count;
    public String maxusers;
    public String sort;
}
