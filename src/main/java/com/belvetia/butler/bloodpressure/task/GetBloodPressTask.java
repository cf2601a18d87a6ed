/*
 * Downloads blood pressure records for an id range and a user, and converts each server record
 * into the app's own BloodPressInfo bean. process logs the range, makes one getBloodPress call and
 * copies the records field by field. getBloodPressList then returns the converted list, and
 * getContext returns the context given to the constructor.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;
import android.util.Log;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBloodPressTask extends SessionTask{

	private List<BloodPressInfo> mList;
	private int minId;
	private int maxId;
	private int userId;
	
	public GetBloodPressTask(Context context, int min, int max, int id) {
		super(context);
		minId = min;
		maxId = max;
		userId = id;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Logs at error level on every run, for example "min:10  max:20".
		Log.e("GetPressBlood", "min:"+minId +"  max:"+maxId);
		// The server records are copied into the local bean that DataBaseManager and the list
		// adapters take.
		mList = new ArrayList<BloodPressInfo>();
		// The list is created before this call, so if getBloodPress throws, the getter returns an
		// empty list rather than null. If the call returned null, the loop would throw
		// NullPointerException.
		for (com.belvetia.bloodpressure.rpc.BloodPressInfo b : bClient.getBloodPress(session, minId,maxId,userId)) {
			BloodPressInfo info = new BloodPressInfo();
			info.setId(b.getId());
			info.setTime(b.getTime());
			info.setHigh_press(b.getHigh_press());
			info.setLow_press(b.getLow_press());
			info.setHeart_rate(b.getHeart_rate());
			info.setRemark(b.getRemark());
			// The numeric level, user id and type become strings by concatenation with "", so a
			// level of 2 is stored as "2".
			info.setLevel(b.getLevel() + "");
			info.setUser_id(b.getUser_id() + "");
			info.setDevice_no(b.getDevice_no());
			info.setData_type(b.getType() + "");
			info.setWeight(b.getWeight());
			mList.add(info);
		}
	}
	
	public List<BloodPressInfo> getBloodPressList(){
		return mList;
	}
	
	public Context getContext() {
        return mContext;
    }

}
