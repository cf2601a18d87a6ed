/*
 * Fetches health knowledge entries via the generic blood-pressure call and converts each row of a
 * "0000" reply into a HealthKnowledge with ten string fields. The constructor stores the method
 * and parameters, and process runs the call with the session key and prints the row count. The
 * getters then return the reply and the list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetHealthKnowledgeTask extends SessionTask{
	private CommonStruct cs;
	/**
	 * Null until a successful reply. A non-"0000" code leaves it null, and getCommonStruct holds
	 * the code that explains why.
	 */
	private List<HealthKnowledge> list;
	private HashMap<String, String> map = null;
	private String method;
	
	public GetHealthKnowledgeTask(Context context,String method,HashMap<String, String> map){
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
		cs = bclient.bloodPressCommonAPI(sessionKey,method, map);
		if(cs.getCode().equals("0000")){
			 list = new ArrayList<HealthKnowledge>();
			List<Map<String, String>> mapList = cs.getCommonList();
			System.out.println("------->"+mapList.size());
			HealthKnowledge hk = null;
			// The loop variable shadows the map field. Every value, isCollected included, stays a
			// string, so callers compare text rather than booleans.
			for(Map<String, String> map : mapList){
				hk = new HealthKnowledge();
				hk.data_id = map.get("data_id");
				hk.type = map.get("type");
				hk.title = map.get("title");
				hk.content = map.get("content");
				hk.big_image = map.get("big_image");
				hk.small_image = map.get("small_image");
				hk.share_url = map.get("share_url");
				hk.time = map.get("time");
				hk.isCollected = map.get("isCollected");
				hk.link_url = map.get("link_url");
				list.add(hk);
			}
			
		}
		
		
	}
	public CommonStruct getCommonStruct(){
		return this.cs;
	}
	/**
	 * Returns the list built by the most recent successful process, or null if none has succeeded.
	 */
	public List<HealthKnowledge> getHealthKnowledgeList(){
		return this.list;
	}

}
