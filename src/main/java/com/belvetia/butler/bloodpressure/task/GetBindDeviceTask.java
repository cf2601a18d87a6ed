/*
 * Retrieves a DeviceInfo list with getBindDevice, always passing the fixed value 1 as the second
 * argument, and holds the list for getDeviceList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DeviceInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBindDeviceTask extends SessionTask{
	/**
	 * Each run of process replaces this list; it is null before the first successful run.
	 */
	private List<DeviceInfo> list;
	
	public GetBindDeviceTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		list = bClient.getBindDevice(session, 1);
		
	}
	
	/**
	 * Returns null before process completes.
	 */
	public List<DeviceInfo> getDeviceList(){
		return list;
	}

}
