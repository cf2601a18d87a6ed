/*
 * Retrieves a page of the session user's questions via BloodPressService.getMyQuestion, with page
 * number and page size both fixed at construction. process stores the returned list, and
 * getMyQuestionList returns it, null before a completed run.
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

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMyQuestionTask extends SessionTask {

    private List<Question> mList;
    private int page;
    private int count;

    /**
     * Loading another page means building a new task, because page and count have no setters.
     */
    public GetMyQuestionTask(Context context, int page, int count) {
        super(context);
        this.page = page;
        this.count = count;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Also declared to throw the duplicate-username and wrong-credential exceptions, which
        // callers of process must handle.
        mList = bClient.getMyQuestion(session, page, count);
    }

    public List<Question> getMyQuestionList() {
        return mList;
    }


}
