/*
 * Fetches the user's wallet records. process sends map to getWalletRecord and, on a 0000 reply,
 * copies each row of the common list into a Fanxian, which getFanxianList returns. Every key is
 * read from every row into one bean, so keys a row lacks leave null fields. Before process, or
 * after a non-0000 reply on a fresh task, the list is null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 用于获取饭币列表的task
 */
public class GetUserFanxianListTask extends SessionTask {
	
	private List<Fanxian> list;

	/**
	 * Holds the last raw reply, including the code and message for a non-0000 reply. There is no
	 * getter for it here.
	 */
	private CommonStruct cs;
	private HashMap<String, String> map;
	
	public GetUserFanxianListTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		cs = bClient.bloodPressCommonAPI(session, "getWalletRecord", map);
		
		if (cs.getCode().equals("0000")) {

			list = new ArrayList<Fanxian>();
			List<Map<String, String>> mapList = cs.getCommonList();
			for(Map<String, String> m : mapList) {
				Fanxian fx = new Fanxian();
				fx.id = m.get("id");
				fx.cate = m.get("cate");
				//这个amount是个String
				fx.amount = m.get("amount");
				fx.time = m.get("time");
				fx.content = m.get("content");
				fx.status = m.get("status");
				
				// Each of these keys is read whether or not the row has it. For example, a row
				// with no heart_rate key sets fx.heart_rate to null.
				fx.high_press = m.get("high_press");
				fx.low_press = m.get("low_press");
				fx.heart_rate = m.get("heart_rate");
				fx.total_amount = m.get("total_amount");
				fx.measure_time = m.get("measure_time");
				
				fx.remark = m.get("remark");
				fx.withdraw_time = m.get("withdraw_time");
				fx.acct_no = m.get("acct_no");
				
				fx.good_name = m.get("good_name");
				fx.order_no = m.get("order_no");
				
				// Rows are appended in reply order, so the list follows the server's ordering.
				list.add(fx);
			}

		}
		
	}
	
	public List<Fanxian> getFanxianList() {
		return list;
	}
}
