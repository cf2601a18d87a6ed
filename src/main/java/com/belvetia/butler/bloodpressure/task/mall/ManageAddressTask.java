/*
 * Sends an address-management request, with a caller-chosen method name and argument map, to the
 * blood-pressure service through bloodPressCommonAPI and records the outcome. After process runs,
 * getCode returns the response code and getErrorMessage returns the server message for any code
 * other than "0000"; no other response data is kept.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.task.SessionTask;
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

public class ManageAddressTask extends SessionTask {

	private final String TAG = getClass().getSimpleName();

	private HashMap<String, String> map;
	private CommonStruct cs;
	private String method;

	/**
	 * Null until process has run; set from every response, successful or not.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public ManageAddressTask(Context context, String method, HashMap<String, String> map) {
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

		code = cs.getCode();
		// On "0000" errorMessage is not touched, so it stays null, or keeps the message from an
		// earlier failed run of the same task.
		if (!code.equals("0000")) {
			errorMessage = cs.getMessage();
		}
	}

}
