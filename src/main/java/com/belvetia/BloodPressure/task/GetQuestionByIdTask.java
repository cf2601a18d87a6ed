/*
 * Fetches one question by its numeric id under the current session and holds it for the caller.
 * The id comes from the constructor and cannot change afterwards. process casts the generic client
 * to the service client and stores the reply. getQuestion is meaningful only after process has
 * completed without throwing.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetQuestionByIdTask extends SessionTask {
	
	private int mQuestionId = 0;
	
	/**
	 * Stays null until process succeeds, and also stays null if the call throws.
	 */
	private Question mQuestion;

	public Question getQuestion() {
		return mQuestion;
	}

	public GetQuestionByIdTask(Context context, int questionId) 
	{
		super(context);
		mQuestionId = questionId;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Replaces any earlier result, so a rerun leaves only the latest question.
		mQuestion = bClient.getQuestionById(sessionId, mQuestionId);
		
	}

}
