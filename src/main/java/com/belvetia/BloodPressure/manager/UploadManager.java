/*
 * Uploads locally saved blood-pressure records one at a time. upload takes the next un-uploaded
 * record from DataBaseManager and starts an UploadBloodPressureTask with this manager as callback.
 * On success the record is deleted, upload is called again for the next record, and a
 * GetBloodPressTask is started for the locally held id range. The chain ends when the database
 * returns no un-uploaded record. mCurrentUploadingInfo is shared between upload and the callbacks
 * and is overwritten by each upload call.
 */
package com.belvetia.BloodPressure.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belvetia.BloodPressure.task.GetBloodPressTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.UploadBloodPressureTask;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.util.AESUtil;

public class UploadManager implements SessionTask.Callback{
    private static UploadManager instance = null;
    private UploadBloodPressureTask mTask;
    private BloodPressInfo mCurrentUploadingInfo;
    private GetBloodPressTask mGetTask;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
        	instance = new UploadManager();
        }
        return instance;
    }

    private UploadManager() {

    }

    /**
     * Does nothing when no record is pending; otherwise the task runs with no progress dialog
     * shown.
     */
    public void upload(Context context) {
            mCurrentUploadingInfo = getNextBloodInfo(context);
            if (mCurrentUploadingInfo != null) {
                mTask = new UploadBloodPressureTask(context, mCurrentUploadingInfo);
                mTask.setCallback(this);
                mTask.setShowProgressDialog(false);
                    mTask.execute();
            }
    }

    private BloodPressInfo getNextBloodInfo(Context context) {
        BloodPressInfo bloodInfo = null;
            bloodInfo = DataBaseManager.getInstance(context).getUnUploadBloodPress();
            if (bloodInfo != null) {
                Log.e("Up load", "blood id is:" + bloodInfo.getId());
            }
        return bloodInfo;
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Only upload tasks are handled here; the GetBloodPressTask started below also reports to
        // this callback and is ignored.
        if (task instanceof UploadBloodPressureTask) {
            AESUtil.bloodchange = true;
            Context context = ((UploadBloodPressureTask) task).getContext();
            if (mCurrentUploadingInfo != null) {
                // Deleting before calling upload matters: otherwise getUnUploadBloodPress would
                // return the same record and it would be uploaded again.
                DataBaseManager.getInstance(context).deleteBloodPress(mCurrentUploadingInfo.getId());
            }
            // Each success starts the next upload through this callback, until no records remain.
            upload(context);
            getBloodPressInfo(context);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
                if (task instanceof UploadBloodPressureTask) {
                	 Log.e("Up load!!fail", "the id is :"+ mCurrentUploadingInfo.getId());
                }
    }
    
    /**
     * Fetches readings for the local id range only when a username is stored. It skips starting a
     * fetch while the previous GetBloodPressTask is still RUNNING, so repeated successes in the
     * upload chain don't stack fetch tasks.
     */
    private void getBloodPressInfo(Context mContext){
        String username = ProfileManager.getInstance().getUsername(mContext);
        if (!TextUtils.isEmpty(username)) {
            // getMinAndMaxId yields the pair as [min, max]; indexes 0 and 1 become the task's
            // range.
            int[] value = DataBaseManager.getInstance(mContext).getMinAndMaxId();
           int minId = value[0];
           int maxId = value[1];
           GetBloodPressTask mTask = mGetTask;
           if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
               mTask = new GetBloodPressTask(mContext, minId, maxId);
               mGetTask = mTask;
                       mTask.setCallback(this);
                       mTask.setShowProgressDialog(false);
                       mTask.execute();
                       }
    }
    }
}
