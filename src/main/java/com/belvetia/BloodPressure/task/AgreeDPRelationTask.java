/*
 * Session task that calls agreeDoctorRequest for doctor docId with the byte flag bt. Both values
 * are fixed in the constructor. process casts the client to BloodPressService.Client and passes
 * session, docId and bt straight through.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AgreeDPRelationTask extends SessionTask {
	private int docId;
	private byte bt;

	public AgreeDPRelationTask(Context context, int doctorId, byte byt) {
		super(context);
		docId = doctorId;
		bt = byt;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.agreeDoctorRequest(session, docId, bt);
	}
}
