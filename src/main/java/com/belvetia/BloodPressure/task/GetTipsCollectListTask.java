/*
 * Fetches one page of the tips the current user has collected. The page is set with setPage before
 * the task runs, and the page size comes from the inherited mCountPerPage. process stores the
 * server's list, which getTipsList returns, or null before success.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetTipsCollectListTask extends SessionTask {
	
	/**
	 * Defaults to 0, the page requested if setPage is never called.
	 */
	private int mPage = 0;
	
	private List<Tips> mList;

	public GetTipsCollectListTask(Context context) 
	{
		super(context);
	}
	
	public void setPage(int page) 
	{
		mPage = page;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// Each run replaces the list, so paging means setting a new page and running again.
		mList = bClient.getMyCollectedTips(sessionId, mPage, mCountPerPage);
	}
	
	public List<Tips>  getTipsList()
	{
		return mList;
	}
}
