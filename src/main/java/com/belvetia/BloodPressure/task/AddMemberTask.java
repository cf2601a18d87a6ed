/*
 * Adds a member record through the service and keeps the id the server assigns. process sends
 * mMemberInfo with the session and stores the getId() of the returned object in id, which getID
 * exposes. id stays 0 until process has returned normally, so read getID only after the task
 * finishes.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class AddMemberTask extends SessionTask {
	private MemberInfo mMemberInfo;

	private int id;

	public AddMemberTask(Context context, MemberInfo memberInfo) {
		super(context);

		mMemberInfo = memberInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		id = bClient.addMember(session, mMemberInfo).getId();
	}

	public int getID() {
		return id;
	}

}
