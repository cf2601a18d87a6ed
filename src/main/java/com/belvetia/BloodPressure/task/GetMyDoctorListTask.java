/*
 * Loads one page from getMyDoctorList. The page comes from setPage and defaults to 0, and the size
 * comes from the inherited mCountPerPage. getDoctorList returns the stored list.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DoctorInfo;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyDoctorListTask extends SessionTask {
	private int mPage = 0;
	private List<DoctorInfo> mList;

	public GetMyDoctorListTask(Context context) {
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
		mList = bClient.getMyDoctorList(session, mPage, mCountPerPage);
	}

	/**
	 * Same getter name and element type as in GetDoctorListTask, though the list comes from a
	 * different service call.
	 */
	public List<DoctorInfo> getDoctorList() {
		return mList;
	}

}
