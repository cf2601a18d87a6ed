/*
 * Reads the medicine reminders from getMedicineRemind for the session and holds them for
 * getMedicineRemindList.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMedicineRemindTask extends SessionTask {
	private List<MedicineRemind> mList;

	public GetMedicineRemindTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Only the session is sent; there is no paging, so the whole returned list is kept.
		mList = bClient.getMedicineRemind(session);
	}

	public List<MedicineRemind> getMedicineRemindList() {
		// Null until process has run.
		return mList;
	}

}
