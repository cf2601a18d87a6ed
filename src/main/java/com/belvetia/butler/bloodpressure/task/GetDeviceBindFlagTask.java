/*
 * Sends a device registration id to getFlagForBindDevice and stores the RetMsg reply, which getMsg
 * reads after process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDeviceBindFlagTask extends SessionTask {

	/**
	 * Holds the whole RetMsg reply; it is null until process returns normally.
	 */
	private RetMsg flag;
	private String device_reg_id;
	
	public GetDeviceBindFlagTask(Context context, String device_reg_id) {
		super(context);
		// Passed through unchanged; no check is made for null or empty ids.
		this.device_reg_id = device_reg_id;
	}

	public RetMsg getMsg(){
		return flag;
	}
	
	/**
	 * The throws clause adds duplicate-username, wrong-password and identifying-code exceptions to
	 * the session ones, and anything that calls process must handle all of them.
	 */
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		flag = bClient.getFlagForBindDevice(session, device_reg_id);
	}

}
