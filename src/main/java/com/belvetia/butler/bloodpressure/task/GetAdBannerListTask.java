/*
 * Fetches banner entries through the common API and turns each row of the response's common list
 * into an AdInfo, and also reads a search hint from the response's common map. On code "0000" the
 * list and goods_search_text are filled; on any other code only errorMessage is set. The list is
 * created in the constructor, so getAdBannerList returns an empty list, not null, after a failure.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;
import android.text.TextUtils;

import com.belvetia.butler.bloodpressure.bean.AdInfo;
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

public class GetAdBannerListTask extends SessionTask {

	private HashMap<String, String> map = null;

	private String method;

	private CommonStruct cs;

	private List<AdInfo> list;

	/**
	 * code is set on every completed call, errorMessage only on a failure code, and
	 * goods_search_text only on success.
	 */
	private String code, errorMessage, goods_search_text;

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public GetAdBannerListTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);

		this.map = map;
		this.method = method;
		// Created once here, so rows accumulate if process runs more than once on the same
		// instance.
		list = new ArrayList<AdInfo>();
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(sessionId, method, map);
		code = cs.getCode();
		if (code.equals("0000")) {
			List<Map<String, String>> mapList = cs.getCommonList();
			// The loop variable shadows the map field, so inside the loop map means the response
			// row, not the request parameters.
			for (Map<String, String> map : mapList) {
				AdInfo ai = new AdInfo();
				ai.banner_id = map.get("banner_id");
				ai.content = map.get("content");
				ai.image_url = map.get("image_url");
				ai.link_url = map.get("link_url");
				ai.data_id = map.get("data_id");
				ai.type = map.get("type");
				list.add(ai);
			}

			goods_search_text = cs.getCommonMap().get("goods_search_text");
			// A missing or empty hint becomes a non-null empty string, so a successful call never
			// leaves it null.
			if(TextUtils.isEmpty(goods_search_text))
				goods_search_text = new String();
		} else {
			errorMessage = cs.getMessage();
		}

	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<AdInfo> getAdBannerList() {
		return list;
	}

	public String getGoods_search_text() {
		return goods_search_text;
	}

}
