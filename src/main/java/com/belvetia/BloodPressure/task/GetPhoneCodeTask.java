/*
 * Requests that the service issue a code for a phone number, using the current session id. The
 * number is set at construction and can be replaced with setmPhoneNumber before the task runs.
 * process casts the supplied Thrift client to the service client and calls getIdentifyingCode. No
 * result is kept, so callers judge success only by whether process threw.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetPhoneCodeTask extends SessionTask {
	
	private String mPhoneNumber;

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * Only affects the request if called before process reads the field.
	 */
	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public GetPhoneCodeTask(Context context, String phoneNumber) {
		super(context);
		this.mPhoneNumber = phoneNumber;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Any reply is ignored, and nothing is stored on the task.
		bClient.getIdentifyingCode(sessionId, mPhoneNumber);
		
	}

}
