/*
 * Keeps per-task completion state for tasks keyed by JiFenTaskType ids and decides whether each
 * one can be done again. getJifenTasks builds a default map holding every enum constant. The
 * singleton instead reads its map once from GlobalValueManager. checkTaskById reads an entry's
 * type and finished time, and updateTaskById stamps the entry and then calls
 * GlobalValueManager.setJiFenCache.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.JiFenTask;
import com.belvetia.butler.bloodpressure.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JiFenManager {
    private static JiFenManager instance = null;
    private Context context;

    /**
     * Returns a new map on each call, with one JiFenTask per JiFenTaskType keyed by its id.
     * CREATE_ACCOUNT and FINISH_INFO get 1 as the second argument, the other five get 0, and all
     * seven get 0 as the third.
     */
    public static Map<Integer, JiFenTask> getJifenTasks() {
        Map<Integer, JiFenTask> jifenCache = new HashMap<>();
        jifenCache.put(JiFenTaskType.TYPE_ASK_COMMUNITY.id, new JiFenTask(JiFenTaskType.TYPE_ASK_COMMUNITY.id, 0, 0));
        jifenCache.put(JiFenTaskType.TYPE_CREATE_ACCOUNT.id, new JiFenTask(JiFenTaskType.TYPE_CREATE_ACCOUNT.id, 1, 0));
        jifenCache.put(JiFenTaskType.TYPE_DAILY_LOGIN.id, new JiFenTask(JiFenTaskType.TYPE_DAILY_LOGIN.id, 0, 0));
        jifenCache.put(JiFenTaskType.TYPE_FINISH_INFO.id, new JiFenTask(JiFenTaskType.TYPE_FINISH_INFO.id, 1, 0));
        jifenCache.put(JiFenTaskType.TYPE_MEASURE_BP.id, new JiFenTask(JiFenTaskType.TYPE_MEASURE_BP.id, 0, 0));
        jifenCache.put(JiFenTaskType.TYPE_REPLY_COMMUNITY.id, new JiFenTask(JiFenTaskType.TYPE_REPLY_COMMUNITY.id, 0, 0));
        jifenCache.put(JiFenTaskType.TYPE_SHARE_TIPS.id, new JiFenTask(JiFenTaskType.TYPE_SHARE_TIPS.id, 0, 0));
        return jifenCache;
    }

    /**
     * Synchronized so that racing first calls share one object. The first caller's context is kept
     * for the life of the instance.
     */
    public static synchronized JiFenManager getInstance(Context context) {
        if(instance == null) {
            instance = new JiFenManager(context);
        }
        return instance;
    }

    /**
     * This is the map object GlobalValueManager returned at construction, and updateTaskById edits
     * it in place. If it is null, every check is false.
     */
    private Map<Integer, JiFenTask> jifenCache;

    private JiFenManager(Context context) {
        this.context = context;
        load(context);
    }

    private void load(Context context) {
        jifenCache = GlobalValueManager.getInstance(context).getJiFenCache();
        System.out.println("jifenCache--------------------------------------"+jifenCache);
    }

    public boolean checkTaskById(int id) {
        boolean result = false;
        if(jifenCache != null) {
            if (!jifenCache.containsKey(id)) {
                System.out.println("---------id=" + id + "no id");
            } else {
                // Example: a type 0 task stamped at any moment yesterday is not today, so the
                // result is true; a task stamped an hour ago gives false.
                if (jifenCache.get(id).getType() == 0) {
                    System.out.println("---------id=" + id + ",result=" + !TimeUtil.isToday(jifenCache.get(id).getFinishedTime()));
                    result = !TimeUtil.isToday(jifenCache.get(id).getFinishedTime());
                } else {
                    System.out.println("---------id=" + id + "type=onetime");
                    result = jifenCache.get(id).getFinishedTime() != 1;
                }
            }
        }
        return result;
    }

    public void updateTaskById(int id) {
        if(jifenCache != null) {
            Date today = new Date();
            if (jifenCache.containsKey(id)) {
                // Type 0 keeps the current time in milliseconds. Other types store 1, the marker
                // that checkTaskById compares against.
                if (jifenCache.get(id).getType() == 0) {
                    jifenCache.get(id).setFinishedTime(today.getTime());
                } else {
                    jifenCache.get(id).setFinishedTime(1);
                }
                System.out.println("------------id=" + id + "time=" + jifenCache.get(id).getFinishedTime());
            }
        }
        // Called whether or not an entry changed.
        GlobalValueManager.getInstance(context).setJiFenCache(context);
    }
}
