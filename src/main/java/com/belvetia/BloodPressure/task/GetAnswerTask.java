/*
 * Fetches one page of answers for a single question through the session-bound service client and
 * keeps the list for the caller. The constructor fixes the question id and starts at page 1.
 * setPage may change the page before process runs, and getAnswerList reads whatever process
 * stored.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.Answer;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetAnswerTask extends SessionTask {
    private int mQuestionId;
    private int mPage;
    private List<Answer> mList;

    public GetAnswerTask(Context context, int questionId) {
        super(context);

        mQuestionId = questionId;
        // Page defaults to 1 here, whereas several sibling list tasks start from 0.
        mPage = 1;
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Page size comes from the inherited mCountPerPage. The cast throws ClassCastException if
        // any other service client is passed.
        mList = bClient.getAnswer(session, mQuestionId, mPage, mCountPerPage);
    }

    public List<Answer> getAnswerList() {
        return mList;
    }

}
