/*
 * Fetches the comments on a health plan through the generic bloodPressCommonAPI call and turns
 * each returned row into a HealthPlanComment. process casts the supplied Thrift client to
 * MhealthService.Client and sends the caller's map as the arguments under the fixed method name
 * "getHealthPlanComment". It fills mList only when the result code is "0000", and
 * getHealthPlanCommentList hands that list back, so it should be read after process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.HealthPlanComment;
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

public class GetPlanCommentTask extends SessionTask {
	/**
	 * Request arguments, passed to the server unchanged; the task adds no keys of its own.
	 */
	private HashMap<String, String> map;
	private CommonStruct cs;
	private List<HealthPlanComment> mList;

	public GetPlanCommentTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		cs = bClient.bloodPressCommonAPI(session, "getHealthPlanComment", map);
		if (cs.getCode().equals("0000")) {
			List<Map<String, String>> mapList = cs.getCommonList();
			// A fresh list is made on each "0000" reply, so running process again replaces the
			// comments rather than appending. On any other code mList is left untouched, so the
			// getter returns null until a "0000" reply arrives.
			mList = new ArrayList<HealthPlanComment>();
			for (Map<String, String> m : mapList) {
				HealthPlanComment hpc = new HealthPlanComment();
				hpc.comment_id = m.get("comment_id");
				hpc.plan_id = m.get("plan_id");
				hpc.pet_name = m.get("pet_name");
				hpc.content = m.get("content");
				hpc.rank = m.get("rank");
				hpc.time = m.get("time");
				mList.add(hpc);
			}
		}
		// Prints the count to standard output; a null list is printed as 0 instead of being
		// dereferenced.
		System.out.println("------健康方案评论------"+(mList == null ? 0 : mList.size()));
	}

	public List<HealthPlanComment> getHealthPlanCommentList() {
		return mList;
	}
}
