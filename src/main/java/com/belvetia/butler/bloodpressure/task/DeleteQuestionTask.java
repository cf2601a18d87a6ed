/*
 * Sends one "deleteQuestion" request through the common blood-pressure API, keyed by a single
 * question id, and keeps the returned status struct for the caller. The constructor stores the id,
 * and process, the overridden SessionTask hook, builds the one-entry request map and fills the
 * struct. getResultStatus returns that struct, so it yields null until process has run.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class DeleteQuestionTask extends SessionTask {

	private String questionId;

	private CommonStruct cs;

	/**
	 * Stays null if the remote call throws before the assignment in process.
	 */
	public CommonStruct getResultStatus() {
		return cs;
	}

	public DeleteQuestionTask(Context context, String qustionId) {
		super(context);

		this.questionId = qustionId;

	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {

		MhealthService.Client bClient = (MhealthService.Client) client;

		HashMap<String, String> map = new HashMap<String, String>();
		// This is the only request parameter. HashMap accepts a null value, so a null id is put
		// here without any check.
		map.put("question_id", questionId);

		cs = bClient.bloodPressCommonAPI(sessionId, "deleteQuestion", map);
	}

}
