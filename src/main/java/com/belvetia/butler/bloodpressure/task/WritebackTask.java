/*
 * Sends one written answer to the service through writeBack, tied to a question, an answer and a
 * target by their int ids. The constructor stores the three ids and the answer text; process casts
 * the client to BloodPressService.Client and passes the session, questionId, answerId, targetId
 * and content in that order.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class WritebackTask extends SessionTask{
	private int questionId;
	private int answerId;
	private int targetId;
	private String content;
	public WritebackTask(Context context,int questionId,int answerId,int targetId,String answer) {
		super(context);
		this.questionId=questionId;
		this.answerId=answerId;
		this.targetId=targetId;
		this.content=answer;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bloodPressClient=(com.belvetia.bloodpressure.rpc.BloodPressService.Client) client;
		// The call's outcome is not stored, so success means only that it returned without
		// throwing.
		bloodPressClient.writeBack(session, questionId, answerId, targetId, content);
	}
}
