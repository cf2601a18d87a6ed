/*
 * Fetches one ask-doctor entry by id. The constructor puts the id into a request AskDoctor,
 * process passes that request to operateAskDoctor along with the fixed value 1, and getAskDoctor
 * returns the AskDoctor the server sends back.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetAskDoctorTask extends SessionTask{

	/**
	 * The server's reply, kept apart from the request object below.
	 */
	private AskDoctor askdoctor;
	/**
	 * Built at declaration, so it already exists when the constructor sets its id.
	 */
	private AskDoctor ad =new AskDoctor();
	
	public GetAskDoctorTask(Context context, int id) {
		super(context);
		ad.setId(id);
	}

	public AskDoctor getAskDoctor(){
		return askdoctor;
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		askdoctor = bClient.operateAskDoctor(session, 1, ad);
		
	}

}
