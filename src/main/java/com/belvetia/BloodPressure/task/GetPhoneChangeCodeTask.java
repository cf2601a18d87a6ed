/*
 * Asks the service, through getPasswordByPhoneNumber, to act on a phone number plus a one-byte
 * type under the current session. Both values are fixed at construction, though the number can be
 * swapped with setmPhoneNumber before the task runs. process casts the generic Thrift client to
 * the service client and makes the call. Nothing is returned, so success shows only as the absence
 * of an exception.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetPhoneChangeCodeTask extends SessionTask {
	
	private String mPhoneNumber;
	
	/**
	 * Sent unchanged as the third call argument; no setter exists, so it keeps the constructor's
	 * value.
	 */
	private byte mType;

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public GetPhoneChangeCodeTask(Context context, String phoneNumber, byte type) {
		super(context);
		this.mPhoneNumber = phoneNumber;
		this.mType = type;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Any reply is discarded, and failures propagate as the declared exceptions.
		bClient.getPasswordByPhoneNumber(sessionId, mPhoneNumber, mType);
		
	}

}
