/*
 * Fetches a list of orders through bloodPressCommonAPI, with the remote method name and arguments
 * supplied by the caller, and converts every row of the response's common list into an OrderInfo.
 * The whole CommonStruct is kept and exposed, so callers can reach response data beyond the beans.
 * When the code is not "0000", only the server message is recorded and the order list stays null.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.OrderInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetOrderInfoListTask extends SessionTask {
	private HashMap<String, String> map = null;
	private CommonStruct cs;
	private String code;
	private final String TAG = getClass().getSimpleName();
	private String errorMessage;
	/**
	 * One OrderInfo per response row in server order, and null until a successful call.
	 */
	private List<OrderInfo> list;
	/**
	 * Used unchanged as the remote method name.
	 */
	private String method;

	public GetOrderInfoListTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	protected void process(TServiceClient client,
			String session) throws TException, AException,
			SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		this.cs = bclient.bloodPressCommonAPI(session,
				method, this.map);
		this.code = this.cs.getCode();
		if (this.code.equals("0000")) {
			this.list = new ArrayList<OrderInfo>();
			List<Map<String, String>> mapList = this.cs.getCommonList();
			// The loop variable hides the map field that holds the request arguments, so inside
			// the loop map means the current row.
			for (Map<String, String> map : mapList) {
				// Row keys are copied into fields of the same name, and a missing key leaves its
				// field null.
				OrderInfo oi = new OrderInfo();
				oi.orders_id = map.get("orders_id");
				oi.goods_name = map.get("goods_name");
				oi.goods_image = map.get("goods_image");
				oi.goods_summary = map.get("goods_summary");
				oi.price = map.get("price");
				oi.buy_count = map.get("buy_count");
				oi.consignee = map.get("consignee");
				oi.phone_num = map.get("phone_num");
				oi.postcode = map.get("postcode");
				oi.province = map.get("province");
				oi.city = map.get("city");
				oi.spec_addr = map.get("spec_addr");
				oi.total_amount = map.get("total_amount");
				oi.actual_amount = map.get("actual_amount");
				oi.points = map.get("points");
				oi.remark = map.get("remark");
				// The server key starts with a digit, which a Java identifier cannot, so it is
				// stored in trade_no_37. The key string must stay as it is to match the response.
				oi.trade_no_37 = map.get("37_trade_no");
				oi.pay_type = map.get("pay_type");
				oi.status = map.get("status");
				oi.time = map.get("time");
				oi.free_shipping = map.get("free_shipping");
				oi.wallet_amount = map.get("wallet_amount");
				oi.active_type = map.get("active_type");
				oi.active_url = map.get("active_url");
				oi.belong_to = map.get("belong_to");
				oi.postage = map.get("postage");
				oi.validate_time = map.get("validate_time");
				oi.voucher_amount = map.get("voucher_amount");
				list.add(oi);
			}
		} else {

			this.errorMessage = this.cs.getMessage();
		}
	}

	/**
	 * Also returned after a failure code, since the struct is stored before the code is checked.
	 */
	public CommonStruct getCommonStruct() {
		return this.cs;
	}

	public List<OrderInfo> getOrderInfoList() {
		return this.list;
	}
}
