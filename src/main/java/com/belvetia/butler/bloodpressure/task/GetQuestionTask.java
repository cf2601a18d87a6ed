/*
 * Fetches one page of questions through the BloodPressService Thrift client and stores the result
 * in one of two lists, chosen by question type. A caller sets the type with setqType and the page
 * with setPage before the task runs, because process reads both fields at that point. The page
 * defaults to 0, and the page size comes from the inherited mCountPerPage. After process,
 * getNewQuestionList holds the LATEST_REPLY result and getHotQuestionList holds the JING result.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.bloodpressure.rpc.QuestionType;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetQuestionTask extends SessionTask {

    /**
     * Chooses both the server query and which list receives the result. If it is null or any type
     * other than LATEST_REPLY or JING, process makes no call and both lists keep their previous
     * values.
     */
    private QuestionType qType;
    private List<Question> mNewList;
    private List<Question> mHotList;

    public QuestionType getqType() {
        return qType;
    }

    private int mPage = 0;

    public void setqType(QuestionType qType) {
        this.qType = qType;
    }
    public GetQuestionTask(Context context) {
        super(context);
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        if(qType==QuestionType.LATEST_REPLY){
            mNewList = bClient.getQuestion(session, mPage, mCountPerPage,qType);
        }
        if(qType==QuestionType.JING){
            mHotList = bClient.getQuestion(session, mPage, mCountPerPage,qType);
        }
    }

    public List<Question> getNewQuestionList() {
        return mNewList;
    }
    public List<Question> getHotQuestionList(){
        return mHotList;
    }

}
