/*
 * Fetches one page of questions that match an optional keyword through searchQuestion, and ensures
 * a non-null list after a successful run. Set the page and the keyword before running, then read
 * the results with getQuestionList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SearchQuestionTask extends SessionTask {
    /**
     * The page starts at 0, so the first request works without a call to setPage.
     */
    private int mPage = 0;
    private String keyword;
    private List<Question> mList;

    public SearchQuestionTask(Context context) {
        super(context);
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The third argument is fixed at 10 for every request. keyword is null if setKeyword was
        // never called.
        mList = bClient.searchQuestion(sessionId, mPage, 10, keyword);

        // Replacing null with an empty list lets callers iterate the result without a null check
        // after a successful run.
        if(mList == null) mList = new ArrayList<>();
    }

    /**
     * Returns null if process has not run, or if it threw before assigning.
     */
    public List<Question> getQuestionList(){
        return mList;
    }
}
