/*
 * Sends one question and an operation code to the service's operateQuestion call. The server's
 * reply is not kept, so the caller sees success only as the absence of an exception.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateQuestionTask extends SessionTask {

    private Question mQuestion;
    private int type;
    /**
     * The question and the code are fixed here; the task has no setters for them.
     */
    public OperateQuestionTask(Context context, Question q, int type) {
        super(context);
        this.type = type;
        this.mQuestion = q;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // type is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200 becomes
        // -56.
        bClient.operateQuestion(sessionId, mQuestion, (byte)type);
    }

    /**
     * Lets callers tell, after completion, which operation this task carried.
     */
    public int getType() {
        return type;
    }
}
