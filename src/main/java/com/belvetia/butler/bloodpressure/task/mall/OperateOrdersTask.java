/*
 * Performs an order operation on the blood-pressure service, always under the fixed method name
 * "operateOrders", with the caller's argument map. process stores the response code, then either
 * the pay_info entry of the common map when the code is "0000" or the server message otherwise,
 * and the getters read these fields after the call.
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
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateOrdersTask extends SessionTask {
	private final HashMap<String, String> argsMap;
	private CommonStruct cs;
	private String mErrorMessage;
	private String code;
	/**
	 * Stays null when the call fails, and also when a successful response's common map has no
	 * pay_info key, since Map.get then returns null.
	 */
	private String pay_info;

	public String getCode() {
		return code;
	}

	public String getmErrorMessage() {
		return mErrorMessage;
	}

	public String getPay_info() {
		return pay_info;
	}

	public OperateOrdersTask(Context context, HashMap<String, String> map) {
		super(context);
		this.argsMap = map;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, "operateOrders",
				argsMap);
		code = cs.getCode();
		if (code.equals("0000")) {
			Map<String, String> map = cs.getCommonMap();
			pay_info = map.get("pay_info");
		} else {
			// Only here is mErrorMessage set, so after a success it is null unless an earlier run
			// of this task failed.
			mErrorMessage = cs.getMessage();
		}
	}

}
