/*
 * Serializable holder of one banner entry: its ids, display content, image, and a link whose
 * meaning depends on type.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {

    public String banner_id;

    public String type; // [1外部链接/2内部链接/3不加任何链接/4优惠券信息/5红包信息/6活动信息, 7海报信息]

    public String data_id;

    public String content;

    public String link_url; // 如果是咨询或健康圈就是一些id。如果是title就是url

    public String image_url;

}
