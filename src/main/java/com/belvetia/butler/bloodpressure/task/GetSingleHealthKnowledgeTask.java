/*
 * Fetches a single health-knowledge item. process calls bloodPressCommonAPI with the caller's
 * method and arguments and, on code "0000", copies ten fields from the reply's common map into a
 * new HealthKnowledge. Both the raw reply and the bean are exposed; hk stays null for any other
 * code, so callers can use getCommonStruct to see the code and message.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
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

public class GetSingleHealthKnowledgeTask extends SessionTask {

	private CommonStruct cs;
	private HashMap<String, String> map = null;
	private HealthKnowledge hk;
	private String method;

	public GetSingleHealthKnowledgeTask(Context context, String method,
			HashMap<String, String> map) {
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
		if (cs.getCode().equals("0000")) {
			hk = new HealthKnowledge();
			// This local map shadows the request-argument field; from here on, map means the
			// reply's common map.
			Map<String, String> map = cs.getCommonMap();
			hk.data_id = map.get("data_id");
			hk.type = map.get("type");
			hk.title = map.get("title");
			hk.content = map.get("content");
			hk.big_image = map.get("big_image");
			hk.small_image = map.get("small_image");
			hk.share_url = map.get("share_url");
			hk.time = map.get("time");
			hk.link_url = map.get("link_url");
			// Stored as the server's string, without interpretation here.
			hk.isCollected = map.get("isCollected");
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public HealthKnowledge getHealthKnowledge() {
		return hk;
	}
}
