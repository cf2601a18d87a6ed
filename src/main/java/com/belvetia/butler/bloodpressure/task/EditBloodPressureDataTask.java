/*
 * Sends one edited BloodPressInfo record to the server with editBloodPressData and keeps the
 * RetMsg reply, which getRetMsg returns. getContext hands back the context given to the
 * constructor, so the code that reads the reply can also reach it.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class EditBloodPressureDataTask extends SessionTask {

	/**
	 * Null until process completes; a call that throws leaves it unchanged.
	 */
	private RetMsg rm;
	private BloodPressInfo mBloodPressureInfo;

	public EditBloodPressureDataTask(Context context,
			BloodPressInfo bloodPressureInfo) {
		super(context);
		this.mBloodPressureInfo = bloodPressureInfo;
	}
	
	public Context getContext() {
        return mContext;
    }
	
	public RetMsg getRetMsg(){
		return rm;
	}

	/**
	 * The throws clause also names the duplicate-username and wrong-password exceptions, so
	 * anything that calls process must handle those as well as the session ones.
	 */
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		rm = bClient.editBloodPressData(session, mBloodPressureInfo);
		
	}

}
