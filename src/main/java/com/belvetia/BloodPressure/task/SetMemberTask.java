/*
 * Sends a MemberInfo object to the server under the current session; SessionTask handles
 * connection, session renewal, retry and callbacks.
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

/**
 * 设置成员信息
 */
public class SetMemberTask extends SessionTask {

	private MemberInfo mMemberInfo;

	public SetMemberTask(Context context, MemberInfo memberInfo) {
		super(context);
		mMemberInfo = memberInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client c = (BloodPressService.Client) client;

		// A null or incomplete mMemberInfo is not checked here; whatever the call throws goes
		// through myProcess.
		c.setMember(session, mMemberInfo);
	}

}
