/*
 * Loads a list of CommonText entries through getZuyuList and keeps it for the getter of the same
 * name, which returns null until process has run successfully.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetZuyuListTask extends SessionTask {

    private List<CommonText> mList;
    
    public GetZuyuListTask(Context context) {
        super(context);
    }

    /**
     * Also declares InvalidIdentifyingCodeException. Since an override in Java may not add checked
     * exceptions, the overridden process must allow it. The body itself only casts the client and
     * stores the returned list, replacing any earlier one.
     */
    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        mList = bClient.getZuyuList(session);
    }
    
    public List<CommonText> getZuyuList(){
        return mList;
    }

}
