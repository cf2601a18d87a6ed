/*
 * Submits a string map to bloodPressCommonAPI under a caller-chosen method name and the current
 * session. The CommonStruct reply is kept for getRequestStatusResult, and the map goes unchanged.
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

/**
 *	提交数据到服务器
 */
public class CollectByTypeTask extends SessionTask {

	private HashMap<String, String> map;
	private CommonStruct cs;
	private String method;

	public CollectByTypeTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	/**
	 * The cast needs an MhealthService.Client. If the call throws, cs is not assigned.
	 */
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {

		MhealthService.Client bClient = (MhealthService.Client) client;
		
		cs = bClient.bloodPressCommonAPI(session, method, map);
	}

	/**
	 * Null until process has returned normally.
	 */
	public CommonStruct getRequestStatusResult() {
		return cs;
	}
}
