/*
 * Calls the caller-named method with the given arguments through bloodPressCommonAPI and keeps the
 * raw reply, which getCommonStruct returns after process has run. Nothing here checks or parses
 * the reply code, so the caller reads code and data from the returned CommonStruct itself.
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
 * 调用指定接口获取未读提示
 */
public class GetUnreadTipsTask extends SessionTask {

	private CommonStruct cs;
	/**
	 * Any bloodPressCommonAPI method name can be passed, so this one class can call any endpoint
	 * that answers with a single CommonStruct.
	 */
	private String method;
	private HashMap<String, String> map = null;
	public GetUnreadTipsTask(Context context, String method, HashMap<String, String> map) {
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

		cs = bclient.bloodPressCommonAPI(session, method, map);

	}

	/**
	 * Null until process has completed.
	 */
	public CommonStruct getCommonStruct(){
		return cs;
	}
}
