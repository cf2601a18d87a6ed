/*
 * Sends the user's UserInfo to the server under the current session; SessionTask opens the
 * connection, renews the session or logs in again when needed, and reports the outcome.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 设置用户详细信息
 */
public class SetUserInfoTask extends SessionTask {

	private UserInfo mUserInfo;

	public SetUserInfoTask(Context context, UserInfo userInfo) {
		super(context);
		mUserInfo = userInfo;
	}

	/**
	 * The wider throws clause lets setUserInfo report a duplicate username or bad credentials;
	 * myProcess treats both as failures and passes them to onFail.
	 */
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client c = (BloodPressService.Client) client;

		// Nothing is saved locally; success only means the call returned without an exception.
		c.setUserInfo(session, mUserInfo);
	}

}
