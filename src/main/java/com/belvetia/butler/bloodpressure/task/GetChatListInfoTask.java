/*
 * Fetches one page of chat list entries with getChatList, passing the page chosen at construction
 * and the fixed value 1, and keeps the returned ChatListInfo list.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetChatListInfoTask extends SessionTask{

	private List<ChatListInfo> mList;
	private int page;
	
	public GetChatListInfoTask(Context context, int page) {
		super(context);
		this.page = page;
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Each run replaces the list, so pages are not merged here; a caller that shows several
		// pages has to keep the earlier ones itself.
		mList = bClient.getChatList(session, page, 1);
	}

	public List<ChatListInfo> getChatListInfo(){
		return mList;
	}
}
