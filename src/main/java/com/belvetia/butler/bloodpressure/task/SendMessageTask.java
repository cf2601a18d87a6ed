/*
 * Sends a chat message as text and binary rows through uploadDataAPI with the caller's method
 * name. On code "0000" it builds a ChatInfo from the reply map, copying the chat id, type,
 * content, image URLs, time, belongTo, voice file and length, and data URL by their key names;
 * getChatInfo returns it. For any other code getChatInfo stays null, and getCommonStruct holds the
 * reply.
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
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Title: SendMessageTask
 * <p/>
 * Description: 发送聊天消息，成功时解析返回的聊天信息
 * <p/>
 */
public class SendMessageTask extends SessionTask {

	private CommonStruct cs;
	private List<Map<String, String>> dataList = null;
	private List<Map<String, ByteBuffer>> binaryList = null;
	private String method;

	/**
	 * Null before process and after a send whose code is not "0000", so callers check it or the
	 * code before use.
	 */
	private ChatInfo ci = null;

	public ChatInfo getChatInfo() {
		return ci;
	}

	public SendMessageTask(Context context, String method,
			List<Map<String, String>> dataList,
			List<Map<String, ByteBuffer>> binaryList) {
		super(context);
		this.dataList = dataList;
		this.binaryList = binaryList;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String session) throws TException,
			AException, SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {

		MhealthService.Client bclient = (MhealthService.Client) client;
		// The lists go to the service as the caller built them; they are not copied here.
		cs = bclient.uploadDataAPI(session, method, dataList, binaryList);
		if (cs.getCode().equals("0000")) {
			// A key absent from the reply map passes null to the matching setter.
			Map<String, String> map = cs.getCommonMap();

			ci = new ChatInfo();

			ci.setChat_id(map.get("chat_id"));
			ci.setType(map.get("type"));
			ci.setContent(map.get("content"));
			ci.setBig_image(map.get("big_image"));
			ci.setSmall_image(map.get("small_image"));
			ci.setTime(map.get("time"));

			// This key is camel-case, unlike the snake-case keys around it, and is read exactly as
			// spelled.
			ci.setBelongTo(map.get("belongTo"));

			ci.setVoice_file(map.get("voice_file"));
			ci.setVoice_time(map.get("voice_time"));
			ci.setData_url(map.get("data_url"));
		}
	}

	public CommonStruct getCommonStruct() {
		return this.cs;
	}

}
