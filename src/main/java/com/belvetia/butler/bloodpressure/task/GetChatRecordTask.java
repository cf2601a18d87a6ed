/*
 * Loads chat messages in one of two modes picked by the constructor. The method-and-map
 * constructor leaves askId, aid and direction at 0; process then sends the generic blood-pressure
 * call and converts each row of a "0000" reply into a ChatInfo bean with twenty fields. The
 * consultation constructor leaves method null, so process instead calls getChatRecord and keeps
 * its RPC ChatInfo list as returned. Each mode fills only its own result, and the other mode's
 * getters return null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.ChatInfo;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetChatRecordTask extends SessionTask {
	private CommonStruct cs;
	private List<ChatInfo> ciList;
	private Map<String, String> map;
	private String method;
	private int askId;
	private int aid;
	private int direction;
	/**
	 * RPC-typed list returned by getChatRecord. It is distinct from the ChatInfo bean type held in
	 * ciList, hence the fully qualified name.
	 */
	private List<com.belvetia.bloodpressure.rpc.ChatInfo> chatInfoList;
	public GetChatRecordTask(Context context,String method,Map<String,String> map){
		super(context);
		this.map = map;
		this.method = method;
	}
	/**
	 * 咨询室的聊天记录：direction 为 1 取 aid 之后的消息，为 0 取 aid 之前的消息
	 */
	public GetChatRecordTask(Context context, int askId, int aid, int direction) {
		super(context);
		this.askId = askId;
		this.aid = aid;
		this.direction = direction;
	}
	@Override
	protected void process(TServiceClient client, String sessionKey) throws TException,
			AException, SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		// A null method is the mode switch: it routes to getChatRecord and returns early, so cs
		// and ciList stay null. Passing null as method to the first constructor also lands here,
		// with askId, aid and direction all 0.
		if (method == null) {
			chatInfoList = bclient.getChatRecord(sessionKey, askId, aid, direction);
			return;
		}
		cs = bclient.bloodPressCommonAPI(sessionKey,method,map);
		
		// Only code "0000" builds ciList; otherwise ciList stays null and getCommonStruct carries
		// the reply.
		if(cs.getCode().equals("0000")){
			ciList = new ArrayList<ChatInfo>();
			List<Map<String, String>> mapList = cs.getCommonList();
			System.out.println(mapList.toString());
			// The loop variable shadows the map field. Each row's values are copied over as
			// strings, and a key absent from a row passes null to its setter.
			for(Map<String, String> map : mapList){
				ChatInfo ci = new ChatInfo();
				ci.setChat_id(map.get("chat_id"));
				ci.setType(map.get("type"));
				ci.setContent(map.get("content"));
				ci.setBig_image(map.get("big_image"));
				ci.setSmall_image(map.get("small_image"));
				ci.setTime(map.get("time"));
				ci.setBelongTo(map.get("belongTo"));
				ci.setVoice_file(map.get("voice_file"));
				ci.setVoice_time(map.get("voice_time"));
				ci.setData_url(map.get("data_url"));
				ci.setAsk_end_time(map.get("ask_end_time"));
				ci.setGoods_id(map.get("goods_id"));
				ci.setGoods_image(map.get("goods_image"));
				ci.setGoods_name(map.get("goods_name"));
				ci.setGoods_price(map.get("goods_price"));
				ci.setGoods_spec(map.get("goods_spec"));
				ci.setGoods_producers(map.get("goods_producers"));
				ci.setGoods_belongto(map.get("goods_belongto"));
				ci.setDoctor_id(map.get("doctor_id"));
				ci.setDoctor_head_portrait(map.get("doctor_head_portrait"));
				ciList.add(ci);
			}
		}
	
	}
	public List<ChatInfo> getChatList(){
		return this.ciList;
	}
	public CommonStruct getCommonStruct(){
		return this.cs;
	}
	public List<com.belvetia.bloodpressure.rpc.ChatInfo> getChatInfoList(){
		return this.chatInfoList;
	}
	/**
	 * Returns the direction given at construction, so the caller can tell which side of aid the
	 * result page lies on. In the method-and-map mode this is 0.
	 */
	public int getDirection(){
		return this.direction;
	}

}
