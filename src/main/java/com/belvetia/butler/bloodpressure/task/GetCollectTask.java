/*
 * Fetches a list of collected items through the generic blood-pressure call and converts each row
 * of a successful reply into a CollectInfo. The constructor holds the method name and parameters,
 * and process performs the call with the session key. getCollectList and getRequestStatusResult
 * then expose the converted items and the raw reply.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.CollectInfo;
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

public class GetCollectTask extends SessionTask {
	private HashMap<String, String> map;
	/**
	 * Null until a "0000" reply is converted. When it stays null, the reply's code is still
	 * reachable through getRequestStatusResult.
	 */
	private List<CollectInfo> list;
	private CommonStruct cs;
	private String method;

	public GetCollectTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String sessionKey) throws TException,
			AException, SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		cs = bClient.bloodPressCommonAPI(sessionKey, method, map);
		if (cs.getCode().equals("0000")) {
			list = new ArrayList<CollectInfo>();
			List<Map<String, String>> maps = cs.getCommonList();
			// Copies seven string fields per row, and a missing key leaves that field null. An
			// empty commonList yields an empty list rather than null.
			for (Map<String, String> m : maps) {
				CollectInfo ci = new CollectInfo();
				ci.setArgs_id(m.get("args_id"));
				ci.setContent(m.get("content"));
				ci.setImage_url(m.get("image_url"));
				ci.setShare_url(m.get("share_url"));
				ci.setTime(m.get("time"));
				ci.setTitle(m.get("title"));
				ci.setType(m.get("type"));
				list.add(ci);
			}
		}
	}

	public List<CollectInfo> getCollectList() {
		return list;
	}

	public CommonStruct getRequestStatusResult() {
		return cs;
	}

}
