/*
 * Fetches chat records for one doctor id, passing a starting id and a count, and keeps the
 * returned list. The three values come from the constructor, and each can be replaced by its
 * setter before process calls getChatRecord.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.ChatInfo;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetChatRecordTask extends SessionTask {
	/**
	 * Doctor id, set from the constructor's doctorId argument.
	 */
	private int dId;
	private int mId;
	/**
	 * Passed as given, instead of the inherited mCountPerPage that the paged tasks use.
	 */
	private int mCount;
	private List<ChatInfo> mList;

	public GetChatRecordTask(Context context, int doctorId, int minId, int count) {
		super(context);
		this.dId = doctorId;
		this.mId = minId;
		this.mCount = count;
	}

	public void setDoctorId(int d) {
		dId = d;
	}

	public void setMinId(int m) {
		mId = m;
	}

	public void setCount(int c) {
		mCount = c;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		mList = bClient.getChatRecord(session, dId, mId, mCount);

	}

	public List<ChatInfo> getChatInfoList() {
		// Null until process has run.
		return mList;
	}

}
