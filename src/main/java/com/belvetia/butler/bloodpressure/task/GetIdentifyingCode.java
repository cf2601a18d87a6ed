/*
 * Requests an identifying code by calling the common API method "getIdentifyingCode" with the
 * caller's argument map. Only the result code is kept, plus the server message when that code is
 * not "0000"; nothing else in the response is read.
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
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * client.bloodPressCommonAPI(token, "getIdentifyingCode", args)方法实现类，
 * 获取验证码
 */
public class GetIdentifyingCode extends SessionTask {

	/**
	 * Forwarded to the service as given.
	 */
	private Map<String, String> argsMap;
	private String code, message;

	public GetIdentifyingCode(Context context, HashMap<String, String> map) {
		super(context);
		this.argsMap = map;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		
		CommonStruct cs = bClient.bloodPressCommonAPI(token, "getIdentifyingCode", argsMap);

		code = cs.getCode();
		// For "0000" message stays null, so callers check getCode before showing getMessage.
		if (!code.equals("0000")) {
			message = cs.getMessage();
		}

	}

	/**
	 * Null until process has run.
	 */
	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
