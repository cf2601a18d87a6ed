/*
 * Serializable detail row holding points, time and content strings.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class JiFenDetailed implements Serializable{
    public String points;
    public String time;
    public String content;
}
