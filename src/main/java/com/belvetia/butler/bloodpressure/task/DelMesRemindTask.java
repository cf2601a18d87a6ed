/*
 * Asks the server to remove a reminder, using the same delMedicineRemind call with the id given at
 * construction. No result is stored, so an exception from process is the only sign of failure.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class DelMesRemindTask extends SessionTask{

	/**
	 * Passed straight through to the server with no range check.
	 */
	private int remindId;
	
	public DelMesRemindTask(Context context, int remindId) {
		super(context);
		this.remindId = remindId;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.delMedicineRemind(session, remindId);
	}

}
