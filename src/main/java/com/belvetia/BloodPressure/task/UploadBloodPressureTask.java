/*
 * Uploads one blood-pressure reading and keeps the id the server returns for it. The callback can
 * read that id with getBpId, and the Context with getContext, after onSuccess.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * <h2>上传血压</h2>
 */
public class UploadBloodPressureTask extends SessionTask {

	private BloodPressInfo mBloodPressureInfo;
	
	/**
	 * Stays 0 until uploadBloodPress returns, so it holds a server value only after the task
	 * reports success.
	 */
	private int bpId;

	public UploadBloodPressureTask(Context context,
			BloodPressInfo bloodPressureInfo) {
		super(context);
		mBloodPressureInfo = bloodPressureInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client c = (BloodPressService.Client) client;

		// If the first attempt fails with an expired session and the retry succeeds, bpId holds
		// the id from the retry.
		bpId = c.uploadBloodPress(session, mBloodPressureInfo);
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Read from the callback on the main thread after onPostExecute, once the background write is
	 * done.
	 */
	public int getBpId() {
		return bpId;
	}

}
