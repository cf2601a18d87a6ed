/*
 * Requests one page of medicines with getMedicine and keeps the list for getDrugList. setPage
 * selects the page beforehand.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.Medicine;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDrugListTask extends SessionTask {
	/**
	 * Starts at page 0.
	 */
	private int mPage = 0;
	private List<Medicine> mList;

	public GetDrugListTask(Context context) {
		super(context);
	}

	public void setPage(int page) {
		mPage = page;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Passes a fixed 200 as the third argument, where the other paged tasks pass the inherited
		// mCountPerPage, so changing that field has no effect here.
		mList = bClient.getMedicine(session, mPage, 200);
	}

	public List<Medicine> getDrugList() {
		return mList;
	}

}
