/*
 * Sends a changed MedicineRemind to the server with editMedicineRemind. No reply is stored, so
 * success shows only as process returning without an exception.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.MedicineRemind;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class EditMedicineRemindTask extends SessionTask{

	/**
	 * Held by reference, so edits made to the reminder object before process runs are what the
	 * server receives.
	 */
	private MedicineRemind mr;
	
	public EditMedicineRemindTask(Context context, MedicineRemind remind) {
		super(context);
		mr = remind;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.editMedicineRemind(session, mr);
	}

}
