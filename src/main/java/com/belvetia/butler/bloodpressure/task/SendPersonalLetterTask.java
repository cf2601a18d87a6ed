/*
 * Sends a text letter to one user through sendPersonalLetter and keeps the RetMsg reply. The
 * content is fixed at construction, while the recipient id must be set with setUser_id before the
 * task runs.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SendPersonalLetterTask extends SessionTask {
    private String mContent;
    /**
     * Defaults to 0, which is sent as it is if setUser_id is never called.
     */
    private int user_id;
    private RetMsg ret;

    public RetMsg getRet() {
        return ret;
    }

    /**
     * Any value set here is overwritten when process stores the server's reply.
     */
    public void setRet(RetMsg ret) {
        this.ret = ret;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public SendPersonalLetterTask(Context context, String content) {
        super(context);
        this.mContent = content;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        // ret keeps its previous value, null for a new task, if this call throws.
        ret = bClient.sendPersonalLetter(sessionId, user_id, mContent);
    }
}
