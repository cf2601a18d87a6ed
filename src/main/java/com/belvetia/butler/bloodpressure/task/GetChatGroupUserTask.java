/*
 * Requests the members of a chat group via the generic blood-pressure call and maps each reply row
 * to a GroupMemberInfo. The constructor keeps the method name and parameters, and process makes
 * the call with the session key. The getters then return the raw reply and the member list.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.GroupMemberInfo;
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

public class GetChatGroupUserTask extends SessionTask{
	private CommonStruct cs;
	/**
	 * Null until process sees code "0000"; each successful call builds a fresh list.
	 */
	private List<GroupMemberInfo> list;
	private HashMap<String, String> map = null;
	private String method;
	public GetChatGroupUserTask(Context context,String method,HashMap<String, String> map){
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
		// Rows are converted only for code "0000". Any other code leaves list untouched, and the
		// caller inspects getCommonStruct instead.
		if(cs.getCode().equals("0000")){
			list = new ArrayList<GroupMemberInfo>();
			List<Map<String, String>> mapList = cs.getCommonList();
			GroupMemberInfo gmi = null;
			// The loop variable shadows the map field. Each row supplies three string values, and
			// an absent key gives null.
			for(Map<String, String> map : mapList){
				gmi = new GroupMemberInfo();
				gmi.pet_name = map.get("pet_name");
				gmi.head_portrait = map.get("head_portrait");
				gmi.easemob_user_id = map.get("easemob_user_id");
				list.add(gmi);
			}
		}
	}

	public CommonStruct getCommonStruct(){
		return this.cs;
	}
	public List<GroupMemberInfo> getChatGroupMemberList(){
		return this.list;
	}
}
