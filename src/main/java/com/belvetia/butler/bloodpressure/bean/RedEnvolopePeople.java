/*
 * Serializable person entry with id, time, head portrait, nickname and value, all strings.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class RedEnvolopePeople implements Serializable{

    public String id;
    public String time;
    public String head_portrait;
    public String pet_name;
    public String value;
}
