/*
 * Calls the common API with the method name "exchageVoucher" and the caller's arguments, then
 * exposes the result code and, on failure, the server message. Callers read getCode first;
 * getMessage is filled only when that code is not "0000".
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

public class ExchangeVoucherTask extends SessionTask {

	private final HashMap<String, String> argsMap;

	private String code;

	/**
	 * Stays null after a call that returns "0000".
	 */
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ExchangeVoucherTask(Context context, HashMap<String, String> argsMap) {
		super(context);

		this.argsMap = argsMap;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		CommonStruct commonStruct = bClient.bloodPressCommonAPI(sessionId,
				"exchageVoucher", argsMap);
		code = commonStruct.getCode();
		// Any code other than "0000", for example "1001", copies the message so that getMessage is
		// non-null.
		if (!code.equals("0000"))
			message = commonStruct.getMessage();
	}
}
