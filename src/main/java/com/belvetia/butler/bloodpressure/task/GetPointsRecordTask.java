/*
 * Loads a list of points entries. process calls bloodPressCommonAPI with a caller-chosen method
 * name and argument map, and when the code is "0000" it copies each row's content, points and time
 * strings into a JiFenDetailed. The raw CommonStruct stays available through getCommonStruct, so
 * callers can inspect the code or message when the list is null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.JiFenDetailed;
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

public class GetPointsRecordTask extends SessionTask {
	private CommonStruct cs;
	private List<JiFenDetailed> list;
	private HashMap<String, String> map = null;
	/**
	 * Server method name supplied by the caller, so one task class can serve any call whose rows
	 * carry these three keys.
	 */
	private String method;

	public GetPointsRecordTask(Context context, String method, HashMap<String, String> map) {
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
			List<Map<String, String>> mapList = cs.getCommonList();
			// Built only on the "0000" path; on any other code list keeps its previous value,
			// which is null for a new task.
			list = new ArrayList<JiFenDetailed>();
			for (Map<String, String> m : mapList) {
				JiFenDetailed jfd = new JiFenDetailed();
				jfd.content = m.get("content");
				jfd.points = m.get("points");
				jfd.time = m.get("time");
				list.add(jfd);
			}
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<JiFenDetailed> getJiFenList() {
		return list;
	}
}
