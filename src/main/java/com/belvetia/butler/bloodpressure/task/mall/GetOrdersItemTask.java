/*
 * Loads one order and its line items through bloodPressCommonAPI with method name "getOrdersItem"
 * and the caller's argument map. Each row of the response's common list becomes a
 * CartCommodityInfo. The common map supplies the order header, which is copied into an OrderInfo
 * using the same keys as the order list rows. Both results are built only when the code is "0000";
 * otherwise getList and getOrderInfo return null and getErrorMessage holds the server message.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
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

public class GetOrdersItemTask extends SessionTask {
	/**
	 * Sent unchanged as the request arguments; the task never modifies it.
	 */
	private final HashMap<String, String> map;
	private CommonStruct cs;
	private String code;
	private String errorMessage;
	/**
	 * Line items in server order; null before process and after a failure code.
	 */
	private List<CartCommodityInfo> list;
	/**
	 * Header of the order, built from the common map only after every item has been converted.
	 */
	private OrderInfo orderInfo;

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<CartCommodityInfo> getList() {
		return list;
	}

	public GetOrdersItemTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client,
			String session) throws TException, AException,
			SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		this.cs = bclient.bloodPressCommonAPI(session,
				"getOrdersItem", this.map);
		// The struct is kept in cs, but this class has no getter for it.
		this.code = this.cs.getCode();
		if (this.code.equals("0000")) {
			this.list = new ArrayList<CartCommodityInfo>();
			List<Map<String, String>> commonList = this.cs.getCommonList();
			for (Map<String, String> mp : commonList) {
				CartCommodityInfo cci = new CartCommodityInfo();
				// count is parsed to an int. A row whose count is missing or not a decimal integer
				// makes parseInt throw NumberFormatException, which ends process before orderInfo
				// is built.
				cci.commodity_count = Integer.parseInt(mp.get("count"));
				cci.price = mp.get("price");
				cci.name = mp.get("name");
				// The image comes from the img key here, unlike the image key used by the goods
				// calls.
				cci.image = mp.get("img");
				cci.belong_to = mp.get("belong_to");
				cci.producers = mp.get("producers");
				cci.old_price = mp.get("old_price");
				this.list.add(cci);
			}
			// 获得订单信息
			Map<String, String> commonMap = this.cs.getCommonMap();
			orderInfo = new OrderInfo();
			orderInfo.orders_id = commonMap.get("orders_id");
			orderInfo.goods_name = commonMap.get("goods_name");
			orderInfo.goods_image = commonMap.get("goods_image");
			orderInfo.goods_summary = commonMap.get("goods_summary");
			orderInfo.price = commonMap.get("price");
			orderInfo.buy_count = commonMap.get("buy_count");
			orderInfo.consignee = commonMap.get("consignee");
			orderInfo.phone_num = commonMap.get("phone_num");
			orderInfo.postcode = commonMap.get("postcode");
			orderInfo.province = commonMap.get("province");
			orderInfo.city = commonMap.get("city");
			orderInfo.spec_addr = commonMap.get("spec_addr");
			orderInfo.total_amount = commonMap.get("total_amount");
			orderInfo.actual_amount = commonMap.get("actual_amount");
			orderInfo.points = commonMap.get("points");
			orderInfo.remark = commonMap.get("remark");
			orderInfo.trade_no_37 = commonMap.get("37_trade_no");
			orderInfo.pay_type = commonMap.get("pay_type");
			orderInfo.status = commonMap.get("status");
			orderInfo.time = commonMap.get("time");
			orderInfo.free_shipping = commonMap.get("free_shipping");
			orderInfo.wallet_amount = commonMap.get("wallet_amount");
			orderInfo.active_type = commonMap.get("active_type");
			orderInfo.active_url = commonMap.get("active_url");
			orderInfo.belong_to = commonMap.get("belong_to");
			orderInfo.postage = commonMap.get("postage");
			orderInfo.validate_time = commonMap.get("validate_time");
			orderInfo.voucher_amount = commonMap.get("voucher_amount");
		} else {
			this.errorMessage = this.cs.getMessage();
		}
	}
}
