/*
 * Sends makeZan for a question id, choosing the tType from the Qa field, and keeps the returned
 * RetMsg for getRet. The id comes from the constructor, while Qa must be set with setQa before the
 * task runs, because process reads it at that point.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressure.rpc.tType;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class MakeZanTask extends SessionTask {

    private int mQuestionId;
    /**
     * Qa 0, the default, targets tType.question, and 1 targets tType.answer. Any other value, for
     * example 2, makes process skip the call and leaves ret unchanged.
     */
    private int Qa;
    private RetMsg ret;
    
    public int getQa(){
    	return Qa;
    }
    public void setQa(int qa){
    	this.Qa=qa;
    }
    
    public RetMsg getRet() {
        return ret;
    }

    public void setRet(RetMsg ret) {
        this.ret = ret;
    }

    public MakeZanTask(Context context,int questionId) {
        super(context);
        mQuestionId = questionId;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        if(this.Qa==0) {
        	ret=bClient.makeZan(session, mQuestionId, tType.question);
        }else if(this.Qa==1) {
        	ret=bClient.makeZan(session, mQuestionId, tType.answer);
        }
    }
}
