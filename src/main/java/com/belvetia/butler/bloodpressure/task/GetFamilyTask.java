/*
 * Fetches family entries through the generic blood-pressure call, using the method name and
 * parameters given at construction. Each row of a "0000" reply is mapped to a FamilyInfo with a
 * family id, pet name and head portrait. After process, getFamilyList returns the entries and
 * getRequestStatusResult returns the raw reply with its code.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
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

public class GetFamilyTask extends SessionTask {
	private HashMap<String, String> map;
	/**
	 * Null before process and after any non-"0000" reply; each successful call replaces it with a
	 * new list.
	 */
	private List<FamilyInfo> list;
	private CommonStruct cs;
	private String method;

	public GetFamilyTask(Context context, String method,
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
			list = new ArrayList<FamilyInfo>();
			List<Map<String, String>> maps = cs.getCommonList();
			// A key missing from a row leaves that FamilyInfo field null; an empty commonList
			// gives an empty list.
			for (Map<String, String> m : maps) {
				FamilyInfo fi = new FamilyInfo();
				fi.family_id = m.get("family_id");
				fi.pet_name = m.get("pet_name");
				fi.head_portrait = m.get("head_portrait");
				list.add(fi);
			}
		}
	}

	public List<FamilyInfo> getFamilyList() {
		return list;
	}

	public CommonStruct getRequestStatusResult() {
		return cs;
	}

}
