/*
 * Sends one piece of self-management text to the service through operateSelfManagement. The
 * constructor stores the text, and process casts the client to BloodPressService.Client and calls
 * it with the session, (byte) 0, the text and (short) 0. Nothing is kept from the call, so a
 * caller learns of failure only from the thrown exceptions.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadSelfManageTask extends SessionTask {
	private String content;
	public UploadSelfManageTask(Context context,String content) {
		super(context);
		this.content=content;
	}
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bloodPressClient=(com.belvetia.bloodpressure.rpc.BloodPressService.Client) client;
		bloodPressClient.operateSelfManagement(session, (byte) 0, content, (short)0);
	}

}
