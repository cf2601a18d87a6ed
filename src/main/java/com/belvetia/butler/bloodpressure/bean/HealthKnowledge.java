/*
 * Serializable knowledge item holding id, time, type and collected flags as strings, plus title,
 * content, link, large and small images and a share URL.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 健康知识
 */
public class HealthKnowledge implements Serializable{

	/**
	 * hint: 如果是只有摘要的知识，通过webview显示，并且加入webview中的摘要.时间部分.
	 * 如果在大图上加文字，那么请放入标题中，否则可以放到摘要中.
	 */
    public String data_id;

    public String time;
    
    public String type;//0:资讯 1：专家问答
    
    public String isCollected; //0:未收藏  1：已收藏

    public String title;

    public String content;

    public String link_url;

    public String big_image;

    public String small_image;
    
    public String share_url;
}
