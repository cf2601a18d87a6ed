/*
 * Calls the common API with the given method and arguments and, for result code "0000", copies
 * nine fields from the returned common map into one Medicine4. The CommonStruct is stored in cs,
 * but only the parsed bean is exposed, through getMedicine4.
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

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 调用method，成功时解析返回的单个药品信息
 */
public class GetMedicineSubByIdTask extends SessionTask {

	private HashMap<String, String> map = null;
	private String method;

	private CommonStruct cs;
	private Medicine4 m4;

	public GetMedicineSubByIdTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;

		cs = bclient.bloodPressCommonAPI(token, method, map);
		if (cs.getCode().equals("0000")) {
			// A single item is read from the common map, not from the common list.
			Map<String, String> m = cs.getCommonMap();
			m4 = new Medicine4();
			m4.setId(m.get("id"));
			m4.setImg_url(m.get("img_url"));
			m4.setName(m.get("name"));
			m4.setUrl(m.get("url"));
			m4.setIsCollected(m.get("isCollected"));
			m4.setSummary(m.get("summary"));
			m4.setProducers(m.get("producers"));
			m4.setPrice(m.get("price"));
			m4.setPharmacist_evaluation(m.get("pharmacist_evaluation"));

		}
	}

	/**
	 * Null before process runs or when the code was not "0000".
	 */
	public Medicine4 getMedicine4() {
		return m4;
	}
}
