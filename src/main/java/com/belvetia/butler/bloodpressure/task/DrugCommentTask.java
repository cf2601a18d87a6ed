/*
 * Forwards a caller-chosen method name and parameter map to the common blood-pressure API and
 * keeps the returned struct. The request comes entirely from the constructor arguments; process
 * only casts the client and makes the call. getRequestStatusResult returns null until process has
 * run.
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

public class DrugCommentTask extends SessionTask {

	private CommonStruct cs;

	/**
	 * Held by reference, not copied, so any change the caller makes to the map before process runs
	 * is sent.
	 */
	private HashMap<String, String> map;

	private String method;

	public CommonStruct getRequestStatusResult() {
		return cs;
	}

	public DrugCommentTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);

		this.map = map;
		this.method = method;

	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {

		MhealthService.Client bClient = (MhealthService.Client) client;

		cs = bClient.bloodPressCommonAPI(sessionId, method, map);
	}

}
