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
 * Uploads one step record. The int returned by uploadStep is stored in stepId.
 */
public class UploadStepTask extends SessionTask {
	private Step mStep;
	private int stepId;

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
		// stepId is assigned only when uploadStep returns normally, so getStepId returns 0 until then
		// and after a failure.
		stepId=bloodPressClient.uploadStep(session, mStep);
	}
	public Context getContext()
	{
		return this.mContext;
	}
	public int getStepId()
	{
		return this.stepId;
	}

}
