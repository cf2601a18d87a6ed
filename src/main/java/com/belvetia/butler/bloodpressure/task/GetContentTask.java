/*
 * Sends an invite code through getContent, with method set_invite_code and the given number under
 * invite_code, and keeps the reply map for getResultMap.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetContentTask extends SessionTask{

	private Map<String, String> result_map;
	/**
	 * Initialized at declaration, which runs after super(context) and before the constructor body,
	 * so the map is ready for the puts below.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	public GetContentTask(Context context, String number) {
		super(context);
		map.put("method", "set_invite_code");
		map.put("invite_code", number);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		result_map = bClient.getContent(session, map);
	}

	/**
	 * Raw Map holding the server's reply; it is null until process runs.
	 */
	public Map getResultMap(){
		return result_map;
	}
}
