/*
 * Loads the banner entries as a list of CommonText with getBanner, which needs only the session,
 * and holds them for getBannerList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBannerTask extends SessionTask{

	/**
	 * Null until process returns; a later run replaces the list instead of adding to it.
	 */
	private List<CommonText> list;
	
	public GetBannerTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {

		BloodPressService.Client bClient = (BloodPressService.Client) client;
		list = bClient.getBanner(session);
	}

	public List<CommonText> getBannerList(){
		return list;
	}
	
	
}
