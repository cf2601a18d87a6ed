/*
 * Posts an answer text for a given question id through raiseAnswer, using the session id given to
 * process. Nothing comes back to the caller except the exceptions the call may throw.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RaiseAnswerTask extends SessionTask {
    private String mAnswer;
    private int mQuestionId;
    /**
     * Both values are captured once here and sent unchanged; the id is not checked against any
     * range.
     */
    public RaiseAnswerTask(Context context, int question_id, String answer) {
        super(context);
        this.mQuestionId = question_id;
        this.mAnswer = answer;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        bClient.raiseAnswer(sessionId, mQuestionId, mAnswer);
    }
}
