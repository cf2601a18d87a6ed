/*
 * Reads blood-pressure records through the common API with a caller-chosen method and parameters,
 * and converts each row of the response's common list into a BloodPressInfo. The list is built
 * only when the code is "0000". Otherwise getBloodPressList returns null, and callers check
 * getCommonStruct for the code.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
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

public class GetBloodPressDataTask extends SessionTask {

	private HashMap<String, String> map = null;

	private String method;

	private CommonStruct cs;

	private List<BloodPressInfo> bpList;

	public GetBloodPressDataTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);

		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

		MhealthService.Client bclient = (MhealthService.Client) client;

		cs = bclient.bloodPressCommonAPI(sessionId, method, map);

		if (cs.getCode().equals("0000")) {

			List<Map<String, String>> mapList = cs.getCommonList();
			// Created on each success, so a response with no rows gives an empty list, unlike the
			// null left by a failure code.
			bpList = new ArrayList<BloodPressInfo>();
			for (Map<String, String> map : mapList) {
				BloodPressInfo bpi = new BloodPressInfo();
				bpi.setTime(map.get("time"));
				bpi.setHigh_press(map.get("high_press"));
				bpi.setLow_press(map.get("low_press"));
				bpi.setHeart_rate(map.get("heart_rate"));
				bpi.setRemark(map.get("remark"));
				bpi.setLevel(map.get("level"));
				// id is the only field parsed as a number: "42" becomes 42. A missing or
				// non-numeric id throws NumberFormatException and leaves bpList holding only the
				// rows before it.
				bpi.setId(Integer.parseInt(map.get("id")));
				bpi.setUser_id(map.get("user_id"));
				bpi.setDevice_no(map.get("device_no"));
				bpList.add(bpi);
			}
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<BloodPressInfo> getBloodPressList() {
		return bpList;
	}

}
