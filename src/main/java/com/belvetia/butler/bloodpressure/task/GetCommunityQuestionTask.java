/*
 * Fetches community questions with getMultDataAPI, which returns one CommonStruct per question,
 * and builds a Question from each. Scalar fields come from the struct's commonMap, while the
 * question's images come from the same struct's commonList. Unlike the single-reply tasks, no
 * status code is checked: every returned struct becomes a Question, and questionList is replaced
 * on each run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.bloodpressure.rpc.QuestionImage;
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

public class GetCommunityQuestionTask extends SessionTask {
	private HashMap<String, String> m;
	private List<CommonStruct> csList;
	private List<Question> questionList;
	private String method;

	public GetCommunityQuestionTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.m = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String sessionKey)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		csList = bClient.getMultDataAPI(sessionKey, method, m);
		Question q = null;
		// Created before the loop, so an empty reply gives an empty list rather than null.
		questionList = new ArrayList<Question>();
		for (CommonStruct cs : csList) {
			Map<String, String> map = cs.getCommonMap();
			q = new Question();
			q.setButton_name(map.get("button_name"));
			q.setId(map.get("id"));
			q.setPet_name(map.get("pet_name"));
			q.setUser_id(map.get("user_id"));
			q.setHead_portrait(map.get("head_portrait"));
			q.setQuestion(map.get("question"));
			q.setFlag(map.get("flag"));
			q.setTime(map.get("time"));
			q.setCount(map.get("count"));
			q.setSign(map.get("sign"));
			q.setEasemob_id(map.get("easemob_id"));
			q.setLast_reply_time(map.get("last_reply_time"));
			q.setSkip_type(map.get("skip_type"));
			q.setLink_url(map.get("link_url"));
			q.setIcon_url(map.get("icon_url"));
			// image_count must parse as an integer; a missing or non-numeric value makes
			// Integer.parseInt throw NumberFormatException out of process. Storing it back as
			// imageCount + "" normalises the text, for example "02" becomes "2".
			int imageCount = Integer.parseInt(map.get("image_count"));
			q.setImage_count(imageCount + "");
			List<QuestionImage> strList = new ArrayList<QuestionImage>();
			QuestionImage qi = null;
			// Images are read only for a positive count. With a count of 0 or below, the Question
			// still gets an empty image list, never null.
			if (imageCount > 0) {
				List<Map<String, String>> imageMap = cs.getCommonList();
				// Here m is the loop variable and shadows the parameter map field. Each row
				// supplies one big and one small image value.
				for (Map<String, String> m : imageMap) {
					qi = new QuestionImage();
					qi.setImage_big(m.get("big_image"));
					qi.setImage_small(m.get("small_image"));
					strList.add(qi);
				}
			}
			q.setImg(strList);
			questionList.add(q);
		}
	}

	public List<Question> getQuestions() {
		return questionList;
	}

}
