/*
 * Fetches the exchange list by always calling the generic blood-pressure API with the fixed method
 * name getExchangeList, so only the parameter map varies per instance. Each row of a "0000" reply
 * becomes an Exchange with amount, time, content, status and reason copied as strings.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Exchange;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetExchangeListTask extends SessionTask {
	private HashMap<String, String> map;
	private CommonStruct cs;
	/**
	 * Null until a "0000" reply arrives. The reply itself is kept in cs but has no getter, so a
	 * null list is the caller's only sign that the call failed or that process has not run.
	 */
	private List<Exchange> list;

	public GetExchangeListTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String sessionKey)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		cs = bClient
				.bloodPressCommonAPI(sessionKey, "getExchangeList", map);
		if (cs.getCode().equals("0000")) {
			List<Map<String, String>> mapList = cs.getCommonList();
			list = new ArrayList<Exchange>();
			Exchange c = null;
			// An empty commonList leaves an empty list, which callers can tell apart from the null
			// left by a failed call.
			for (Map<String, String> m : mapList) {
				c = new Exchange();
				c.amount = m.get("amount");
				c.time = m.get("time");
				c.content = m.get("content");
				c.status = m.get("status");
				c.reason = m.get("reason");
				list.add(c);
			}
		}
	}

	public List<Exchange> getExchangeList() {
		return list;
	}

}
