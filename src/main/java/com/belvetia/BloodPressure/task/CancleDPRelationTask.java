/*
 * Session task that cancels the relationship with doctor docId by calling cancelDPRelationship.
 * The id is fixed at construction. process makes the single remote call with the session, returns
 * nothing, and lets the declared service exceptions reach its caller.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CancleDPRelationTask extends SessionTask {
	private int docId;

	public CancleDPRelationTask(Context context, int doctorId) {
		super(context);
		docId = doctorId;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.cancelDPRelationship(session, docId);
	}
}
