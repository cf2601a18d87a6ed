/*
 * Fetches one page of questions, filtered by a question type, under the current session. The
 * caller sets the page with setPage and the filter with setqType before the task runs, and process
 * reads both at call time. Page size comes from the inherited mCountPerPage. After a successful
 * process, getQuestionList returns the server's list.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.thrift.QuestionType;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetQuestionTask extends SessionTask {
	
	/**
	 * Defaults to 0, so an unset task asks for page 0.
	 */
	private int mPage = 0;
	
	private List<Question> mList;
	
	/**
	 * Passed to the server as-is, so it is null unless setqType was called.
	 */
	private QuestionType qType;
	public QuestionType getqType() {
		return qType;
	}

	public void setqType(QuestionType qType) {
		this.qType = qType;
	}

	public GetQuestionTask(Context context) 
	{
		super(context);
	}
	
	public void setPage(int page) 
	{
		mPage = page;
	}

	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		
		// Page index and page size go as separate arguments, so moving to the next page means
		// setPage(mPage + 1) and running a new task.
		mList = bClient.getQuestion(sessionId, mPage, mCountPerPage,qType);
	}

	public List<Question> getQuestionList() 
	{
		return mList;
	}
}
