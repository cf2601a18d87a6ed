/*
 * Uploads a member's spec info to the service under the current session, despite fetching nothing
 * back. The member id and the UserSpecInfo are fixed at construction, and process sends them
 * through uploadUserSpecInfo. getContext exposes the inherited context to callers.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.UserSpecInfo;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetUserSpecInfoTask extends SessionTask {
	
	private int memberId ;
	
	private UserSpecInfo mSpecInfo;
	

	public GetUserSpecInfoTask(Context context, int memberid,UserSpecInfo mSpecinfo) 
	{
		super(context);
		// The object is stored by reference, so caller changes before the run are what gets
		// uploaded.
		this.mSpecInfo = mSpecinfo;
		this.memberId = memberid;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Any reply is ignored, and success is known only from the absence of an exception.
		bClient.uploadUserSpecInfo(sessionId, memberId,mSpecInfo);
		
	}
	public Context getContext(){
		return mContext;
	}

}
