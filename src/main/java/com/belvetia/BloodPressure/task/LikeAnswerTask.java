/*
 * Sends a like for one answer under the current session. The service call takes a list of ids, so
 * the constructor wraps the single id in a list. process passes that list to zanAnswer and keeps
 * no reply, so success shows only as process returning without an exception.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class LikeAnswerTask extends SessionTask {
	
	/**
	 * Built per instance and given exactly one element by the constructor, so each task sends a
	 * one-item list.
	 */
	private List<Integer> mIds = new ArrayList<>();
	

	public LikeAnswerTask(Context context, int id) 
	{
		super(context);
		mIds.add(id);
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		// The reply, if any, is dropped.
		bClient.zanAnswer(sessionId,mIds);
		
	}
	

}
