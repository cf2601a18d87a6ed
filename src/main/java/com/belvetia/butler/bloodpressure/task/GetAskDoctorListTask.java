/*
 * Fetches consultation records through the common API, maps each row into an AskRecordInfo, and
 * adds up the rows' message_no values. On code "0000" the total is saved as a string under
 * "key_ask_record_tips" through GlobalValueManager, where later reads of that key see it. Any
 * other code leaves arList null and the stored value unchanged.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.AskRecordInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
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

public class GetAskDoctorListTask extends SessionTask {

	private HashMap<String, String> map = null;

	private String method;

	private CommonStruct cs;

	private List<AskRecordInfo> arList;

	/**
	 * Kept here because GlobalValueManager needs a Context after the remote call returns.
	 */
	private Context context;

	public GetAskDoctorListTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.context = context;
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
			// Reset on each call, so the stored value reflects only this response's rows.
			int tipsCount = 0;
			arList = new ArrayList<AskRecordInfo>();
			List<Map<String, String>> mapList = cs.getCommonList();
			for (Map<String, String> map : mapList) {
				AskRecordInfo ari = new AskRecordInfo();

				ari.ask_id = map.get("ask_id");
				ari.name = map.get("name");
				ari.head_portrait = map.get("head_portrait");
				ari.hospital = map.get("hospital");
				ari.content = map.get("content");
				ari.time = map.get("time");
				ari.message_no = map.get("message_no");
				ari.doctor_type = map.get("doctor_type");
				ari.status = map.get("status");
				ari.comment_status = map.get("comment_status");
				ari.end_time = map.get("end_time");
				ari.type = map.get("type");
				ari.relation = map.get("relation");
				ari.doctor_id = map.get("doctor_id");

				// Integer.parseInt throws NumberFormatException on a missing or non-numeric
				// message_no, which ends process before anything is saved. For example, rows with
				// "2" and "3" give 5.
				tipsCount += Integer.parseInt(map.get("message_no"));

				ari.how_long = map.get("how_long");
				ari.sleep = map.get("sleep");
				ari.diet = map.get("diet");
				ari.mental_stress = map.get("mental_stress");
				ari.other_disease = map.get("other_disease");
				ari.checks = map.get("checks");

				ari.cases_image = map.get("cases_image");
				ari.data_url = map.get("data_url");
				arList.add(ari);
			}

			// Stored as "" + tipsCount, e.g. "5"; an empty row list stores "0".
			GlobalValueManager
					.getInstance(context)
					.setString(context, "key_ask_record_tips", "" + tipsCount);
		}

	}

	public List<AskRecordInfo> getAskRecordInfoList() {
		return arList;
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

}
