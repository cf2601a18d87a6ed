/*
 * Sends a reservation request for a goods item through the service's generic getContent call and
 * keeps the string map it returns. The constructor fills the request map with method yuyue_goods,
 * goods_id and phone_number; process sends that map with the session.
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

public class YuYueTask extends SessionTask {
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, String> result_map;

	public YuYueTask(Context context, String phone_number, String goods_id) {
		super(context);
		map.put("method", "yuyue_goods");
		map.put("goods_id", goods_id);
		map.put("phone_number", phone_number);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		com.belvetia.bloodpressure.rpc.BloodPressService.Client bloodPressClient = (BloodPressService.Client) client;
		result_map = bloodPressClient.getContent(session, map);
	}

	/**
	 * Returns null until getContent has returned normally, and otherwise the same map reference
	 * the call produced.
	 */
	public Map getResultMap() {
		return result_map;
	}
}
