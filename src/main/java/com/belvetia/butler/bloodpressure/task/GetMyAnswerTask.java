/*
 * Fetches the user's replied questions by calling the common API method "getRepliedQuestion" with
 * the caller's arguments. For code "0000", each common-list row becomes a MyAnswer. The list is
 * null before process runs and for any other code.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.MyAnswer;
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
 * 获取已回答问题
 */
public class GetMyAnswerTask extends SessionTask {
	
	/**
	 * Kept from the last call, but no getter exposes it, so callers cannot see a failing code.
	 */
	private CommonStruct cs;
	private List<MyAnswer> mList;
	private HashMap<String, String> map;
	
	public GetMyAnswerTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		
		cs = bClient.bloodPressCommonAPI(token, "getRepliedQuestion", map);
		if (cs.getCode().equals("0000")) {
			mList = new ArrayList<>();
			List<Map<String, String>> list = cs.getCommonList();
			// The row key "question_content" is stored as src_content; the other keys match their
			// setters.
			for (Map<String, String> map : list) {
				MyAnswer ma = new MyAnswer();
				ma.setQuestion_id(map.get("question_id"));
				ma.setSrc_content(map.get("question_content"));
				ma.setReply_content(map.get("reply_content"));
				ma.setTime(map.get("time"));
				mList.add(ma);
			}
		}
	}
	
	public List<MyAnswer> getMyAnswerList() {
		return mList;
	}
}
