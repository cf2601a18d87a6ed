/*
 * Fetches the message list for the session with getMessage and stores it for getMessageList.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.Message;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetMessageTask extends SessionTask {
    private List<Message> mList;

    public GetMessageTask(Context context) {
        super(context);
    }

    /**
     * The throws clause also lists DuplicateUsernameException and
     * WrongUsernameOrPasswordException. Java allows this only because the overridden method
     * declares them, and only the exceptions getMessage itself throws can arise.
     */
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mList = bClient.getMessage(session);
    }

    public List<Message> getMessageList() {
        // Null until process has assigned it.
        return mList;
    }

}
