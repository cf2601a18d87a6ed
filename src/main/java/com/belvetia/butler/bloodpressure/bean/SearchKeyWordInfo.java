package com.belvetia.butler.bloodpressure.bean;

/**
 * Hold the contents of the search
 */
public class SearchKeyWordInfo {

    public String key_word;

    public String user_id;

    /**
     * time is a long here, unlike the String times in most other beans.
     */
    public long time;

    public int type;// 0 Search

    public int flag;// 0：Can delete 1：No delete

    public int priority;// The lower the value, the higher the rank

}
