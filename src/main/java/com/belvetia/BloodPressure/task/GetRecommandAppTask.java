/*
 * Fetches the list of recommended apps for a fixed app name and keeps it for the caller. process
 * casts the supplied client to the service client and stores the server's list.
 * getRecommandAppList returns null until that call has succeeded.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.RecommendApp;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetRecommandAppTask extends SessionTask {
	
	private List<RecommendApp> mList;
	
	/**
	 * Fixed identifier sent as the only argument, so every instance asks for the same list.
	 */
	private static final String AppName = "bloodPress";

	public GetRecommandAppTask(Context context) 
	{
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// Unlike the other calls here, the session id is not passed, even though the task is
		// session-based.
		mList = bClient.getRecommendApp(AppName);
	}
	
	public List<RecommendApp> getRecommandAppList()
	{
		return mList;
	}
}
