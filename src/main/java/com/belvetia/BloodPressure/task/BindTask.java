/*
 * Links an external account id to the current session through the service's bind call. The caller
 * passes the id and a type code, and TYPE_WEIBO and TYPE_QQ are the named values for that code.
 * process forwards both unchanged. Service exceptions, including the duplicate-username and
 * wrong-credential errors, propagate out of process.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class BindTask extends SessionTask {
	/**
	 * These are the type codes sent as the third argument of bind; the constructor does not check
	 * that type is one of them.
	 */
	public static final int TYPE_WEIBO = 1;
	public static final int TYPE_QQ = 2;

	private String mId;
	private int mType;

	public BindTask(Context context, String id, int type) {
		super(context);

		mId = id;
		mType = type;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.bind(session, mId, mType);
	}
}
