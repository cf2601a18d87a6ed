/*
 * Sends a comment and a rank for one health plan to the BloodPressService and keeps the RetMsg
 * that comes back. The constructor stores the plan id, text and rank, process makes the one
 * commentHealthPlan call with the session it is handed, and getResult reads the reply afterwards.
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

public class CommentHealthPlanTask extends SessionTask{

	private String comment;
	private int rank;
	private int id;
	/**
	 * Null until process returns normally; a call that throws leaves whatever value was there
	 * before.
	 */
	private RetMsg rm;
	public CommentHealthPlanTask(Context context, int id , String comment, int rank) {
		super(context);
		this.id = id;
		this.comment = comment;
		this.rank = rank;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {

		// Throws ClassCastException if the client handed in is not a BloodPressService.Client.
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		rm = bClient.commentHealthPlan(session, id, comment, rank);
	}

	public RetMsg getResult(){
		return rm;
	}
	
}
