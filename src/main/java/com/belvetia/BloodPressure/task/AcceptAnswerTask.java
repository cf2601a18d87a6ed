/*
 * Session task that tells the service to accept answer aId for question qId. The constructor only
 * stores the two ids. process casts the supplied client to BloodPressService.Client and makes the
 * call with the session; declared service exceptions pass back to its caller.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AcceptAnswerTask extends SessionTask {
	private int aId;
	private int qId;

	public AcceptAnswerTask(Context context, int questionId, int answerId) {
		super(context);
		qId = questionId;
		aId = answerId;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		// If the client is not a BloodPressService.Client, this cast throws ClassCastException.
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.acceptAnswer(session, qId, aId);
	}
}
