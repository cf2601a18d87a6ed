/*
 * Ends the current session on the server and then clears the saved username and password. process
 * calls logout first and clears the profile only after it returns, so a failed logout leaves the
 * saved credentials in place. The saved type is not reset.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class LogoutTask extends SessionTask {
	
	public LogoutTask(Context context)
	{
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		bClient.logout(sessionId);
		
		
		// Empty strings overwrite the values LoginTask saved.
		ProfileManager.getInstance().setUsername(mContext, "");
		ProfileManager.getInstance().setPassword(mContext, "");
	}

}
