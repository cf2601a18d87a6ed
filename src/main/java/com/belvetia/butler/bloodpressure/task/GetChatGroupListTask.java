/*
 * Fetches a list of chat groups through the service's generic blood-pressure call and turns each
 * returned row into a GroupInfo. The constructor stores the method name and parameter map, and
 * process sends them with the session key. Afterwards the two getters expose the raw reply and the
 * converted list, so callers read them only after process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.GroupInfo;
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

public class GetChatGroupListTask extends SessionTask{
	private CommonStruct cs;
	/**
	 * Stays null until process gets a reply whose code is "0000"; any other code leaves it null
	 * rather than empty, and each successful call replaces it with a new list.
	 */
	private List<GroupInfo> list;
	private HashMap<String, String> map = null;
	private String method;
	public GetChatGroupListTask(Context context,String method,HashMap<String, String> map){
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
			list = new ArrayList<GroupInfo>();
			List<Map<String, String>> mapList = cs.getCommonList();
			System.out.println("------------>"+mapList.toString());
			GroupInfo gi = null;
			// The loop variable shadows the map field, so inside the loop map is the current reply
			// row. A key missing from a row leaves that GroupInfo field null.
			for(Map<String, String> map : mapList){
				gi = new GroupInfo();
				gi.name = map.get("name");
				gi.icon_url = map.get("icon_url");
				gi.description = map.get("description");
				gi.id = map.get("id");
				gi.maxusers = map.get("maxusers");
				gi.owner_id = map.get("owner_id");
				gi.sort = map.get("sort");
				gi.affiliations_count = map.get("affiliations_count");
				gi.owner_pet_name = map.get("owner_pet_name");
				list.add(gi);
			}
		}
	}
	/**
	 * Returns the whole reply, so the caller can read its code when the group list is null.
	 */
	public CommonStruct getCommonStruct(){
		return this.cs;
	}
	public List<GroupInfo> getChatGroupList(){
		return this.list;
	}

}
