/*
 * Serializable device descriptor holding type, name and number strings.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String device_type;

    public String device_name;

    public String device_no;
}
