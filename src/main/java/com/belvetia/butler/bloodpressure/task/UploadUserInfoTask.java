/*
 * Uploads user-information records and any binary attachments through uploadDataAPI under the
 * given method name and keeps the CommonStruct reply. SessionTask handles sessions, retries and
 * callbacks.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadUserInfoTask extends SessionTask {

	private List<Map<String, String>> dataList = null;
	private List<Map<String, ByteBuffer>> binaryList = null;
	private String method;
	private CommonStruct cs;

	public UploadUserInfoTask(Context context, String method,
			List<Map<String, String>> dataList,
			List<Map<String, ByteBuffer>> binaryList) {
		super(context);
		this.dataList = dataList;
		this.binaryList = binaryList;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException,InvalidIdentifyingCodeException {
		// The client is always the MhealthService.Client that SessionTask builds, so the cast
		// holds.
		MhealthService.Client bclient = (MhealthService.Client) client;
		// Exceptions pass straight to myProcess, which may run this call a second time after
		// renewing the session or logging in.
		cs = bclient.uploadDataAPI(session, method, dataList, binaryList);
	}

	/**
	 * Null until process has returned without throwing; read it from onSuccess.
	 */
	public CommonStruct getCommonStruct() {
		return cs;
	}
}
