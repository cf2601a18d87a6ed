/*
 * Deletes a member on the server by numeric id. process sends only memberId. The MemberInfo given
 * to the constructor is not sent; it is only returned by getMember. Nothing checks that the id and
 * the MemberInfo describe the same member.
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

public class DeleteMemberTask extends SessionTask {
	private int memberId;
	private MemberInfo mMemberInfo;

	public DeleteMemberTask(Context context, int id, MemberInfo memberInfo) {
		super(context);
		memberId = id;
		mMemberInfo = memberInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.delMember(session, memberId);
	}

	public MemberInfo getMember() {
		return mMemberInfo;
	}
}
