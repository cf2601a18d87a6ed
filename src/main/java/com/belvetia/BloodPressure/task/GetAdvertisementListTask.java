/*
 * Loads this app's advertisement list from the service. process reads the app_name string resource
 * from the stored context and passes it to getAdvertisement, so the lookup is keyed by the app
 * name alone. The returned list is kept in mList and read through getAdvertisementList, which
 * returns null until process has finished.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.Advertisement;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetAdvertisementListTask extends SessionTask{
	/**
	 * Keeps its own reference to the context passed to super, for the resource lookup in process.
	 */
	private Context context;
	private List<Advertisement> mList;
	
	public GetAdvertisementListTask(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		// The key comes from string resources, so a resource-qualified app_name changes the value
		// sent to the service.
		String appName = context.getString(R.string.app_name);
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		mList = bClient.getAdvertisement(appName);
	}
	
	public List<Advertisement> getAdvertisementList(){
		return mList;
	}

}
