/*
 * Unbinds a device by its string id through the session service. process stores the int returned
 * by unBindDevice in device, and getDevice hands it back. Before process has run, getDevice reads
 * 0, so read it only after the task finishes.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class BindDeviceUnTask extends SessionTask {
	private String deviceId;
	private int device;

	public BindDeviceUnTask(Context context, String device_id) {
		super(context);
		deviceId = device_id;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		device = bClient.unBindDevice(session, deviceId);
	}

	public int getDevice() {
		return device;
	}

}
