/*
 * Holds a single reminder id from construction. In process it casts the client to
 * BloodPressService.Client and calls delMedicineRemind with the session and that id.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 删除MedicineRemind的异步类
 */
public class DelMedicineRemindTask extends SessionTask {
	// 提醒id
	private int remindId;

	/**
	 * The parameter named content is the reminder id itself.
	 */
	public DelMedicineRemindTask(Context context, int content) {
		super(context);
		remindId = content;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		bClient.delMedicineRemind(session, remindId);

	}
}
