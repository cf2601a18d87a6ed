/*
 * Describes one task with a type, a timing kind, a date range, reminder settings, three int
 * arguments and a remark; unlike the other beans, all but remark are numeric. Serializable lets a
 * whole task be put into an Intent or Bundle.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 每日任务
 */
public class DailyTaskInfo implements Serializable {

    /**
     * int and long fields default to 0 when unset, so a 0 cannot be told apart from a value never
     * assigned.
     */
    private int type;
    private int time_type;
    /**
     * start_date, end_date and remind_time are longs, and nothing here checks that start_date is
     * not after end_date.
     */
    private long start_date;
    private long end_date;
    private int remind_type;
    private long remind_time;
    /**
     * args_1 to args_3 are plain ints with no range checks.
     */
    private int args_1;
    private int args_2;
    private int args_3;
    private String remark;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime_type() {
        return time_type;
    }

    public void setTime_type(int time_type) {
        this.time_type = time_type;
    }

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public long getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(long remind_time) {
        this.remind_time = remind_time;
    }

    public int getArgs_1() {
        return args_1;
    }

    public void setArgs_1(int args_1) {
        this.args_1 = args_1;
    }

    public int getArgs_2() {
        return args_2;
    }

    public void setArgs_2(int args_2) {
        this.args_2 = args_2;
    }

    public int getArgs_3() {
        return args_3;
    }

    public void setArgs_3(int args_3) {
        this.args_3 = args_3;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
