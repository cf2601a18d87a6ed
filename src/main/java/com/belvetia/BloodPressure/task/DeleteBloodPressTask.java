/*
 * Deletes a batch of blood pressure readings by id in one service call. The constructor stores a
 * reference to the caller's list, and process sends that list as it stands at call time.
 * getContext and getIds let holders of the task read back the context and that same list after it
 * runs.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class DeleteBloodPressTask extends SessionTask {
	private List<Integer> bloodPressId;

	public DeleteBloodPressTask(Context context, List<Integer> id) {
		super(context);
		bloodPressId = id;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.deleteBloodPress(session, bloodPressId);
	}
	public Context getContext() {
		return mContext;
	}
	public List<Integer> getIds() {
		return bloodPressId;
	}
}
