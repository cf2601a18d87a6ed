/*
 * Saves a text remark for the given member id on the server, using the session supplied by
 * SessionTask; the task reports only success or failure.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 设置血压备注
 */
public class SetBloodPressRemarkTask extends SessionTask {
	
	private String mRemark;
	private int mMemberId;

	public SetBloodPressRemarkTask(Context context, int memberId, String remark) {
		super(context);
		mRemark = remark;
		mMemberId = memberId;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client c = (BloodPressService.Client) client;
		// Any exception thrown here is handled by SessionTask.myProcess, which may get a new
		// session or log in again and retry once.
		c.setBloodPressRemark(session, mMemberId, mRemark);
	}

}
