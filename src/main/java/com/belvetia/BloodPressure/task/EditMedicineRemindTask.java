/*
 * Sends an edited MedicineRemind to the service. The constructor stores a reference to the object,
 * so editMedicineRemind receives whatever state it has when process runs. process returns nothing,
 * and the service's exceptions pass to its caller.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class EditMedicineRemindTask extends SessionTask {
	private MedicineRemind mr;

	public EditMedicineRemindTask(Context context, MedicineRemind content) {
		super(context);
		mr = content;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.editMedicineRemind(session, mr);
	}
}
