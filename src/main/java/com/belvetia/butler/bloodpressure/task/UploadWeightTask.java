package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.Weight;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * Uploads one weight record. The int returned by uploadWeight is stored in weightId.
 */
public class UploadWeightTask extends SessionTask {
	private Weight mWeight;
	private int weightId;

	public UploadWeightTask(Context context,
			  Weight weightInfo) {
		super(context);
		mWeight = weightInfo;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		com.belvetia.bloodpressure.rpc.BloodPressService.Client bloodPressClient = (BloodPressService.Client) client;
		// weightId is assigned only on a normal return, so getWeightId keeps returning 0 if the call
		// throws.
		weightId=bloodPressClient.uploadWeight(session, mWeight);
	}
	public Context getContext()
	{
		return this.mContext;
	}
	public int getWeightId()
	{
		return this.weightId;
	}

}
