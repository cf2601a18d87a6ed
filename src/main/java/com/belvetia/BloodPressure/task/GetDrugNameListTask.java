/*
 * Fetches the medicine name list with only the session as argument and keeps it. getDrugList
 * returns it; the getter has the same name as in GetDrugListTask but returns a list of
 * MedicineName.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.MedicineName;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDrugNameListTask extends SessionTask {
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

	public List<MedicineName> getDrugList() {
		// Null before process stores a result.
		return mList;
	}

}
