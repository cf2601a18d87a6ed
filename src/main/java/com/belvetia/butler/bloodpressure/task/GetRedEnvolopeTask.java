/*
 * Runs one bloodPressCommonAPI call with a caller-supplied method name and argument map and keeps
 * the returned CommonStruct as it is. No fields are parsed; callers read the code, message and
 * payload through getCommonStruct once process has run, and before that it returns null.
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

public class GetRedEnvolopeTask extends SessionTask {

	private CommonStruct cs;
	/**
	 * Passed straight to the server as the call's arguments.
	 */
	private HashMap<String, String> map = null;
	private String method;

	public GetRedEnvolopeTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		// Overwrites cs on each run, so getCommonStruct reflects the latest call.
		cs = bclient.bloodPressCommonAPI(session, method, map);
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}
}
