/*
 * Loads the medicine names with getMedicineName, which takes only the session, and keeps them for
 * getDrugList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.MedicineName;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDrugNameListTask extends SessionTask{

	/**
	 * Null until process completes; an exception in the call leaves the earlier value in place.
	 */
	private List<MedicineName> mList;

	public GetDrugNameListTask(Context context) {
		super(context);
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		mList = bClient.getMedicineName(session);
	}
	
	/**
	 * Has the same name as the getter in GetDrugListTask but returns MedicineName entries rather
	 * than Medicine.
	 */
	public List<MedicineName> getDrugList(){
		return mList;
	}


}
