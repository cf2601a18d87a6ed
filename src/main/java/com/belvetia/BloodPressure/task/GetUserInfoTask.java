/*
 * Fetches the logged-in user's profile for the session and keeps it on the task. The field starts
 * as an empty UserInfo, and process replaces it with the server's reply. getUserInfo therefore
 * returns an empty object, not null, before a successful run or after a failed one.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetUserInfoTask extends SessionTask {
	
	private UserInfo mUserInfo;

	public GetUserInfoTask(Context context) 
	{
		super(context);
		// Pre-filled so callers reading the result after a failure get an empty object, not null.
		mUserInfo = new UserInfo();
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// On an exception the empty placeholder remains.
		mUserInfo = bClient.getUserInfo(sessionId);
	}
	
	public UserInfo getUserInfo() 
	{
		return mUserInfo;
	}

	
}
