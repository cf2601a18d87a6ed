/*
 * Loads the blood pressure records between the two id bounds given at construction, using the
 * session supplied to process, and holds the result for getBloodPressList.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;
import android.util.Log;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBloodPressTask extends SessionTask {
	private int minId;
	private int maxId;

	private List<BloodPressInfo> mList;

	public GetBloodPressTask(Context context, int minId, int maxId) {
		super(context);
		this.minId = minId;
		this.maxId = maxId;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Writes both bounds to the log at error level before each request.
		Log.e("GetPressBlood", "min:" + minId + "  max:" + maxId);
		// minId and maxId are passed exactly as given; nothing here checks that minId is not above
		// maxId.
		mList = bClient.getBloodPress(session, minId, maxId);
	}

	public List<BloodPressInfo> getBloodPressList() {
		// Null until process has assigned a result.
		return mList;
	}

	public Context getContext() {
		return mContext;
	}
}
