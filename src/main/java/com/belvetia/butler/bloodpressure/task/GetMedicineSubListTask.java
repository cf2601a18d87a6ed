/*
 * Calls the common API with any method but parses the response only when the method is
 * "getMedicineInfo" or "searchMedicine" and the code is "0000". Each common-list row becomes a
 * Medicine4 with the same nine fields that GetMedicineSubByIdTask reads from a single map.
 * getResultStatus exposes the raw CommonStruct for every method, so callers using other methods
 * can still inspect the code, while getM4Infos stays null for them.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Medicine4;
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

/**
 * 当method=getMedicineInfo或method=searchMedicine时，
 * 解析返回的药品列表。
 */
public class GetMedicineSubListTask extends SessionTask {

	private HashMap<String, String> map;
	private String method;

	private CommonStruct cs;
	private List<Medicine4> list;

	public GetMedicineSubListTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.method = method;
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;

		cs = bClient.bloodPressCommonAPI(token, method, map);
		// Both conditions are required; for example, method "getMedicineDetail" with code "0000"
		// still leaves list null.
		if ((method.equals("getMedicineInfo") || method
				.equals("searchMedicine")) && cs.getCode().equals("0000")) {
			list = new ArrayList<>();
			List<Map<String, String>> maps = cs.getCommonList();
			// Rows keep server order, and missing keys leave the matching field null.
			for (Map<String, String> m : maps) {
				Medicine4 m4 = new Medicine4();
				m4.setId(m.get("id"));
				m4.setImg_url(m.get("img_url"));
				m4.setName(m.get("name"));
				m4.setUrl(m.get("url"));
				m4.setIsCollected(m.get("isCollected"));
				m4.setSummary(m.get("summary"));
				m4.setProducers(m.get("producers"));
				m4.setPrice(m.get("price"));
				m4.setPharmacist_evaluation(m.get("pharmacist_evaluation"));
				list.add(m4);
			}
		}
	}

	public CommonStruct getResultStatus() {
		return cs;
	}

	public List<Medicine4> getM4Infos() {
		return list;
	}
}
