/*
 * Fetches red envelope entries through a caller-named bloodPressCommonAPI method. process keeps
 * the raw reply and, when its code is 0000, copies each row of the common list into a
 * RedEnvolopePeople. getCommonStruct exposes the reply for its code and message. getRedList
 * returns the parsed rows and is null until a 0000 reply has been parsed.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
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
 * 此task用于获取红包中的列表
 */
public class OpenRedEnvolopeTask extends SessionTask{

	private List<RedEnvolopePeople> redList;
	private CommonStruct cs;
	/**
	 * Request arguments, held by reference and sent unchanged.
	 */
	private HashMap<String, String> map = null;
	private String method;

	public OpenRedEnvolopeTask(Context context, String method, HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, method, map);
		if(cs.getCode().equals("0000")){
			redList = new ArrayList<RedEnvolopePeople>();
			List<Map<String, String>> list = cs.getCommonList();
			// The loop variable map shadows the field of the same name, so inside the loop map is
			// the current row, not the request arguments.
			for(Map<String, String> map : list){
				RedEnvolopePeople rep = new RedEnvolopePeople();
				rep.head_portrait = map.get("head_portrait");
				rep.id = map.get("id");
				rep.pet_name = map.get("pet_name");
				rep.time = map.get("time");
				// value keeps the server's string as it is, with no number parsing here.
				rep.value = map.get("value");
				redList.add(rep);
			}
		}
	}
	
	public CommonStruct getCommonStruct(){
		return cs;
	}
	
	public List<RedEnvolopePeople> getRedList() {
		return redList;
	}
}
