/*
 * Loads messages in one of two modes, picked by which constructor was used. The page constructor
 * leaves method null, so process calls getMessage with the page number and stores the RPC Message
 * list. The method constructor calls the common API and, for code "0000", maps each common-list
 * row to a BulterMessage. The results live in separate fields with separate getters, so callers
 * read getMessageList after the page mode and getBulterMessageList plus getCommonStruct after the
 * method mode.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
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
 * client.bloodPressCommonAPI(token, method, map)方法的实现类，解析返回的消息列表
 */
public class GetMessageTask extends SessionTask {

	private HashMap<String, String> map = null;
	private List<BulterMessage> mList = null;
	private CommonStruct cs;
	private String method;
	/**
	 * Read only on the page path; it defaults to 0 when the other constructor is used.
	 */
	private int page;
	private List<Message> mMessageList = null;

	/**
	 * A null method passed here still sends process down the page path, with page 0.
	 */
	public GetMessageTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	/**
	 * Asks BloodPressService.getMessage for one page of messages; method stays null.
	 */
	public GetMessageTask(Context context, int page) {
		super(context);
		this.page = page;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		// The branch depends only on method, so the page path returns before cs is ever set.
		if (method == null) {
			mMessageList = bclient.getMessage(token, page);
			return;
		}

		cs = bclient.bloodPressCommonAPI(token, method, map);

		if (cs.getCode().equals("0000")) {
			mList = new ArrayList<>();
			List<Map<String, String>> list = cs.getCommonList();
			// Each row fills nine string fields by key; rows keep server order.
			for (Map<String, String> m : list) {
				BulterMessage bm = new BulterMessage();
				bm.id = m.get("id");
				bm.cate = m.get("cate");
				bm.title = m.get("title");
				bm.summary = m.get("summary");
				bm.content = m.get("content");
				bm.time = m.get("time");
				bm.args_id = m.get("args_id");
				bm.url = m.get("url");
				bm.status = m.get("status");
				mList.add(bm);
			}
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<BulterMessage> getBulterMessageList() {
		return mList;
	}

	public List<Message> getMessageList() {
		return mMessageList;
	}
}
