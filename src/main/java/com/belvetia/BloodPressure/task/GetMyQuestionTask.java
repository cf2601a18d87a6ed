/*
 * Retrieves one page of questions from getMyQuestion. The constructor sets the page to 0, and
 * setPage may change it before process. process sends the page and the inherited mCountPerPage
 * with the session, storing the list that getQuestionList returns.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyQuestionTask extends SessionTask {
    private List<Question> mList;
    private int mPage;

    public GetMyQuestionTask(Context context) {
        super(context);

        // An explicit 0, which differs from GetMyAnswerTask's start at 1.
        mPage = 0;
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
        mList = bClient.getMyQuestion(session, mPage, mCountPerPage);
    }

    public List<Question> getQuestionList() {
        // Null until process has stored a reply.
        return mList;
    }

}
