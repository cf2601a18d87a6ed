/*
 * Posts an answer text to a question under the current session. The question id and answer are
 * fixed in the constructor. process casts the generic client to the service client and calls
 * raiseAnswer, discarding any reply, so failures show only as the declared exceptions.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RaiseAnswerTask extends SessionTask {
	
	/**
	 * The initializer is replaced at once by the constructor argument.
	 */
	private int mQuestionId = 0;
	
	private String mAnswer;

	public RaiseAnswerTask(Context context, int questionId, String answer) 
	{
		super(context);
		
		mQuestionId = questionId;
		mAnswer = answer;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// The answer string goes through unchanged, so an empty or null value is left to the
		// server to handle.
		bClient.raiseAnswer(sessionId, mQuestionId, mAnswer);
		
	}

}
