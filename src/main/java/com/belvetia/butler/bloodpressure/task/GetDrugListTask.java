/*
 * Loads Medicine entries with getMedicine, passing the current page and the fixed values 200 and
 * 1, and holds the resulting list for getDrugList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Medicine;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDrugListTask extends SessionTask{

	private List<Medicine> mList;
	/**
	 * Starts at 0. process reads it only when it runs, so setPage must be called before then to
	 * have any effect.
	 */
	private int mPage = 0;
	public GetDrugListTask(Context context) {
		super(context);
	}

	public void setPage(int page){
		mPage = page;
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Replaces any list from an earlier run rather than appending to it.
		mList = bClient.getMedicine(session, mPage, 200, 1);
	}
	
	public List<Medicine> getDrugList(){
		return mList;
	}

}
