/*
 * Fetches hot search keywords grouped by category through getMultDataAPI, with method
 * "getHotKeyword" and no arguments. Each returned CommonStruct becomes one CommunityCate: its name
 * comes from the "cate" entry of the struct's common map, and its keywords are the "keyword"
 * values of the struct's common-list rows. No result code is checked, so every returned struct is
 * converted, in the order received.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.CommunityCate;
import com.belvetia.butler.bloodpressure.bean.KeyWord;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 获取热门关键字
 */
public class GetHotKeywordTask extends SessionTask {
	
	/**
	 * Raw structs as returned by the service; only the converted categories are exposed.
	 */
	private List<CommonStruct> mList;
	private List<CommunityCate> categoryList;
	
	public GetHotKeywordTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		mList = bclient.getMultDataAPI(token, "getHotKeyword", null);
		
		// A fresh list on each run, so repeated calls to process do not accumulate categories.
		categoryList = new ArrayList<>();
		for (CommonStruct cs : mList) {
			CommunityCate cc = new CommunityCate();
			cc.setCate(cs.getCommonMap().get("cate"));
			List<KeyWord> kwList = new ArrayList<>();
			List<Map<String, String>> kwMapList = cs.getCommonList();
			for (Map<String, String> map2 : kwMapList) {
				KeyWord kw = new KeyWord();
				kw.setKeyword(map2.get("keyword"));
				kwList.add(kw);
			}
			cc.setList(kwList);
			categoryList.add(cc);
		}
	}
	
	/**
	 * Null until process has run.
	 */
	public List<CommunityCate> getCcList() {
		return categoryList;
	}
}
