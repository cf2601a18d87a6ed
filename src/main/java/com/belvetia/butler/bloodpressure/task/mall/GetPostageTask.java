/*
 * Fetches postage information from the blood-pressure service under an active session and keeps
 * the returned rows for the caller. The constructor stores the service method name and argument
 * map, process forwards them through bloodPressCommonAPI, and getPostInfoList exposes the
 * collected rows afterwards. Rows are appended only when the response code is "0000"; any other
 * code leaves the list as it was and keeps no error text.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetPostageTask extends SessionTask {
	
	private final String TAG = getClass().getSimpleName();

	private HashMap<String, String> map = null;
	private CommonStruct cs;
	private String method;
	/**
	 * Created once in the constructor and only ever appended to, so a second run of process adds
	 * to the rows of the first; getPostInfoList returns this same list, not a copy.
	 */
	private List<Map<String, String>> postInfoList;

	public List<Map<String, String>> getPostInfoList() {
		return postInfoList;
	}

	public GetPostageTask(Context context, String method, HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
		postInfoList = new ArrayList<Map<String, String>>();
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, method, this.map);
		// Any code other than "0000" is dropped without a trace, so callers only see that no rows
		// were added.
		if (cs.getCode().equals("0000")) {
			List<Map<String, String>> mapList = cs.getCommonList();
			for (Map<String, String> map : mapList) {
				postInfoList.add(map);		//用于存放邮递信息
			}
		}
	}

}
