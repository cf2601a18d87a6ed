/*
 * Loads the member list for the session with getMembers and keeps it for getMemberInfo. getContext
 * exposes the inherited mContext, so code that holds only the task can reach the Context the task
 * was built with.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 查询家庭成员列表
 */
public class GetMemberTask extends SessionTask {
	private List<MemberInfo> mList;

	public GetMemberTask(Context context) {
		super(context);

	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Takes no paging arguments.
		mList = bClient.getMembers(session);
	}

	public List<MemberInfo> getMemberInfo() {
		// Returns the whole list, not a single MemberInfo, despite the getter name.
		return mList;
	}

	public Context getContext() {
		return mContext;
	}

}
