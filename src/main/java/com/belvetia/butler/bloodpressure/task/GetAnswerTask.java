/*
 * Loads one page of replies to a question through getMultDataAPI, which returns one struct per
 * answer. Each struct's common map supplies the answer's fields, and its common list supplies the
 * nested write-back replies, which are attached to the Answer together with their count.
 * getAnswerList returns null until process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Answer;
import com.belvetia.butler.bloodpressure.bean.WriteBack;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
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

public class GetAnswerTask extends SessionTask {

	private String mQuestionId;

	private String mPage;

	private List<CommonStruct> mList;

	private List<Answer> mAnswerList;

	public GetAnswerTask(Context context, String questionId, String page) {
		super(context);
		this.mQuestionId = questionId;
		this.mPage = page;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("question_id", mQuestionId);
		// The page is passed as the string the caller gave; the method name "getReply" chooses the
		// remote query.
		map.put("page", mPage);

		mList = bClient.getMultDataAPI(sessionId, "getReply", map);

		// Rebuilt on every call, so running process again replaces the earlier results instead of
		// appending to them.
		mAnswerList = new ArrayList<Answer>();

		for (CommonStruct cs : mList) {
			Map<String, String> m = cs.getCommonMap();
			Answer answer = new Answer();
			answer.setAnswer_id(m.get("answer_id"));
			answer.setContent(m.get("content"));
			answer.setTime(m.get("time"));
			answer.setUser_id(m.get("user_id"));
			answer.setPet_name(m.get("pet_name"));
			answer.setHead_portrait(m.get("head_portrait"));
			answer.setCount(m.get("count"));

			List<Map<String, String>> wbMapList = cs.getCommonList();
			List<WriteBack> wbList = new ArrayList<WriteBack>();
			// An answer whose common list is empty gets an empty, non-null write-back list.
			for (Map<String, String> wbMap : wbMapList) {
				WriteBack wb = new WriteBack();
				wb.setContent(wbMap.get("content"));
				wb.setFrom_user_id(wbMap.get("from_user_id"));
				wb.setTo_user_id(wbMap.get("to_user_id"));
				wb.setFrom_pet_name(wbMap.get("from_pet_name"));
				wb.setTo_pet_name(wbMap.get("to_pet_name"));
				wb.setFrom_head_portrait(wbMap.get("from_head_portrait"));
				wb.setTime(wbMap.get("time"));
				wbList.add(wb);
			}
			// Both branches store the list size; for example, 3 write-backs give 3 and none give
			// 0.
			if (wbList.size() > 0) {
				answer.setWrite_backSize(wbList.size());
			} else {
				answer.setWrite_backSize(0);
			}
			// Size and list are set from the same wbList, so the stored count always matches the
			// list length.
			answer.setWrite_back(wbList);

			mAnswerList.add(answer);
		}
	}

	public List<Answer> getAnswerList() {
		return mAnswerList;
	}

}
