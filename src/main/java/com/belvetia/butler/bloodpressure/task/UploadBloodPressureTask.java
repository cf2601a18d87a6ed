/*
 * Sends one blood pressure record to the service and keeps the int the call returns as bpId. The
 * constructor only stores the record; process, given a Thrift client and a session string, casts
 * the client to BloodPressService.Client and calls uploadBloodPress, and getBpId reads the stored
 * value afterwards.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadBloodPressureTask extends SessionTask {
	private BloodPressInfo mBloodPressureInfo;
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
		com.belvetia.bloodpressure.rpc.BloodPressService.Client bloodPressClient = (BloodPressService.Client) client;
		// bpId is assigned only when uploadBloodPress returns normally, so getBpId returns 0
		// before process runs or after the call throws.
		bpId=bloodPressClient.uploadBloodPress(session, mBloodPressureInfo);
	}
	public Context getContext()
	{
		return this.mContext;
	}
	public int getBpId()
	{
		return this.bpId;
	}

}
