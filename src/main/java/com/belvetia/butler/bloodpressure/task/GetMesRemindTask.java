/*
 * Fetches the session's reminders through getMedicineRemind and divides them by type, appending
 * type 1 entries to mMesRemindList and type 0 entries to mDrugRemindList. Both category lists are
 * created with the task and reused: process clears and refills them in place, so a list installed
 * through a setter is the one modified.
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

public class GetMesRemindTask extends SessionTask {
    private List<MedicineRemind> mList;
    private List<MedicineRemind> mDrugRemindList=new ArrayList<MedicineRemind>();
    private List<MedicineRemind> mMesRemindList=new ArrayList<MedicineRemind>();

    public GetMesRemindTask(Context context) {
        super(context);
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
        BloodPressService.Client bClient = (BloodPressService.Client)client;
        mList = bClient.getMedicineRemind(session);

        // Clearing happens only on a non-null reply; with null, mList becomes null while the
        // category lists still hold the previous results.
        if(mList!=null){
            //清空两个分类列表
            mMesRemindList.clear();
            mDrugRemindList.clear();
            // Each entry is tested against both type values, so an entry of type 2 is kept only in
            // mList; for [0, 2] the drug list gets one entry and the message list none.
            for(int index=0;index<mList.size();index++){
                if(mList.get(index).type==1){
                    mMesRemindList.add(mList.get(index));
                }
                if(mList.get(index).type==0){
                    mDrugRemindList.add(mList.get(index));
                }
            }
        }
    }

    public List<MedicineRemind> getMedicineRemindList(){
        return mList;
    }
}
