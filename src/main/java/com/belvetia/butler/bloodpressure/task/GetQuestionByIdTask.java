/*
 * Fetches one question by id and rebuilds it as a Question bean with its images. process sends
 * "getQuestionById" with a single "question_id" argument. On code "0000" the question's scalar
 * fields come from the reply's common map, while the image entries come from the common list,
 * which is read only when the map's "image_count" is positive. cs and mQuestion are exposed by
 * getters after the call, and mQuestion stays null for other codes.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.bloodpressure.rpc.QuestionImage;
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

public class GetQuestionByIdTask extends SessionTask {
	private CommonStruct cs;
	private String mQuestionId;
	private Question mQuestion;

	public GetQuestionByIdTask(Context context, String id) {
		super(context);
		this.mQuestionId = id;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		HashMap<String, String> m = new HashMap<String, String>();
		// Concatenating with "" turns a null id into the text "null" instead of storing a null
		// value.
		m.put("question_id", mQuestionId + "");
		cs = bClient.bloodPressCommonAPI(session, "getQuestionById", m);
		if (cs.getCode().equals("0000")) {
			Map<String, String> map = cs.getCommonMap();
			mQuestion = new Question();
			mQuestion.setButton_name(map.get("button_name"));
			mQuestion.setId(map.get("id"));
			mQuestion.setPet_name(map.get("pet_name"));
			mQuestion.setUser_id(map.get("user_id"));
			mQuestion.setHead_portrait(map.get("head_portrait"));
			mQuestion.setQuestion(map.get("question"));
			mQuestion.setFlag(map.get("flag"));
			mQuestion.setTime(map.get("time"));
			mQuestion.setCount(map.get("count"));
			mQuestion.setSign(map.get("sign"));
			mQuestion.setLast_reply_time(map.get("last_reply_time"));
			mQuestion.setSkip_type(map.get("skip_type"));
			mQuestion.setLink_url(map.get("link_url"));
			mQuestion.setIcon_url(map.get("icon_url"));
			// The count is parsed to an int to decide whether to read the image list, then stored
			// back as text, which normalises it: "03" parses to 3 and is stored as "3".
			int imageCount = Integer.parseInt(map.get("image_count"));
			mQuestion.setImage_count(imageCount + "");
			// The image list is always set, even when empty, so with image_count 0 the question
			// gets an empty list rather than null.
			List<QuestionImage> strList = new ArrayList<QuestionImage>();
			if (imageCount > 0) {
				List<Map<String, String>> imageMap = cs.getCommonList();
				for (Map<String, String> map2 : imageMap) {
					QuestionImage qi = new QuestionImage();
					// The server keys are big_image and small_image; they map onto the bean's
					// image_big and image_small setters.
					qi.setImage_big(map2.get("big_image"));
					qi.setImage_small(map2.get("small_image"));
					strList.add(qi);
				}
			}
			mQuestion.setImg(strList);
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public Question getQuestion() {
		return mQuestion;
	}
}
