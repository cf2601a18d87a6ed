/*
 * Uploads a question as text rows and binary rows through uploadDataAPI, using the caller's method
 * name. process does no parsing. The reply is kept whole and read through getCommonStruct, which
 * is null until process has run.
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

/**
 * 
 * 提出问题的异步线程
 * 
 * 可通过getCommonStruct获取响应报文内容
 * 
 */
public class RaiseQuestionTask extends SessionTask {

	private CommonStruct cs;
	/**
	 * Both lists are handed to uploadDataAPI as given; this class neither copies nor checks them.
	 */
	private List<Map<String, String>> dataList = null;
	private List<Map<String, ByteBuffer>> binaryList = null;
	private String method;

	public RaiseQuestionTask(Context context, String method,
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
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		// The cast expects MhealthService.Client; any other TServiceClient throws
		// ClassCastException here.
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.uploadDataAPI(session, method, dataList, binaryList);
	}
	
	public CommonStruct getCommonStruct() {
		return this.cs;
	}

}
