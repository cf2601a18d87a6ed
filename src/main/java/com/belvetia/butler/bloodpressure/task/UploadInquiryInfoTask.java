/*
 * Uploads records with binary attachments through uploadDataAPI. When the reply code is "0000",
 * each map in the reply's common list becomes a ChatInfo. After onSuccess, callers read the raw
 * reply with getCommonStruct and the parsed messages with getChatList.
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadInquiryInfoTask extends SessionTask {

	private List<Map<String, String>> dataList = null;
	private List<Map<String, ByteBuffer>> binaryList = null;
	private String method;
	
	private CommonStruct cs;
	private List<ChatInfo> ciList;

	public UploadInquiryInfoTask(Context context, String method,
			List<Map<String, String>> dataList,
			List<Map<String, ByteBuffer>> binaryList) {
		super(context);
		this.dataList = dataList;
		this.binaryList = binaryList;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		// The cast holds because SessionTask always passes an MhealthService.Client.
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.uploadDataAPI(session, method, dataList, binaryList);
		
		// 解析数据
		if (cs.getCode().equals("0000")) {
			ciList = new ArrayList<ChatInfo>();
			
			List<Map<String, String>> mapList = cs.getCommonList();
			System.out.println(mapList.toString());
			
			// Each field is copied by its key, and a key missing from the map gives null for that
			// field; an empty common list gives an empty ciList.
			for (Map<String, String> map : mapList) {
				ChatInfo ci = new ChatInfo();
				
				ci.setChat_id(map.get("chat_id"));
				ci.setType(map.get("type"));
				ci.setContent(map.get("content"));
				ci.setBig_image(map.get("big_image"));;
				ci.setSmall_image(map.get("small_image"));
				ci.setTime(map.get("time"));
				ci.setBelongTo(map.get("belongTo"));
				
				ci.setData_url(map.get("data_url"));
				
				ciList.add(ci);
			}
		}
	}
	
	/**
	 * Null unless a reply with code "0000" has been parsed.
	 */
	public List<ChatInfo> getChatList() {
		return ciList;
	}
	
	public CommonStruct getCommonStruct() {
		return cs;
	}

}
