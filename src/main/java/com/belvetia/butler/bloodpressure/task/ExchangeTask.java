/*
 * Asks the server to exchange the given amount through exchange and keeps its RetMsg answer, which
 * getResult returns once process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class ExchangeTask extends SessionTask{

	private RetMsg rm;
	/**
	 * Passed to exchange exactly as given; no range check happens here, so zero or negative values
	 * reach the server unchanged.
	 */
	private double amount;
	
	public ExchangeTask(Context context, double amount) {
		super(context);
		this.amount = amount;
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		rm = bClient.exchange(session, amount);
	}
	
	/**
	 * Returns null if process has not yet completed.
	 */
	public RetMsg getResult(){
		return rm;
	}


}
