/*
 * Queries a content status through getContent, using a request map that holds only the method
 * get_content_status, and exposes the raw reply map.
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

public class GetContentStatusTask extends SessionTask{

	private Map<String, String> result_map;
	/**
	 * Built once in the constructor and reused, so running process twice sends the same request.
	 */
	private Map<String, String> map;
	
	public GetContentStatusTask(Context context) {
		super(context);
		map = new HashMap<String, String>();
		map.put("method", "get_content_status");
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		result_map = bClient.getContent(session, map);
	}
	
	/**
	 * Returns the server's map itself, typed as a raw Map, so values come back as Object and need
	 * a cast to String. It is null until process completes.
	 */
	public Map getResultMap(){
		return result_map;
	}

}
