package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * type and status codes are Strings, so compare them with "0" and "1" using equals, not as ints.
 */
public class TaskForJiFen implements Serializable {

    /**
     * 类型 : 0.每日任务; 1.新手任务
     */
    public String type;

    /**
     * 名字
     */
    public String name;

    /**
     * 积分
     */
    public String points;

    /**
     * 跳转界面
     */
    public String task_id;

    /**
     * 状态 : 0.未完成; 1.已完成 
     */
    public String status;

}
