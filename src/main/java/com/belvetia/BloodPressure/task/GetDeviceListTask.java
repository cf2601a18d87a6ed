/*
 * Asks the service for the devices returned by getBindDevice and keeps the list. getDeviceList
 * returns it, or null if process has not stored one.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.Device;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDeviceListTask extends SessionTask {
	private List<Device> mList;

	public GetDeviceListTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Sends only the session, with no paging or filter arguments.
		mList = bClient.getBindDevice(session);
	}

	public List<Device> getDeviceList() {
		return mList;
	}

}
