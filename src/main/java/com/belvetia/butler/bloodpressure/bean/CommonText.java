package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * All methods that need download
 */
public class CommonText implements Serializable {

    /**
     * Every field, size included, is a String, so parse size before any arithmetic.
     */
    public String image_url;

    public String video_url;

    public String size;// M

    public String title;
}
