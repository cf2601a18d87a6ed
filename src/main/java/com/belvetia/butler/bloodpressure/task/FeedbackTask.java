/*
 * Submits a free-text feedback message through feedback; nothing from the reply is kept.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class FeedbackTask extends SessionTask{

	/**
	 * Sent as given; this class does not check for null or empty text.
	 */
	private String mContent;
	
	public FeedbackTask(Context context, String content) {
		super(context);
		mContent = content;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.feedback(session, mContent);
	}

}
