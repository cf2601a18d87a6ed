/*
 * Asks the server to add the tip with the given id to the user's collection under the current
 * session; the result is only success or failure.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class TipCollectTask extends SessionTask {

	private int id;

	public TipCollectTask(Context context, int id) {
		super(context);
		this.id = id;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client c = (BloodPressService.Client) client;

		// Counterpart of cancelCollectTips in TipCollectCancleTask; both take the same tip id.
		c.collectTips(session, id);
	}

}
