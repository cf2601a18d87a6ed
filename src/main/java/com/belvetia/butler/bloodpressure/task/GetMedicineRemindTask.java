/*
 * Downloads medicine reminders for the session and sorts them into two lists by their type field:
 * type 1 into mMesRemindList and type 0 into mDrugRemindList. The unsorted server list stays in
 * mList and is exposed by getMedicineRemindList. The sorted lists are read through their getters
 * and can be swapped through the setters before a run.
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

public class GetMedicineRemindTask extends SessionTask {
    private List<MedicineRemind> mList;
    private List<MedicineRemind> mDrugRemindList=new ArrayList<MedicineRemind>();
    private List<MedicineRemind> mMesRemindList=new ArrayList<MedicineRemind>();

    public GetMedicineRemindTask(Context context) {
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

        // A null reply skips the clearing, so both category lists keep what the last successful
        // run put in them.
        if(mList!=null){
            //清空两个分类列表
            mMesRemindList.clear();
            mDrugRemindList.clear();
            // Types other than 0 and 1 fall into neither list; with types [1, 1, 0] the message
            // list ends with two entries and the drug list with one.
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
