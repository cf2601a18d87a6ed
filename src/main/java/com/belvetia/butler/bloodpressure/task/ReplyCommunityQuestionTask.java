/*
 * Sends a reply to a community question by calling bloodPressCommonAPI with the fixed method
 * "replyContent" and the caller's parameter map, and keeps the whole reply for
 * getCommonStructResult.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class ReplyCommunityQuestionTask extends SessionTask {

    private CommonStruct cs;
    /**
     * Carries every reply field; this class adds nothing, so the caller must put all needed
     * parameters in it before the task runs.
     */
    private HashMap<String, String> map;

    public ReplyCommunityQuestionTask(Context context, HashMap<String, String> map) {
        super(context);
        this.map = map;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException,
            SessionExpiredException, UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        MhealthService.Client bClient = (MhealthService.Client) client;
        cs = bClient.bloodPressCommonAPI(session, "replyContent", map);
    }

    /**
     * Null until process has run; no code check is made here, so the caller reads the code from
     * this struct.
     */
    public CommonStruct getCommonStructResult() {
        return this.cs;
    }

}
