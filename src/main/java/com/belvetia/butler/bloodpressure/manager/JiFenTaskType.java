/*
 * Names the task kinds by the numeric id that JiFenManager.getJifenTasks uses as map keys and task
 * ids.
 */
package com.belvetia.butler.bloodpressure.manager;

public enum JiFenTaskType {
    TYPE_FINISH_INFO(9),
    TYPE_MEASURE_BP(8),
    TYPE_SHARE_TIPS(7),
    TYPE_CREATE_ACCOUNT(14),
    TYPE_DAILY_LOGIN(15),
    TYPE_ASK_COMMUNITY(28),
    TYPE_REPLY_COMMUNITY(29);

    JiFenTaskType(int id) {
        this.id = id;
    }

    public int id;
}
