package com.belvetia.butler.bloodpressure.task;

import android.content.Context;
import android.util.Log;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Fetches blood pressure records for userId between minId and maxId. They are passed to the server
 * in that order.
 */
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
		// Logs the requested range at error level on every call.
		Log.e("GetPressBlood", "min:"+minId +"  max:"+maxId);
		mList = bClient.getBloodPress(session, minId,maxId,userId);
	}
	
	/**
	 * Null until process returns. A failed call leaves it null.
	 */
	public List<BloodPressInfo> getBloodPressList(){
		return mList;
	}
	
	public Context getContext() {
        return mContext;
    }

}
