/*
 * Calls the common API with the given method and arguments and always records the returned code.
 * For code "0000", each common-list row becomes a GoodsInfo with fifteen string fields copied by
 * key. For any other code, the server message is kept instead. Callers should check getCode first
 * and then read either getGoodsInfoList or getErrorMessage; the one not filled stays null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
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
 * client.bloodPressCommonAPI(token, method, map)方法的实现类，解析返回的商品列表
 */
public class GetHotGoodListTask extends SessionTask {

	private final String TAG = getClass().getSimpleName();

	private HashMap<String, String> map = null;
	private String method;

	private CommonStruct cs;
	private List<GoodsInfo> list;
	private String code;
	private String errorMessage;

	public GetHotGoodListTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	/**
	 * Null until process has run; "0000" means getGoodsInfoList holds the parsed rows.
	 */
	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;

		cs = bclient.bloodPressCommonAPI(token, method, map);
		// Stored before branching so callers can tell the two outcomes apart.
		code = cs.getCode();
		if (code.equals("0000")) {
			list = new ArrayList<>();
			List<Map<String, String>> mapList = cs.getCommonList();
			// Rows keep server order; a key missing from a row leaves that field null.
			for (Map<String, String> map : mapList) {
				GoodsInfo gi = new GoodsInfo();
				gi.goods_id = map.get("goods_id");
				gi.name = map.get("name");
				gi.summary = map.get("summary");
				gi.image = map.get("image");
				gi.price = map.get("price");
				gi.unit = map.get("unit");
				gi.details_url = map.get("details_url");
				gi.use_points = map.get("use_points");
				gi.free_shipping = map.get("free_shipping");
				gi.stock = map.get("stock");
				gi.belong_to = map.get("belong_to");
				gi.spec = map.get("spec");
				gi.old_price = map.get("old_price");
				gi.producers = map.get("producers");
				gi.type = map.get("type");

				list.add(gi);
			}

		} else {
			// In this branch list stays null, so callers must not read the goods list.
			errorMessage = cs.getMessage();
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<GoodsInfo> getGoodsInfoList() {
		return list;
	}
}
