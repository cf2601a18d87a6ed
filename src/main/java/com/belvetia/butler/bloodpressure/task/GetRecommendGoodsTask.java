/*
 * Loads recommended goods. process calls bloodPressCommonAPI with the caller's method name and
 * arguments and records the reply code. On "0000" it appends one GoodsInfo per returned row, with
 * fifteen string fields copied by key; for any other code it keeps the server message in
 * errorMessage instead. Callers read getCode to tell whether getList or getErrorMessage holds the
 * outcome.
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

public class GetRecommendGoodsTask extends SessionTask {
	private final String TAG = this.getClass().getSimpleName();

	private CommonStruct cs;
	private HashMap<String, String> map;
	private List<GoodsInfo> list;
	private String code;
	private String errorMessage;
	private String method;

	public GetRecommendGoodsTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
		// The list is created once here and process only appends to it, so getList never returns
		// null. Running process twice on one task would hold the goods from both replies.
		list = new ArrayList<GoodsInfo>();
	}

	public String getCode() {
		return code;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, method, map);
		// code is stored before the branch, so getCode reflects every completed call, not just a
		// "0000" one.
		code = cs.getCode();
		if (code.equals("0000")) {
			List<Map<String, String>> commonList = cs.getCommonList();
			// This loop variable shadows the map field; inside the loop, map is the current row,
			// not the request arguments.
			for (Map<String, String> map : commonList) {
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
				gi.producers = map.get("producers");
				gi.old_price = map.get("old_price");
				gi.type = map.get("type");
				list.add(gi);
			}
		}else{
			// errorMessage is set only on this branch; after a "0000" reply it keeps its earlier
			// value, null for a new task.
			errorMessage = cs.getMessage();
		}
	}

	public List<GoodsInfo> getList() {
		return list;
	}
}
