/*
 * Only finishedTime can change after construction: id and type are fixed by the constructor. id
 * has no getter, so it cannot be read back through this class's methods, though it is still
 * serialized with the object.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 积分任务完成情况
 */
public class JiFenTask implements Serializable {

    private int id;
    /**
     * 0: 每日任务, finishedTime为完成时间; 1: 一次性任务, finishedTime为1表示已完成
     */
    private int type;
    private long finishedTime;

    public JiFenTask(int id, int type, long finishedTime) {
        this.id = id;
        this.type = type;
        this.finishedTime = finishedTime;
    }

    public int getType() {
        return type;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }
}
