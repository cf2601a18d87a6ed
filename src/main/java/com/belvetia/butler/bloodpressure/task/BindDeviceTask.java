/*
 * Binds a device through bindDevice, sending the session, the Device and an int type fixed at
 * construction. The returned RetMsg is stored for getMsg. The declared exceptions, including the
 * invalid identifying code one, pass straight through to the caller of process.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.Device;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class BindDeviceTask extends SessionTask {
    private Device device;
    /**
     * Null until a call to process returns. A call that throws leaves the earlier value in place.
     */
    private RetMsg msg;
    /**
     * Sent as given; no range check is made here.
     */
    private int type;

    public BindDeviceTask(Context context, Device device, int type) {
        super(context);
        this.device = device;
        this.type = type;
    }

    public RetMsg getMsg() {
        return msg;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException, UserNotLoginException,
            DuplicateUsernameException, WrongUsernameOrPasswordException,
            InvalidIdentifyingCodeException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        msg = bClient.bindDevice(session, device, type);
    }
}
