/*
 * Asks the server to delete an order by calling bloodPressCommonAPI with method name "delOrder"
 * and the caller's argument map. Only the result code is kept, plus the server message when that
 * code is not "0000". The response struct is held in a field but no getter exposes it.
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

public class DelOrderTask extends SessionTask {
	private final HashMap<String, String> argsMap;
	private String code;
	/**
	 * Stays null on the "0000" path, so callers should test getCode before reading it.
	 */
	private String mErrorMessage;
	private CommonStruct cs;

	public String getCode() {
		return code;
	}

	public String getmErrorMessage() {
		return mErrorMessage;
	}

	public DelOrderTask(Context context, HashMap<String, String> argsMap) {
		super(context);
		this.argsMap = argsMap;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, "delOrder",
				argsMap);

		this.code = cs.getCode();
		// No response data is read on success, so the code itself is the whole result.
		if (!code.equals("0000")) {
			mErrorMessage = cs.getMessage();
		}
	}

}
