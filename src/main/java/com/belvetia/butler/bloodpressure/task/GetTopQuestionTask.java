/*
 * Loads the top questions. process calls getMultDataAPI with the getTopQuestion method and no
 * arguments, then maps each returned CommonStruct to a Question. Scalar fields come from the
 * struct's common map and image pairs from its common list. No reply code is checked before
 * parsing. getQuestions returns the list built by the last process call, or null before one.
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
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 该Task用于获取话题。
 */
public class GetTopQuestionTask extends SessionTask {

	private List<CommonStruct> csList;
	private List<Question> questionList;
	public GetTopQuestionTask(Context context) {
		super(context);
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		csList = bClient.getMultDataAPI(session, "getTopQuestion", null);

		// Replaced on every call, so running process again does not append to earlier results.
		questionList = new ArrayList<Question>();
		for(CommonStruct cs : csList){
			Map<String, String> map = cs.getCommonMap();
			Question q = new Question();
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
			q.setLast_reply_time(map.get("last_reply_time"));
			q.setSkip_type(map.get("skip_type"));
			q.setLink_url(map.get("link_url"));
			q.setIcon_url(map.get("icon_url"));
			
			// image_count must parse as an int, or NumberFormatException is thrown out of process.
			// Turning it back into a string normalises it, so "03" is stored as "3".
			int imageCount = Integer.parseInt(map.get("image_count"));
			q.setImage_count(imageCount + "");
			
			List<QuestionImage> strList = new ArrayList<QuestionImage>();
			// The count only decides whether images are read. How many are added follows the size
			// of the common list, not imageCount.
			if(imageCount > 0) {
				List<Map<String,String>> imageMap = cs.getCommonList();
				
				for(Map<String, String> map2 : imageMap) {
					QuestionImage qi = new QuestionImage();
					qi.setImage_big(map2.get("big_image"));
					qi.setImage_small(map2.get("small_image"));
					strList.add(qi);
				}
			}
			
			// Set even when empty, so every Question built here carries a non-null image list.
			q.setImg(strList);
			
			questionList.add(q);
		}
	}
	
	public List<Question> getQuestions() {
		return questionList;
	}

}
