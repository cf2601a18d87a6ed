/*
 * Retrieves one page of answers from getMyAnswer. The constructor starts at page 1, and setPage
 * can change that before process runs. process passes the page with the inherited mCountPerPage
 * and stores the list that getAnswerList returns.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.MyAnswer;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyAnswerTask extends SessionTask {
    private List<MyAnswer> mList;
    private int mPage;

    public GetMyAnswerTask(Context context) {
        super(context);

        // Starts at 1, while GetMyQuestionTask starts its page at 0.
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
        // The cast throws ClassCastException for any other service client type.
        mList = bClient.getMyAnswer(session, mPage, mCountPerPage);
    }

    public List<MyAnswer> getAnswerList() {
        return mList;
    }

}
