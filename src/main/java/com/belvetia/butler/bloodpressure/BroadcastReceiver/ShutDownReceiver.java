/*
 * On a shutdown broadcast, sets SAVE_HEAD=true in PreferenceManager and copies today's step-count
 * string from the "step" preferences ("0" if absent) into PreferenceManager under STEP_BACKUP.
 */
package com.belvetia.butler.bloodpressure.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;

/**
 * 关机广播接收者，用来备份今日已走步数
 *
 */
public class ShutDownReceiver extends BroadcastReceiver {

    /**
     * Public so that other code can read the backed-up count under the same key.
     */
    public static final String KEY_STEP_BACKUP = "STEP_BACKUP";

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        //记录关机标识
        PreferenceManager.getInstance(context).putBoolean("SAVE_HEAD",true);

        // MODE_MULTI_PROCESS rereads the file, so the count last written by another process is the
        // one backed up.
        SharedPreferences step = context.getSharedPreferences("step", Context.MODE_MULTI_PROCESS);
        String sn = step.getString("sn", "0");
        //记录已走步数
        PreferenceManager.getInstance(context).putString(KEY_STEP_BACKUP,sn);
        LogUtils.i(TAG,"备份了今日已走步数：" + sn);
    }
}
