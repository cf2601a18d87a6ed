/*
 * Loads a list of goods through bloodPressCommonAPI, using a method name and argument map chosen
 * by the caller, and turns each row of the response's common list into a GoodsInfo. The raw
 * CommonStruct stays available through getCommonStruct, so callers can read response parts not
 * copied into the beans. A code other than "0000" records only the server message and leaves the
 * goods list null.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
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

public class GetGoodListTask extends SessionTask {
	private HashMap<String, String> map;
	private CommonStruct cs;
	private String code;
	private final String TAG = getClass().getSimpleName();
	private String errorMessage;
	/**
	 * Null before process and after a failed call; on success, one GoodsInfo per row in server
	 * order.
	 */
	private List<GoodsInfo> list;
	/**
	 * The remote method name; the null initializer is always replaced by the constructor argument.
	 */
	private String method = null;

	public GetGoodListTask(Context context, String method,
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
			this.list = new ArrayList<GoodsInfo>();
			List<Map<String, String>> mapList = this.cs.getCommonList();
			// The loop variable shadows the map field. Rows are read from the loop variable, while
			// the field holds only the request arguments.
			for (Map<String, String> map : mapList) {
				// Each GoodsInfo field is copied from the key of the same name, and a key absent
				// from a row leaves that field null.
				GoodsInfo gi = new GoodsInfo();
				gi.goods_id = map.get("goods_id");
				gi.name = map.get("name");
				gi.summary = map.get("summary");
				gi.image = map.get("image");
				gi.price = map.get("price");
				gi.old_price = map.get("old_price");
				gi.unit = map.get("unit");
				gi.details_url = map.get("details_url");
				gi.use_points = map.get("use_points");
				gi.free_shipping = map.get("free_shipping");
				gi.stock = map.get("stock");
				gi.belong_to = map.get("belong_to");
				gi.spec = map.get("spec");
				gi.producers = map.get("producers");
				gi.type=map.get("type");
				this.list.add(gi);
			}
		} else {
			this.errorMessage = this.cs.getMessage();
		}
	}

	/**
	 * Returns the struct the last process call received, including on failure codes, and null
	 * before any call.
	 */
	public CommonStruct getCommonStruct() {
		return this.cs;
	}

	public List<GoodsInfo> getGoodsInfoList() {
		return this.list;
	}
}
