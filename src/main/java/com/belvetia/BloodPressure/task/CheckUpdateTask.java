/*
 * Asks the service whether an update exists for the given version name and keeps the answer.
 * process calls checkUpdate with the version name first and the session second, the reverse of
 * most calls in this package. It stores the returned Update in mUpdate for getUpdate, and mUpdate
 * stays null until process has completed.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.Update;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class CheckUpdateTask extends SessionTask {
	private String mVersionName;

	private Update mUpdate;

	public CheckUpdateTask(Context context, String versionName) {
		super(context);

		mVersionName = versionName;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		mUpdate = bClient.checkUpdate(mVersionName, session);
	}

	public Update getUpdate() {
		return mUpdate;
	}
}
