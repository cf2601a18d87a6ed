/*
 * Posts a new question with an image and a reward value under the current session. All three
 * values are fixed at construction. process sends them through raiseQuestion and keeps no result,
 * so success is known only when process returns without throwing.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RaiseQuestionTask extends SessionTask{
	
	private String mQuestion;
	private int reward;
	/**
	 * The caller's buffer is kept by reference, so its contents at call time are what gets sent.
	 */
	private ByteBuffer image;

	public RaiseQuestionTask(Context context, String question, ByteBuffer image, int reward) 
	{
		super(context);
		mQuestion = question;
		this.image = image;
		this.reward = reward;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Nothing from the server is kept on the task after this call.
		bClient.raiseQuestion(sessionId, mQuestion, image, reward);
	}

}
