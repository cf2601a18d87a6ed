/*
 * Sends a request to the server to set up a relationship of the given type with the doctor id
 * `docId`, using the session supplied by SessionTask.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RequestDPRelationTask extends SessionTask {
	
	private int docId;
	private byte relationType;

	public RequestDPRelationTask(Context context, int docId, byte relationType) {
		super(context);
		this.docId = docId;
		this.relationType = relationType;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client c = (BloodPressService.Client) client;
		// Success means the call returned; any server exception goes to SessionTask.myProcess,
		// which may retry once or report failure.
		c.requestDPRelationship(session, docId, relationType);
	}

}
