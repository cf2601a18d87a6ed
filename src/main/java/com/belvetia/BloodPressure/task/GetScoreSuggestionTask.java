/*
 * Fetches a suggestion text for one member's score under the current session. The member id is
 * fixed in the constructor. process casts the generic client to the service client and stores the
 * returned string. getSuggestion returns null until process has succeeded.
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

public class GetScoreSuggestionTask extends SessionTask {
	
	/**
	 * The initializer is overwritten at once by the constructor, so the id always comes from the
	 * caller.
	 */
	private int mMemberId = 0;
	
	private String mSuggestion;
	

	public GetScoreSuggestionTask(Context context, int memberId) 
	{
		super(context);
		
		mMemberId = memberId;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Overwrites the field on every run, leaving the latest reply.
		mSuggestion = bClient.getScoreSuggestion(sessionId, mMemberId);
		
	}
	
	public String getSuggestion()
	{
		return mSuggestion;
	}

}
