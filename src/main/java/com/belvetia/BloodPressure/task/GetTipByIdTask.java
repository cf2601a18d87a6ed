/*
 * Fetches one tip by id under the current session and keeps it on the task. The id is set at
 * construction and can be changed with setTipId before the task runs. process stores the reply in
 * mTip, which getmTip returns.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetTipByIdTask extends SessionTask {
	
	private int tipId;
	
	private Tips mTip;

	public Tips getmTip() {
		return mTip;
	}

	/**
	 * Any value set here is overwritten the next time process succeeds.
	 */
	public void setmTip(Tips mTip) {
		this.mTip = mTip;
	}

	public int getTipId() {
		return tipId;
	}

	public void setTipId(int tipId) {
		this.tipId = tipId;
	}

	public GetTipByIdTask(Context context, int tipId) 
	{
		super(context);
		this.tipId = tipId;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client)client;
		// The cast fails with ClassCastException if the client is not the service client type.
		mTip = bClient.getTipsById(sessionId, tipId);
	}

}
