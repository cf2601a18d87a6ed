/*
 * Sends one generic bloodPressCommonAPI request, named by method and carrying the string
 * parameters in map. It uses the session SessionTask supplies and keeps the CommonStruct reply for
 * the caller.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class Share2CommunityTask extends SessionTask {

	private String method;
	private HashMap<String, String> map;
	private CommonStruct cs;

	public Share2CommunityTask(Context context, String method, HashMap<String, String> map) {
		super(context);
		this.method = method;
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException,InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
		// SessionTask always passes an MhealthService.Client, so this cast holds.
		MhealthService.Client bClient = (MhealthService.Client) client;

		// Any service exception propagates to myProcess, which may retry with a new session before
		// cs is set.
		cs = bClient.bloodPressCommonAPI(session, method, map);

	}

	/**
	 * Null until process has returned without throwing; read it from onSuccess.
	 */
	public CommonStruct getResultStatus() {
		return cs;
	}

}
