/*
 * Loads the details of one product through bloodPressCommonAPI with method name "getGoodsInfoById"
 * and the caller's argument map. The scalar fields come from the response's common map, while the
 * first two rows of its common list supply a main image and an introduction image. The GoodsInfo
 * is created in the constructor, so getGoodsInfo never returns null. Its fields stay unset unless
 * the code is "0000"; otherwise only the server message is kept.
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

public class GetGoodsInfoByIDTask extends SessionTask {
	private HashMap<String, String> map;
	private CommonStruct cs;
	private String code;
	private final String TAG = getClass().getSimpleName();
	private String errorMessage;
	private GoodsInfo goodsInfo;

	public GetGoodsInfoByIDTask(Context context,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		// Created up front so that process fills an existing object rather than replacing it.
		goodsInfo = new GoodsInfo();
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
				"getGoodsInfoById", this.map);

		this.code = this.cs.getCode();
		if (this.code.equals("0000")) {
			Map<String, String> commonMap = cs.getCommonMap();
			goodsInfo.goods_id = commonMap.get("goods_id");
			goodsInfo.name = commonMap.get("name");
			goodsInfo.summary = commonMap.get("summary");
			goodsInfo.image = commonMap.get("image");
			goodsInfo.price = commonMap.get("price");
			goodsInfo.unit = commonMap.get("unit");
			goodsInfo.details_url = commonMap.get("details_url");
			goodsInfo.use_points = commonMap.get("use_points");
			goodsInfo.free_shipping = commonMap.get("free_shipping");
			goodsInfo.stock = commonMap.get("stock");
			goodsInfo.producers = commonMap.get("producers");
			goodsInfo.postage = commonMap.get("postage");
			goodsInfo.minimum_amount = commonMap.get("minimum_amount");
			goodsInfo.belong_to = commonMap.get("belong_to");
			goodsInfo.old_price = commonMap.get("old_price");
			goodsInfo.type=commonMap.get("type");

			// Row positions carry meaning: row 0 is read for image, row 1 for introduce_image, and
			// any further rows are ignored.
			List<Map<String, String>> commonList = cs.getCommonList();
			List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < commonList.size(); i++) {
				Map<String, String> imageMap = commonList.get(i);
				// Each kept row is copied into a fresh single-key map rather than stored directly.
				// For example, three rows give a picturesList of two maps, {image: ...} then
				// {introduce_image: ...}, and the third row is dropped.
				Map<String, String> m = new HashMap<String, String>();
				switch (i) {
				case 0:
					m.put("image", imageMap.get("image"));
					urlList.add(m);
					break;
				case 1:
					m.put("introduce_image", imageMap.get("introduce_image"));
					urlList.add(m);
					break;
				}
			}
			// A common list with fewer than two rows gives a shorter picturesList, which is empty
			// if the list has no rows.
			goodsInfo.picturesList = urlList;
		} else {

			this.errorMessage = this.cs.getMessage();
		}
	}

	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}
}
