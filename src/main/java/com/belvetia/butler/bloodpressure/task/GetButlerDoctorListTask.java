/*
 * Retrieves doctor entries through the common API and maps each row of the response's common list
 * into a DoctorInfo, copying every field as a string. The list exists only after a "0000"
 * response. A different code leaves getDoctorList null, while the raw struct is still available
 * from getCommonStruct.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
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

public class GetButlerDoctorListTask extends SessionTask {
	private HashMap<String, String> map = null;
	private String method;
	private CommonStruct cs;
	private List<DoctorInfo> doctorList;

	public GetButlerDoctorListTask(Context context, String method,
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
			// A new list on each success, so an empty common list gives an empty, non-null list.
			doctorList = new ArrayList<DoctorInfo>();
			List<Map<String, String>> list = cs.getCommonList();
			// Prints the whole row list to standard output on every successful call.
			System.out.println("----------list----------->" + list.toString());
			// The loop variable shadows the map field that holds the request parameters.
			for (Map<String, String> map : list) {
				DoctorInfo di = new DoctorInfo();
				di.setDoctor_id(map.get("doctor_id"));
				di.setName(map.get("name"));
				di.setGender(map.get("gender"));
				di.setAge(map.get("age"));
				di.setHead_portrait(map.get("head_portrait"));
				di.setProvince(map.get("province"));
				di.setHospital_name(map.get("hospital_name"));
				di.setDepartment(map.get("department"));
				di.setDoctor_title(map.get("doctor_title"));
				di.setSpeciality(map.get("speciality"));
				di.setPractice_experience(map.get("practice_experience"));
				// Every value, including numeric-looking ones such as age, praise and reply_num,
				// is kept as the raw string without parsing, so no field in this loop can throw on
				// malformed text.
				di.setRelation(map.get("relation"));
				di.setPraise(map.get("praise"));
				di.setReply_num(map.get("reply_num"));
				doctorList.add(di);
			}
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<DoctorInfo> getDoctorList() {
		return doctorList;
	}
}
