/*
 * Submits an order to the blood-pressure service through uploadDataAPI with the method name
 * "submitOrder". The constructor builds one list of rows, with the caller's single map first
 * followed by every map of the given list, and process uploads that list with a null last
 * argument. On code "0000" it keeps the trade_no and free values of the response's common map;
 * otherwise it keeps the server message.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SubmitOrderTask extends SessionTask {
	
	private CommonStruct cs;
	/**
	 * Row order is fixed by the constructor: for one map plus a list of two maps this holds three
	 * rows, the single map at index 0 and the other two at indexes 1 and 2.
	 */
	private List<Map<String, String>> dataList =new ArrayList<Map<String,String>>();
	private String code;
	private String mErrorMessage;
	private String trade_no;
	private String free;
	
	public String getCode() {
		return code;
	}

	public String getmErrorMessage() {
		return mErrorMessage;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public String getFree() {
		return free;
	}

	public SubmitOrderTask(Context context,
			Map<String, String> map,List<Map<String, String>> mapList) {
		super(context);
		dataList.add(map);
		dataList.addAll(mapList);
	}
	

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.uploadDataAPI(session,"submitOrder" , dataList, null);
		code = cs.getCode();
		if (code.equals("0000")) {
			Map<String, String> map = cs.getCommonMap();
			trade_no = map.get("trade_no");
			free = map.get("free");
		} else {
			mErrorMessage = cs.getMessage();
		}
		
	}

}
