/*
 * Deletes a batch of blood pressure records in a single deleteBloodPress call. After the call the
 * id list and the inherited context stay available through the getters.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class DeleteBloodPressTask extends SessionTask{

	/**
	 * Holds the caller's list itself rather than a copy, so changes made to it before process runs
	 * change which ids are sent.
	 */
	private List<Integer> bloodPressId;
	
	public DeleteBloodPressTask(Context context, List<Integer> ids) {
		super(context);
		bloodPressId = ids;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.deleteBloodPress(session, bloodPressId);
	}
	
	public Context getContext() {
        return mContext;
    }
	
	/**
	 * Returns the same list instance that was sent to the server.
	 */
	public List<Integer> getIds(){
		return bloodPressId;
	}

}
