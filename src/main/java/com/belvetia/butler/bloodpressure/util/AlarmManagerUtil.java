/*
 * Schedules and cancels reminder alarms through AlarmManager broadcasts carrying ALARM_ACTION.
 * setAlarm builds the broadcast intent and its extras, uses the alarm id as the PendingIntent
 * request code and asks calMethod for the next trigger time. canalAlarm rebuilds a matching
 * PendingIntent to cancel it. enDrugRemindAlarm and enBpRemindAlarm turn a MedicineRemind into
 * alarms per weekday and time, using parseRepeat for the weekdays and generateAlarmId for the ids,
 * but only when the stored key_user_id equals key_main_id. resetAlarmClock re-arms every enabled
 * reminder kept by GlobalValueManager.
 */
package com.belvetia.butler.bloodpressure.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerUtil {
    /**
     * setAlarm and canalAlarm share this action. PendingIntent matching compares action, package
     * and request code but not extras, so a cancel needs only this action, the package and the id
     * to reach the alarm that setAlarm created.
     */
    public static final String ALARM_ACTION = "com.custom.alarm.clock";

    /**
     * 设置重复闹钟
     */
    public static void setAlarmTime(Context context, long triggerTime,
                                    Intent intent) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The intent's "id" extra (0 if absent) becomes the request code. FLAG_CANCEL_CURRENT
        // replaces any pending alarm with the same id and action. On API 19 and up a zero-length
        // window fires it once at triggerTime.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                intent.getIntExtra("id", 0), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        int intervalMillis = (int) intent.getLongExtra("intervalMillis", 0);
        // 根据不同的版本开启闹钟
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.RTC_WAKEUP, triggerTime,
                    0, sender);
        }
    }

    /**
     * 取消闹钟
     */
    public static void canalAlarm(Context context, String alarm_action, int id) {
        // The intent is rebuilt with the same action and package as in setAlarm. The extras put
        // there are left out because they take no part in matching.
        Intent intent = new Intent(alarm_action);
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * 设置并开启闹钟
     *
     * @param context      上下文
     * @param type         重复类型 0:一次 1:每天 2:每周
     * @param hour         设置闹钟的小时
     * @param minute       设置闹钟的分钟
     * @param week         重复类型为每周的第几天
     * @param tips         提示文本
     * @param soundOrVibra 声音震动提示选择
     */
    public static void setAlarm(Context context, int type, int hour,
                                int minute, int id, int week, String tips, int soundOrVibra) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // 创建日历实例，并且将时间设定给日历
        Calendar calendar = Calendar.getInstance();
        // Today's date is kept and the time becomes hour:minute:10. Calendar.set leaves the
        // current milliseconds in place, so hour 8 and minute 30 give today 08:30:10 plus those
        // milliseconds, even when that moment has passed; calMethod moves it forward.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                hour, minute, 10);
        // 根据重复类型，设置闹钟重复时间
        long intervalMillis = 0;
        // One day is 86,400,000 ms and seven days are 604,800,000 ms, both inside int range. A
        // type other than 0, 1 or 2 leaves the interval at 0.
        if (type == 0) {
            intervalMillis = 0;
        } else if (type == 1) {
            intervalMillis = 24 * 60 * 60 * 1000;
        } else if (type == 2) {
            intervalMillis = 7 * 24 * 60 * 60 * 1000;
        }
        Intent intent = new Intent(ALARM_ACTION);
        // Android 8起，清单中注册的接收者只收到指明了应用的广播
        intent.setPackage(context.getPackageName());
        // The receiver of ALARM_ACTION gets these extras when the alarm fires. intervalMillis is
        // stored as a long, and "id" matches the request code used below.
        intent.putExtra("intervalMillis", intervalMillis);
        intent.putExtra("msg", tips);
        intent.putExtra("id", id);
        intent.putExtra("soundOrVibrator", soundOrVibra);
        // The request code is the alarm id, so scheduling the same id again replaces the earlier
        // alarm through FLAG_CANCEL_CURRENT instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // 根据不同的版本开启闹钟
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 a zero-length window gives a single trigger at the time chosen by
            // calMethod. On this path the repeat interval travels only in the intent extra;
            // setWindow itself does not repeat.
            am.setWindow(AlarmManager.RTC_WAKEUP,
                    calMethod(week, calendar.getTimeInMillis()), 0, sender);
        } else {
            // Below API 19 a one-off alarm uses the raw calendar time without calMethod. The
            // repeating types hand their interval to setRepeating.
            if (type == 0) {
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        sender);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        calMethod(week, calendar.getTimeInMillis()), intervalMillis,
                        sender);
            }

        }
    }

    /**
     * 根据当天日期，判断要设置的日期和时间，如果要设置的时间小于当前时间，那么跳转到下一周
     */
    private static long calMethod(int weekflag, long dateTime) {
        // Returns the next trigger instant for the time of day already in dateTime. weekflag 0
        // means daily; 1 to 7 mean Monday to Sunday, the same numbers parseRepeat produces.
        long time = 0;
        if (0 != weekflag) {
            // 获得当前时间的毫秒数
            Calendar calendar = Calendar.getInstance();
            // Calendar numbers Sunday as 1 through Saturday as 7. The chain below remaps this to
            // Monday 1 through Sunday 7 so it can be compared with weekflag.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (1 == week) {
                week = 7;
            } else if (2 == week) {
                week = 1;
            } else if (3 == week) {
                week = 2;
            } else if (4 == week) {
                week = 3;
            } else if (5 == week) {
                week = 4;
            } else if (6 == week) {
                week = 5;
            } else if (7 == week) {
                week = 6;
            }
            // Example with today as Wednesday (3): weekflag 3 keeps today's time if it is still
            // ahead and otherwise adds 7 days. weekflag 5 adds 2 days. weekflag 1 adds 1-3+7 = 5
            // days, which lands on next Monday.
            if (weekflag == week) {
                if (dateTime > System.currentTimeMillis()) {
                    time = dateTime;
                } else {
                    time = dateTime + 7 * 24 * 3600 * 1000;
                }
            } else if (weekflag > week) {
                time = dateTime + (weekflag - week) * 24 * 3600 * 1000;
            } else if (weekflag < week) {
                time = dateTime + (weekflag - week + 7) * 24 * 3600 * 1000;
            }
        } else {
            // In the daily case a time that has already passed today moves to the same time
            // tomorrow.
            if (dateTime > System.currentTimeMillis()) {
                time = dateTime;
            } else {
                time = dateTime + 24 * 3600 * 1000;
            }
        }
        return time;
    }

    /**
     * Drug reminders: isFlag true schedules the alarms and false cancels them. Nothing happens
     * unless the stored key_user_id equals key_main_id.
     */
    public static void enDrugRemindAlarm(Context context,
                                         MedicineRemind mr, boolean isFlag) {
        if (GlobalValueManager.getInstance(context).getString(context,
                "key_user_id").equals(
                GlobalValueManager.getInstance(context).getString(context,
                        "key_main_id"))) {
            // repeat_type is a weekday bitmask decoded into numbers such as "1,3,5". remind_time
            // is a comma-separated list of "HH:mm" times, and each time gets its own alarms.
            String[] repeatArray = parseRepeat(
                    Integer.parseInt(mr.repeat_type), 1).split(",");
            String[] remindTime = mr.getRemind_time().split(",");
            if (remindTime != null && remindTime.length > 0) {
                for (int j = 0; j < remindTime.length; j++) {
                    if (isFlag) {
                        // Six or fewer weekdays get one weekly alarm per weekday and time. All
                        // seven days, including repeat_type 0 read as 127, collapse into one daily
                        // alarm per time that uses week "0".
                        if (repeatArray != null && repeatArray.length > 0
                                && repeatArray.length <= 6) {
                            for (int i = 0; i < repeatArray.length; i++) {
                                int remindType = Integer
                                        .parseInt(mr.remind_type);
                                int hour = Integer.valueOf(remindTime[j]
                                        .split(":")[0].trim());
                                int minute = Integer.valueOf(remindTime[j]
                                        .split(":")[1].trim());
                                int repeatType = 2;
                                int week = Integer.parseInt(repeatArray[i]);
                                String content = mr.getContent();
                                // The id joins remind_id, the weekday, the time index j and tag 1.
                                // For example, remind_id "12", weekday "3" and j 0 give 12301.
                                int alarmId = generateAlarmId(mr.remind_id,
                                        repeatArray[i], j, 1);
                                setAlarm(context, repeatType, hour, minute,
                                        alarmId, week, content, remindType);
                            }
                        } else {
                            int remindType = Integer.parseInt(mr.remind_type);
                            int hour = Integer
                                    .valueOf(remindTime[j].split(":")[0].trim());
                            int minute = Integer.valueOf(remindTime[j]
                                    .split(":")[1].trim());
                            int repeatType = 1;
                            int week = 0;
                            String content = mr.getContent();
                            int alarmId = generateAlarmId(mr.remind_id, "0", j,
                                    1);
                            setAlarm(context, repeatType, hour, minute,
                                    alarmId, week, content, remindType);
                        }
                    } else {
                        // Cancelling rebuilds the same ids that scheduling used. repeat_type and
                        // remind_time must therefore hold the values they had when the alarms were
                        // set, or different ids are cancelled.
                        if (repeatArray != null && repeatArray.length > 0
                                && repeatArray.length <= 6) {
                            for (int i = 0; i < repeatArray.length; i++) {
                                int alarmId = generateAlarmId(mr.remind_id,
                                        repeatArray[i], j, 1);
                                canalAlarm(context, AlarmManagerUtil.ALARM_ACTION,
                                        alarmId);
                            }
                        } else {
                            int alarmId = generateAlarmId(mr.remind_id, "0", j,
                                    1);
                            canalAlarm(context, AlarmManagerUtil.ALARM_ACTION,
                                    alarmId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Blood-pressure reminders follow the same user check and the same schedule/cancel split as
     * enDrugRemindAlarm. Here remind_time holds one "HH:mm" time, so the tag index is fixed at 1
     * and the tag type is 0, which keeps these ids apart from drug ids ending in 1.
     */
    public static void enBpRemindAlarm(Context context,
                                       MedicineRemind mr, boolean isFlag) {
        if (GlobalValueManager.getInstance(context).getString(context,
                "key_user_id").equals(
                GlobalValueManager.getInstance(context).getString(context,
                        "key_main_id"))) {
            String repeat = parseRepeat(Integer.parseInt(mr.repeat_type),
                    1);
            System.out.println(mr.repeat_type + "=========");
            String[] repeatArray = repeat.split(",");
            if (isFlag) {
                if (repeatArray != null && repeatArray.length > 0
                        && repeatArray.length <= 6) {
                    for (int i = 0; i < repeatArray.length; i++) {
                        int remindType = Integer.parseInt(mr.remind_type);
                        int hour = Integer.valueOf(mr.remind_time.split(":")[0]);
                        int repeatType = 2;
                        int week = Integer.parseInt(repeatArray[i]);
                        String content = mr.getContent();
                        // 去掉分钟末尾的逗号
                        String remindTime = mr.remind_time.split(":")[1]
                                .endsWith(",") ? mr.remind_time.split(":")[1]
                                .substring(
                                        0,
                                        mr.remind_time.split(":")[1]
                                                .length() - 1) : mr.remind_time
                                .split(":")[1];
                        // For example, "08:30," splits into "08" and "30,". The trailing comma is
                        // cut off, leaving 30. The hour part is parsed without trim.
                        int minute = Integer.valueOf(remindTime.trim());
                        int alarmId = generateAlarmId(mr.remind_id,
                                repeatArray[i], 1, 0);
                        setAlarm(context, repeatType, hour, minute, alarmId,
                                week, content, remindType);
                    }
                } else {
                    int remindType = Integer.parseInt(mr.remind_type);
                    int hour = Integer.valueOf(mr.remind_time.split(":")[0]);
                    String remindTime = mr.remind_time.split(":")[1]
                            .endsWith(",") ? mr.remind_time.split(":")[1]
                            .substring(
                                    0,
                                    mr.remind_time.split(":")[1].length() - 1)
                            : mr.remind_time.split(":")[1];
                    int minute = Integer.valueOf(remindTime.trim());
                    int repeatType = 1;
                    int week = 0;
                    String content = mr.getContent();
                    // The daily case uses week "0": remind_id "12" gives "12010", which is 12010.
                    int alarmId = generateAlarmId(mr.remind_id, "0", 1, 0);
                    setAlarm(context, repeatType, hour, minute, alarmId, week,
                            content, remindType);
                }
            } else {
                if (repeatArray != null && repeatArray.length > 0
                        && repeatArray.length <= 6) {
                    for (int i = 0; i < repeatArray.length; i++) {
                        int alarmId = generateAlarmId(mr.remind_id,
                                repeatArray[i], 1, 0);
                        canalAlarm(context, AlarmManagerUtil.ALARM_ACTION,
                                alarmId);
                    }
                } else {
                    int alarmId = generateAlarmId(mr.remind_id, "0", 1, 0);
                    canalAlarm(context, AlarmManagerUtil.ALARM_ACTION, alarmId);
                }
            }
        }
    }

    /**
     * 解析出提醒对应重复日期
     *
     * @param repeatType
     */
    public static String parseRepeat(int repeatType, int addType) {
        // Bit value 1 is Monday, 2 Tuesday and so on up to 64 for Sunday; 0 is read as 127, every
        // day. For example, 21 = 1+4+16 yields "1,3,5" when addType is nonzero, or the labels for
        // Monday, Wednesday and Friday when addType is 0.
        String out = "";
        String num = "";
        if (repeatType == 0) {
            repeatType = 127;
        }
        if (repeatType % 2 == 1) {
            out = "周一";
            num = "1";
        }
        if (repeatType % 4 >= 2) {
            if ("".equals(out)) {
                out = "周二";
                num = "2";
            } else {
                out = out + ",周二";
                num = num + ",2";
            }
        }
        if (repeatType % 8 >= 4) {
            if ("".equals(out)) {
                out = "周三";
                num = "3";
            } else {
                out = out + ",周三";
                num = num + ",3";
            }
        }
        if (repeatType % 16 >= 8) {
            if ("".equals(out)) {
                out = "周四";
                num = "4";
            } else {
                out = out + ",周四";
                num = num + ",4";
            }
        }
        if (repeatType % 32 >= 16) {
            if ("".equals(out)) {
                out = "周五";
                num = "5";
            } else {
                out = out + ",周五";
                num = num + ",5";
            }
        }
        if (repeatType % 64 >= 32) {
            if ("".equals(out)) {
                out = "周六";
                num = "6";
            } else {
                out = out + ",周六";
                num = num + ",6";
            }
        }
        // The Sunday test uses the quotient rather than a remainder, so it holds only for values
        // from 64 to 127.
        if (repeatType / 64 == 1) {
            if ("".equals(out)) {
                out = "周日";
                num = "7";
            } else {
                out = out + ",周日";
                num = num + ",7";
            }
        }
        // A nonzero addType returns the digit list that the scheduling methods split and parse.
        // addType 0 returns the display labels.
        if (addType != 0) {
            out = num;
        }
        return out;
    }

    /**
     * 生成闹钟提示时间ID
     *
     * @param remind_id 血压血糖提醒ID
     * @param week      重复周
     */
    public static int generateAlarmId(String remind_id, String week, int tag_id,
                                      int tag_type) {
        // The concatenated digits are parsed as an int. NumberFormatException is thrown for
        // non-digit text or for a value above 2147483647; for example, a 7-digit remind_id with
        // weekday 3, index 0 and tag 1 gives 10 digits.
        return Integer.parseInt(remind_id + week + tag_id + tag_type);
    }

    /**
     * Re-arms each stored reminder whose isRemind is "1", the blood-pressure list first and the
     * drug list second. Running it again replaces the alarms with the same ids rather than
     * duplicating them.
     */
    public static void resetAlarmClock(Context context) {
        List<MedicineRemind> mesRemindList = GlobalValueManager
                .getInstance(context).getMesRemindList();
        if (mesRemindList != null && mesRemindList.size() > 0) {
            for (int i = 0; i < mesRemindList.size(); i++) {
                if (mesRemindList.get(i).isRemind.equals("1")) {
                    AlarmManagerUtil.enBpRemindAlarm(context,
                            mesRemindList.get(i), true);
                }
            }
        }

        List<MedicineRemind> mDrugList = GlobalValueManager.getInstance(
                context).getDrugRemindList();
        if (mDrugList != null && mDrugList.size() > 0) {
            for (int i = 0; i < mDrugList.size(); i++) {
                if (mDrugList.get(i).isRemind.equals("1")) {
                    AlarmManagerUtil.enDrugRemindAlarm(context,
                            mDrugList.get(i), true);
                }
            }
        }
    }
}
