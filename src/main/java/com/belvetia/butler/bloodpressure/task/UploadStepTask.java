package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Step;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Uploads one step record. The int returned by uploadStep is stored under the same bpId name the
 * blood pressure task uses.
 */
public class UploadStepTask extends SessionTask {
	private Step mStep;
	private int bpId;

	public UploadStepTask(Context context,
			 Step stepInfo) {
		super(context);
		mStep = stepInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		com.belvetia.bloodpressure.rpc.BloodPressService.Client bloodPressClient = (BloodPressService.Client) client;
		// bpId is assigned only when uploadStep returns normally, so getBpId returns 0 until then
		// and after a failure.
		bpId=bloodPressClient.uploadStep(session, mStep);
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
