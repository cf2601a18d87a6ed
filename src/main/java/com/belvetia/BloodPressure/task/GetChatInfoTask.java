/*
 * Sends a message to the service and keeps the ChatInfo it returns. The constructor sets the
 * message, and setMessage may replace it before process runs. process passes the message with the
 * session to sendMessage, and getChatInfo then reads the stored reply.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.ChatInfo;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SengMsgInfo;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetChatInfoTask extends SessionTask {
	private ChatInfo chatinfo;
	/**
	 * The outgoing message; process sends whatever this holds at the moment it runs.
	 */
	private SengMsgInfo message;

	public SengMsgInfo getMessage() {
		return message;
	}

	public void setMessage(SengMsgInfo message) {
		this.message = message;
	}

	public GetChatInfoTask(Context context, SengMsgInfo message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		chatinfo = bClient.sendMessage(session, message);
	}

	public ChatInfo getChatInfo() {
		// Stays null until sendMessage has returned inside process.
		return chatinfo;
	}

}
