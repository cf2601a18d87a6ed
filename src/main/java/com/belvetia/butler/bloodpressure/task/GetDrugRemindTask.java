/*
 * Fetches the current session's medicine reminders over the BloodPressService Thrift client and
 * splits them by type. process stores the raw server list in mList, then refills two category
 * lists: entries with type 1 go to mMesRemindList and entries with type 0 go to mDrugRemindList.
 * Callers read the results through the getters after process has run. Before that, mList is null
 * and both category lists are empty.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.MedicineRemind;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDrugRemindTask extends SessionTask {
    private List<MedicineRemind> mList;
    /**
     * Created with the task so that process can clear and refill the same instance; a list passed
     * to the setter is the one cleared and refilled on the next run.
     */
    private List<MedicineRemind> mDrugRemindList = new ArrayList<MedicineRemind>();
    private List<MedicineRemind> mMesRemindList = new ArrayList<MedicineRemind>();

    public GetDrugRemindTask(Context context) {
        super(context);
    }

    public List<MedicineRemind> getmList() {
        return mList;
    }

    public void setmList(List<MedicineRemind> mList) {
        this.mList = mList;
    }

    public List<MedicineRemind> getmDrugRemindList() {
        return mDrugRemindList;
    }

    public void setmDrugRemindList(List<MedicineRemind> mDrugRemindList) {
        this.mDrugRemindList = mDrugRemindList;
    }

    public List<MedicineRemind> getmMesRemindList() {
        return mMesRemindList;
    }

    public void setmMesRemindList(List<MedicineRemind> mMesRemindList) {
        this.mMesRemindList = mMesRemindList;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mList = bClient.getMedicineRemind(session);

        // When the server returns null, the category lists are left untouched and keep whatever
        // the previous run put there.
        if (mList != null) {
            //清空两个分类列表
            mMesRemindList.clear();
            mDrugRemindList.clear();
            // Entries whose type is neither 0 nor 1 stay only in mList; for types [0, 1, 2, 0] the
            // drug list gets two entries, the other list one, and mList all four.
            for (int index = 0; index < mList.size(); index++) {
                if (mList.get(index).type == 1) {
                    mMesRemindList.add(mList.get(index));
                }
                if (mList.get(index).type == 0) {
                    mDrugRemindList.add(mList.get(index));
                }
            }
        }
    }

    /**
     * Returns the same reference as getmList.
     */
    public List<MedicineRemind> getMedicineRemindList() {
        return mList;
    }
}
