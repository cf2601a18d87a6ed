/*
 * Fetches doctors through the generic blood-pressure call and maps each row of a "0000" reply to a
 * DoctorInfo carrying identity, hospital and practice fields. The constructor stores the method
 * and parameters, and process makes the call with the session key and prints the raw rows to
 * standard output. The getters then return the reply and the doctor list.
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

public class GetDoctorListTask extends SessionTask{
	private CommonStruct cs;
	/**
	 * Null until a successful reply. A non-"0000" code leaves it null, and the caller reads the
	 * code from getCommonStruct.
	 */
	private List<DoctorInfo> doctorList;
	private HashMap<String, String> map = null;
	private String method;
	
	public GetDoctorListTask(Context context,String method,HashMap<String, String> map){
		super(context);
		this.map = map;
		this.method = method;
	}
	@Override
	protected void process(TServiceClient client, String sessionKey) throws TException, AException,
			SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(sessionKey, method, map);
		if(cs.getCode().equals("0000")){
			doctorList = new ArrayList<DoctorInfo>();
			// The local is named list, distinct from the doctorList field. Printing it calls
			// toString on every row map.
			List<Map<String, String>> list = cs.getCommonList();
			System.out.println("----------list----------->"+list.toString());
			DoctorInfo di = null;
			// The loop variable map shadows the field. Each of the eleven keys is copied as a
			// string, and absent keys give null.
			for(Map<String, String> map : list){
				di = new DoctorInfo();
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
				doctorList.add(di);
			}
		}
		
		
	}
	public CommonStruct getCommonStruct(){
		return this.cs;
	}
	public List<DoctorInfo> getDoctorList(){
		return this.doctorList;
	}
	

}
